/*
 * Tests the plug-in that the stub Server loads from plugin.yml on the test class path, checking
 * its default config, language choice, delayed config check and login gate. Each test calls
 * enable, which may write config lines first, sends System.out into a buffer and loads the
 * plug-in. printed then searches that buffer, configured reads the config file back, and
 * server.login returns the event after the plug-in's handlers ran. cleanUp stops the server,
 * restores System.out and deletes the config, its folders and spigot.yml, so each test starts
 * without them.
 */
package de.PeldeVo.Secure;

import static org.bukkit.event.player.PlayerLoginEvent.Result.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.After;
import org.junit.Test;

// Runs in target/server, loading the plug-in by its plugin.yml as the stand-in server does.
public class SecureMainTest {

	/**
	 * Tests expect the plug-in to write its config at this relative path.
	 */
	private final File config = new File("plugins/BestProxyJoin/config.yml");
	private final File spigot = new File("spigot.yml");
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	/**
	 * Kept so cleanUp can restore the console after the test.
	 */
	private final PrintStream out = System.out;
	/**
	 * The constructor sets Bukkit.server, so the plug-in reaches this instance through Bukkit.
	 */
	private final Server server = new Server();

	private void enable(String... configLines) throws Exception {
		// With no lines, no file is written and the plug-in must create its defaults.
		if (configLines.length > 0) {
			config.getParentFile().mkdirs();
			Files.write(config.toPath(), List.of(configLines));
		}
		// Autoflush lets println text reach the buffer at once, and redirecting before load
		// catches the enable messages.
		System.setOut(new PrintStream(console, true));
		// Blocks until onEnable has run, so its output is already in the buffer.
		server.load(getClass().getClassLoader());
	}

	private boolean printed(String text) {
		return console.toString().contains(text);
	}

	private String configured(String path) {
		return YamlConfiguration.loadConfiguration(config).getString(path);
	}

	@After
	public void cleanUp() throws Exception {
		// Waits for scheduled tasks to run before output is restored and files are removed.
		server.stop();
		System.setOut(out);
		config.delete();
		// File.delete removes only empty folders, so files go first.
		config.getParentFile().delete();
		config.getParentFile().getParentFile().delete();
		spigot.delete();
	}

	@Test
	public void enableWritesTheDefaultConfigAndRegistersTheLoginGate() throws Exception {
		enable();
		assertEquals("0.0.0.0", configured("config.JoinIP"));
		assertEquals("DE", configured("config.Language"));
		assertTrue(printed("BungeeCordMode in Spigot.yml nicht erkannt!") && printed("Plugin Aktiviert!"));
		assertNotEquals(ALLOWED, server.login("10.0.0.2", "10.0.0.2").getResult());
	}

	@Test
	public void languageEnGivesEnglishMessages() throws Exception {
		enable("config:", "  Language: EN");
		assertTrue(printed("BungeeCordMode in Spigot.yml is disabled!") && printed("Plugin activated!"));
	}

	@Test
	public void languageOtherThanDeOrEnKeepsGerman() throws Exception {
		enable("config:", "  Language: FR");
		assertTrue(printed("Plugin Aktiviert!"));
	}

	@Test
	public void configCheckWritesAMissingJoinIpBackAfter40Ticks() throws Exception {
		enable("config:", "  Language: DE");
		// The check is 40 ticks, 2000 ms in the stub scheduler, away.
		assertFalse(printed("Checke"));
		// Stopping lets the delayed check run before the asserts.
		server.stop();
		assertTrue(printed("Config gefunden und geladen!"));
		assertEquals("0.0.0.0", configured("config.JoinIP"));
	}

	@Test
	public void loginGateLetsInJoinIpAndRefusesOthersWithTheMessage() throws Exception {
		enable("config:", "  JoinIP: 10.0.0.1", "  Message: '&cUse the proxy, not %IP%'");
		assertEquals(ALLOWED, server.login("10.0.0.1", "10.0.0.9").getResult());
		var refused = server.login("10.0.0.2", "10.0.0.1");
		assertEquals(KICK_OTHER, refused.getResult());
		assertEquals("\u00a7cUse the proxy, not 10.0.0.2", refused.getKickMessage());
	}

	@Test
	public void bungeeCordModeComparesTheRealAddress() throws Exception {
		Files.writeString(spigot.toPath(), "settings:\n  bungeecord: true\n");
		enable("config:", "  JoinIP: 10.0.0.1");
		assertTrue(printed("BungeeCordMode in Spigot.yml erkannt!"));
		assertEquals(ALLOWED, server.login("10.0.0.2", "10.0.0.1").getResult());
		// With bungeecord true, only the real address must match JoinIP.
		assertNotEquals(ALLOWED, server.login("10.0.0.1", "10.0.0.2").getResult());
	}

	@Test
	public void missingJoinIpAndMessageAreWrittenBackAtLogin() throws Exception {
		enable("config:", "  Language: DE");
		var refused = server.login("10.0.0.2", "10.0.0.2");
		assertEquals("\u00a7cJoine bitte \u00fcber die IP: DEINEIP \n\u00a7cErkannte IP: 10.0.0.2", refused.getKickMessage());
		assertEquals("0.0.0.0", configured("config.JoinIP"));
	}
}

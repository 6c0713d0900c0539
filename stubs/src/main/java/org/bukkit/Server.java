// Stand-in for the Bukkit server: loads plugins/*.jar, runs their tasks on its main thread, turns input lines into logins.
package org.bukkit;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
	private final PluginManager pluginManager = new PluginManager();
	/**
	 * The plugin argument is ignored here, while Bukkit checks that the plug-in is enabled and
	 * returns a task id.
	 */
	private final BukkitScheduler scheduler = (plugin, task, ticks) -> mainThread.schedule(task, ticks * 50, TimeUnit.MILLISECONDS);

	public Server() {
		Bukkit.server = this;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public void load(ClassLoader loader) throws Exception {
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		// Only onEnable is called here; Bukkit calls onLoad before it.
		mainThread.submit(plugin::onEnable).get();
	}

	public PlayerLoginEvent login(String address, String realAddress) throws Exception {
		PlayerLoginEvent event = new PlayerLoginEvent(InetAddress.getByName(address), InetAddress.getByName(realAddress));
		return mainThread.submit(() -> pluginManager.callEvent(event)).get();
	}

	// Ends the server once the tasks already scheduled have run.
	public void stop() throws InterruptedException {
		mainThread.shutdown();
		mainThread.awaitTermination(1, TimeUnit.HOURS);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
		}
		for (Scanner input = new Scanner(System.in); input.hasNextLine();) {
			String[] words = input.nextLine().trim().split("\\s+");
			if (words[0].equals("stop")) {
				break;
			} else if (!words[0].isEmpty()) {
				try {
					PlayerLoginEvent event = server.login(words[0], words[words.length - 1]);
					System.out.println(event.getResult() == PlayerLoginEvent.Result.ALLOWED ? "Login let in" : "Login refused: " + event.getKickMessage());
				} catch (Exception e) {
					System.out.println("Login failed: " + e);
				}
			}
		}
		server.stop();
	}
}

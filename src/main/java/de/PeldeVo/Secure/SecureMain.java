/*
 * A server plugin admits a player only when the address taken from the login event, with its
 * slashes removed, equals config.JoinIP in plugins/BestProxyJoin/config.yml, and refuses everyone
 * else with config.Message. On enable, loadLanguage reads config.Language into the shared Lang
 * field, which every later console message checks, so it runs before any message is printed.
 * onEnable then reports the spigot.yml bungeecord flag, registers this class as its own listener
 * and schedules checkConfig. Each login reloads the config from disk, so edits take effect without
 * a restart.
 */
package de.PeldeVo.Secure;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class SecureMain extends JavaPlugin implements Listener{

	
	/**
	 * Stays German when config.Language is missing or is neither DE nor EN.
	 */
	Language Lang = Language.German;
	
	@Override
	public void onEnable(){

		//Language Laden
		loadLanguage();
		
		//BungeeCord Check
		//Wenn bungeecord in der spigot.yml nicht true ist, wird eine Warnung in der
		//Konsole gesendet.
		if(isBungeeMode()){
			if(Lang == Language.German){
			System.out.println("BungeeCordMode in Spigot.yml erkannt!");}else if(Lang == Language.English){System.out.println("BugneeCordMode is enabled in Spigot.yml");}else{System.out.println("FEHLER BEI DER SRPACHE! :(");System.out.println("FAILED TO LOAD LANGUAGE! :(");}
		}else{
			if(Lang == Language.German){System.out.println("BungeeCordMode in Spigot.yml nicht erkannt! Er sollte aktiviert werden!");}else if(Lang == Language.English){System.out.println("BungeeCordMode in Spigot.yml is disabled! It should be turned on!");}else{System.out.println("FEHLER BEI DER SRPACHE! :(");System.out.println("FAILED TO LOAD LANGUAGE! :(");}
		}
		
		//Registrieren der Events
		getServer().getPluginManager().registerEvents(this, this);
		
		//Checke die Config
		checkConfig();
		
		if(Lang == Language.German){System.out.println("Plugin Aktiviert! Danke f\u00fcrs benutzen :)");}else if(Lang == Language.English){System.out.println("Plugin activated! Thanks for using :)");}else{System.out.println("FEHLER BEI DER SRPACHE! :(");System.out.println("FAILED TO LOAD LANGUAGE! :(");}
	}
	
	private void checkConfig(){
		// Runs once on the main thread after a 40-tick delay, about two seconds at the usual 20
		// ticks per second.
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
			public void run() {
				if(Lang == Language.German){System.out.println("Checke f\u00fcr Config...");}else if(Lang == Language.English){System.out.println("Checking for Config...");}else{System.out.println("FEHLER BEI DER SRPACHE! :(");System.out.println("FAILED TO LOAD LANGUAGE! :(");}
				
				//Fertige das File an
				File file = new File("plugins/BestProxyJoin/config.yml");
				
				
				// A missing file loads as an empty configuration, so the defaults below are
				// written into a fresh one.
				YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
				
				//Wenn die datei nicht existiert, erstelle sie neu mit standard werten
				if(file.exists() == false){
					if(Lang == Language.German){System.out.println("Config.yml exestiert nicht! Erstelle neue mit Standardeinstellungen...");}else if(Lang == Language.English){System.out.println("Config.yml is missing! Creating new one with default settings...");}else{System.out.println("FEHLER BEI DER SRPACHE! :(");System.out.println("FAILED TO LOAD LANGUAGE! :(");}
					// loadLanguage has already written this file at enable unless its save failed,
					// so this branch is reached only if the file is missing again when the task
					// runs.
					cfg.set("config.JoinIP", "0.0.0.0");
					cfg.set("config.Language", "DE");
					cfg.set("config.Message", "&cYour deny Message here! \n Your IP: %IP%");
					try {cfg.save(file);} catch (IOException e1) {e1.printStackTrace();}
				}else{if(Lang == Language.German){System.out.println("Config gefunden und geladen!");}else if(Lang == Language.English){System.out.println("Config found and loaded!");}else{System.out.println("FEHLER BEI DER SRPACHE! :(");System.out.println("FAILED TO LOAD LANGUAGE! :(");}}
					//IP abfragen
					if(cfg.getString("config.JoinIP") == null){
						//IP nicht Valide
						if(Lang == Language.German){System.out.println("Config.yml gefunden! Es wurde keine IP eingestellt!");}else if(Lang == Language.English){System.out.println("Config.yml found! IP is missing!");}else{System.out.println("FEHLER BEI DER SRPACHE! :(");System.out.println("FAILED TO LOAD LANGUAGE! :(");}
						//IP speichern
						cfg.set("config.JoinIP", "0.0.0.0");
						try {cfg.save(file);} catch (IOException e1) {e1.printStackTrace();}
					}
				
				
			}
		}, 40L);
	}
	
	/**
	 * Runs synchronously at enable and writes the default config at once when none exists, so the
	 * language can be read from it below.
	 */
	private void loadLanguage(){
		//Fertige das File an
		File file = new File("plugins/BestProxyJoin/config.yml");
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		
		//Wenn die datei nicht existiert, erstelle sie neu mit standard werten
		if(file.exists() == false){
			if(Lang == Language.German){System.out.println("Config.yml exestiert nicht!");}else if(Lang == Language.English){System.out.println("Config.yml is missing!");}else{System.out.println("FEHLER BEI DER SRPACHE! :(");System.out.println("FAILED TO LOAD LANGUAGE! :(");}
			cfg.set("config.JoinIP", "0.0.0.0");
			cfg.set("config.Language", "DE");
			cfg.set("config.Message", "&cYour deny Message here! \n Your IP: %IP%");
			try {cfg.save(file);} catch (IOException e1) {e1.printStackTrace();}
		}
		
		// The match ignores case, so "en" selects English; any other value leaves Lang unchanged.
		if(cfg.getString("config.Language") != null){
			if(cfg.getString("config.Language").equalsIgnoreCase("DE")){
				Lang = Language.German;
			}else if(cfg.getString("config.Language").equalsIgnoreCase("EN")){
				Lang = Language.English;
			}
		}
		
	}
	
	/**
	 * PlayerLoginEvent fires before the player is in the world, so calling disallow here refuses
	 * the connection.
	 */
	@EventHandler
	public void onJoinEvent(PlayerLoginEvent e){
		//Fertige das File an
		File file = new File("plugins/BestProxyJoin/config.yml");
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		try {
			cfg.save(file);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		//IP abfragen
		if(cfg.getString("config.JoinIP") == null){
			//IP nicht Valide
			//IP speichern
			cfg.set("config.JoinIP", "0.0.0.0");
			try {cfg.save(file);} catch (IOException e1) {e1.printStackTrace();}
		}
		// This default text carries the literal DEINEIP placeholder for the admin to replace,
		// while %IP% is filled in per player below.
		if(cfg.getString("config.Message") == null){
			
			//Nachricht speichern
			cfg.set("config.Message", "&c" + "Joine bitte \u00fcber die IP: " + "DEINEIP"+" \n"+"&cErkannte IP: %IP%");
			try {cfg.save(file);} catch (IOException e1) {e1.printStackTrace();}
		}
		//Nachricht abfragen
		String Msg = cfg.getString("config.Message");
		
		String IPPlayer = "";
		// In BungeeCord mode getRealAddress gives the source of the actual connection, the proxy,
		// rather than the forwarded player address, so JoinIP must hold the proxy's address.
		if(isBungeeMode()){
			
			IPPlayer  = e.getRealAddress().toString();
		}else{
			
			IPPlayer = e.getAddress().toString();
			
		}
		//IP vergleichen
		String IPWanted = cfg.getString("config.JoinIP");
		
		IPPlayer= IPPlayer.replaceAll("/", "");
		
		// Prefixing "" turns a null JoinIP into the text "null" instead of throwing.
		if(!IPPlayer.equalsIgnoreCase(""+IPWanted)){
			//IP aus und Messages
			Msg = Msg.replaceAll("%IP%", IPPlayer);
			Msg = Msg.replaceAll("&", "\u00a7");
			e.disallow(PlayerLoginEvent.Result.KICK_OTHER, Msg);
		}
	}
	
	
	/**
	 * Reads spigot.yml from the working directory; a missing file or key gives false, since
	 * getBoolean defaults to false.
	 */
	private boolean isBungeeMode(){
		File file = new File("spigot.yml");
		
		if(file.exists() == false){
			return false;
		}
		
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		
		return cfg.getBoolean("settings.bungeecord");
	}
	
}

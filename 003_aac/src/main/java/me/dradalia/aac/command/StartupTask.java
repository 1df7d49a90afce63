package me.dradalia.aac.command;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.api.impl.AACAPIImpl;
import me.dradalia.aac.dispatch.Dispatcher;
import me.dradalia.aac.config.Settings;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class StartupTask implements Runnable {
	
	final AAC plugin;

	public StartupTask(CallSiteBridge bridge, AAC plugin) {
		this.plugin = plugin;
	}

	@Override
	public void run() {
		// Register auxiliary listener at startup
		plugin.plugin.getLogger().info(StringDecoder.decode(""));
		plugin.setupProtocolListener();
		Bukkit.getServer().getPluginManager().registerEvents(plugin.checkLoader, plugin.plugin);

		// Load check modules
		plugin.plugin.getLogger().info(StringDecoder.decode(""));
		for(HackType type : HackType.values()) {
			if(plugin.getConfig().getBoolean(type.getName() + StringDecoder.decode(""))) {
				plugin.plugin.getLogger().info(StringDecoder.decode("") + type);
				plugin.checkLoader.registerCheck(type, false);
			} else {
				plugin.plugin.getLogger().info(StringDecoder.decode("") + type + StringDecoder.decode(""));
			}
		}

		// Make instances of managers
		plugin.plugin.getLogger().info(StringDecoder.decode(""));
		AAC.api = new AACAPIImpl(plugin.plugin);
		plugin.dataManager = new DataManager(plugin.plugin);
		plugin.manager = new Manager(plugin.plugin);
		plugin.settings = new Settings(plugin.plugin);

		// Register listeners
		Bukkit.getServer().getPluginManager().registerEvents(plugin.dataManager, plugin.plugin);
		Bukkit.getServer().getPluginManager().registerEvents(plugin.manager, plugin.plugin);
		Bukkit.getServer().getPluginManager().registerEvents(plugin.violationManager, plugin.plugin);

		// Write to the activity log
		plugin.logger.logMessage(StringDecoder.decode(""));

		// Finished loading
		plugin.plugin.getLogger().info(StringDecoder.decode(""));

		// Get admin prefix
		AAC.pluginName = ChatColor.translateAlternateColorCodes('&', plugin.settings.getMessage(StringDecoder.decode("")));

		// Start dispatcher
		Dispatcher.start(plugin.plugin);
	}

}

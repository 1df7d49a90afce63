package me.dradalia.aac;

import com.comphenix.protocol.ProtocolLibrary;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import me.dradalia.aac.command.CallSiteBridge;
import me.dradalia.aac.command.DataManager;
import me.dradalia.aac.command.Manager;
import me.dradalia.aac.command.ExtraFeatures;
import me.dradalia.aac.command.ActivityLogger;
import me.dradalia.aac.command.MainListener;
import me.dradalia.aac.api.AACAPI;
import me.dradalia.aac.messages.Messages;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class AAC extends JavaPlugin implements Listener {
	public volatile static AACAPI api = null;
	public static final String prefix = StringDecoder.decode("");
	public static String adminPrefix = StringDecoder.decode("");
	public static Random random = new Random();
	public static Object lock;

	public AAC plugin = this;
	public Player player;
	public ActivityLogger logger;
	public Messages messages;
	public ExtraFeatures checks;
	public Manager manager;
	public MainListener listener;
	public CoreManager hackListener;
	public DataManager dataManager;
	public me.dradalia.aac.command.ViolationManager packetListener;
	public CallSiteBridge bridge;

	// Date formats
	SimpleDateFormat fileDateFormat = new SimpleDateFormat(StringDecoder.decode(""));
	SimpleDateFormat logDateFormat = new SimpleDateFormat(StringDecoder.decode(""));

	// Variables for logging to file
	private FileWriter logWriter;
	private PrintWriter logPrinter;

	public static int startCount;

	@Override
	public void onEnable() {
		Bukkit.getLogger().info("");

		// Spawn an armor stand in every world and remove it right away
		for(World world : getServer().getWorlds()) {
			Entity entity = world.spawnEntity(new Location(world, 0, 0, 0), EntityType.ARMOR_STAND);
			entity.remove();
		}

		// Check the Minecraft version reported by ProtocolLib
		if(ProtocolLibrary.getProtocolManager().getMinecraftVersion().getVersion().contains(StringDecoder.decode(""))) {
			throw new RuntimeException(StringDecoder.decode(""));
		}

		// Register the listener
		getServer().getPluginManager().registerEvents(this, this);

		try {
			Class.forName(StringDecoder.decode(""))
					.getDeclaredMethod(StringDecoder.decode(""), AAC.class).invoke(null, this);
		} catch (Exception e) {
			e.printStackTrace();
			Bukkit.getLogger().info(StringDecoder.decode(""));
			Bukkit.getLogger().info(StringDecoder.decode(""));
		}

		// Register listener
		listener = new MainListener(this);
		getServer().getPluginManager().registerEvents(listener, this);
	}

	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent event) {
		if(api == null) {
			event.disallow(PlayerLoginEvent.Result.KICK_OTHER,
					StringDecoder.decode(""));
		}
	}

	public void registerAuxiliaryListener() {
		PluginManager manager = Bukkit.getServer().getPluginManager();
		if(manager.getPlugin(StringDecoder.decode("")) == null) return;
		Bukkit.getLogger().info(StringDecoder.decode(""));
		manager = Bukkit.getServer().getPluginManager();
		manager.registerEvents(new me.dradalia.aac.listeners.PlayerListener(this), this);
	}

	@Override
	public void onDisable() {
		// Shut down managers
		manager.shutdown();
		packetListener.saveUuids();

		// Close log
		closeLogFile();
	}
	public void setupLogFile() {
		try {
			if(!getConfig().getBoolean(StringDecoder.decode(""), true)) {
				Bukkit.getLogger().warning(StringDecoder.decode(""));
				return;
			}

			// Create the directory if it doesn't exist
			File folder = new File(getDataFolder(), StringDecoder.decode(""));
			if(!folder.exists()) {
				folder.mkdir();
			}

			Date date = new Date();
			File logFile = new File(getDataFolder(), StringDecoder.decode("") +
					fileDateFormat.format(date) + StringDecoder.decode(""));
			if(!logFile.exists()) {
				logFile.createNewFile();
			}

			// Create the file writer and the file printer
			logWriter = new FileWriter(logFile, true);
			logPrinter = new PrintWriter(logWriter);
		} catch(IOException e) {
			Bukkit.getLogger().severe(StringDecoder.decode(""));
			Bukkit.getLogger().severe(StringDecoder.decode("") + e.getMessage());
			Bukkit.getLogger().severe(StringDecoder.decode(""));
		}
	}

	private void closeLogFile() {
		try {
			// Close the log file
			Bukkit.getLogger().info(StringDecoder.decode(""));
			logPrinter.close();
		} catch(NullPointerException e) {
			Bukkit.getLogger().warning(StringDecoder.decode(""));
		}
	}

	public void log(String message) {
		// Return if file logging is not set up
		if(logPrinter == null) return;

		// Get current date
		Date date = new Date();

		// Print message and flush
		logPrinter.println(StringDecoder.decode("") + logDateFormat.format(date) + StringDecoder.decode("") + message);
		logPrinter.flush();
	}

	public void restart() {
		Bukkit.getLogger().info(StringDecoder.decode(""));
		Bukkit.getServer().getPluginManager().disablePlugin(this);
		ProtocolLibrary.getProtocolManager().removePacketListeners(this);
		Bukkit.getServer().getPluginManager().enablePlugin(this);
	}
}

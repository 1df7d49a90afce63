/*
 * A Bukkit plugin's main class that, on enable, spawns and removes an armor stand in each world,
 * aborts for some server versions reported by ProtocolLib, and registers itself so logins are
 * refused until the static api field is set. It then reflectively invokes a static method that
 * receives this plugin and registers a PlayerListener. Its public fields hold shared components
 * for other classes. A dated, append-mode log file is opened by setupLogFile, written by log and
 * closed on disable. Reloading disables the plugin, drops its ProtocolLib packet listeners and
 * enables it again.
 */
package me.dradalia.aac;

import com.comphenix.protocol.ProtocolLibrary;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import me.dradalia.aac.command.CallSiteBridge;
import me.dradalia.aac.command.ViolationManager;
import me.dradalia.aac.command.DataManager;
import me.dradalia.aac.command.EventManager;
import me.dradalia.aac.command.ViolationLogger;
import me.dradalia.aac.command.PlayerListener;
import me.dradalia.aac.command.ViolationManager2;
import me.dradalia.aac.api.AACAPI;
import me.dradalia.aac.config.Settings;
import me.dradalia.aac.listener.ProtocolListener;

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

    /**
     * Volatile, so a value written from any thread is seen by onPlayerLogin, which kicks every
     * player while it is null.
     */
    public volatile static AACAPI api = null;
    public static final String prefix = j$l.G("");
    public static String pluginName = j$l.G("");
    public static Random random = new Random();
    public static Object lock;
    public Player player;
    public Settings settings;
    public EventManager eventManager;
    public DataManager dataManager;
    public PlayerListener playerListener;
    public CallSiteBridge checkManager;
    public ViolationLogger playerDataManager;
    public ViolationManager violationManager;
    public ViolationManager2 taskScheduler;
    public CheckLoader checkLoader;
    public AAC plugin = this;
    private FileWriter fileWriter;
    private PrintWriter printWriter;
    /**
     * fileDateFormat puts the date into the log file name, while logDateFormat stamps each written
     * line.
     */
    SimpleDateFormat fileDateFormat = new SimpleDateFormat(j$l.G(""));
    SimpleDateFormat logDateFormat = new SimpleDateFormat(j$l.G(""));

    public void onEnable() {
        // Spawn and immediately remove an armor stand in every world
        Iterator iterator = this.getServer().getWorlds().iterator();
        while(iterator.hasNext()) {
            World world = (World)iterator.next();
            // The entity is spawned at the world origin and removed on the next line, so no armor
            // stand stays in the world.
            Entity test = world.spawnEntity(new Location(world, 0.0D, 0.0D, 0.0D), EntityType.ARMOR_STAND);
            test.remove();
        }

        String serverVersion = ProtocolLibrary.getProtocolManager().getMinecraftVersion().getVersion();
        // Throwing here ends onEnable before any listener is registered.
        if(serverVersion.contains(j$l.G(""))) {
            throw new RuntimeException(j$l.G(""));
        }

        // This registration comes before the reflective call, so the login guard is active even if
        // that call fails.
        this.getServer().getPluginManager().registerEvents(this, this);

        // Any exception from the lookup or the invoke is caught and logged, and enabling still
        // goes on to register the PlayerListener, with api possibly still null.
        try {
            // The API implementation is loaded reflectively and handed this plugin instance
            Class.forName(j$l.G("")).getDeclaredMethod(j$l.G(""), AAC.class).invoke((Object) null, this);
        } catch (Exception e) {
            e.printStackTrace();
            Bukkit.getLogger().info(j$l.G(""));
            Bukkit.getLogger().info(j$l.G(""));
        }

        playerListener = new PlayerListener(this);
        this.getServer().getPluginManager().registerEvents(playerListener, this);
        Bukkit.getLogger().info(j$l.G(""));
    }

    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent e) {
        // A login is refused with KICK_OTHER while api is null.
        if(api == null) {
            e.disallow(PlayerLoginEvent.Result.KICK_OTHER, j$l.G(""));
        }

    }

    public void setupProtocolListener() {
        PluginManager pluginManager = Bukkit.getServer().getPluginManager();
        // If the named plugin is not loaded, no ProtocolListener is registered.
        if(pluginManager.getPlugin(j$l.G("")) == null) {
            return;
        }

        Bukkit.getLogger().info(j$l.G(""));
        pluginManager = Bukkit.getServer().getPluginManager();
        pluginManager.registerEvents(new ProtocolListener(this), this);
    }

    /**
     * Shuts down the data manager, then saves banned names, then closes the log file.
     */
    public void onDisable() {
        dataManager.shutdown();
        taskScheduler.saveBannedNames();
        closeLogFile();
    }

    public void setupLogFile() {
        try {
            // The setting defaults to true, and when it is false the writer stays null, so log
            // writes nothing.
            if(!this.getConfig().getBoolean(j$l.G(""), true)) {
                Bukkit.getLogger().warning(j$l.G(""));
                return;
            }

            File logDirectory = new File(this.getDataFolder(), j$l.G(""));
            if(!logDirectory.exists()) {
                // mkdir creates only this one directory level, under the data folder.
                logDirectory.mkdir();
            }

            Date date = new Date();
            File file = new File(this.getDataFolder(), j$l.G("") + this.fileDateFormat.format(date) + j$l.G(""));
            if(!file.exists()) {
                file.createNewFile();
            }

            // Opening in append mode keeps earlier lines written to a file with the same date
            // name.
            this.fileWriter = new FileWriter(file, true);
            this.printWriter = new PrintWriter(this.fileWriter);
        } catch (IOException e) {
            // On an IOException the writers keep whatever they held before, so if no file was ever
            // opened, log stays silent.
            Bukkit.getLogger().severe(j$l.G(""));
            Bukkit.getLogger().severe(j$l.G("") + e.getMessage());
            Bukkit.getLogger().severe(j$l.G(""));
        }

    }

    private void closeLogFile() {
        try {
            Bukkit.getLogger().info(j$l.G(""));
            this.printWriter.close();
        } catch (NullPointerException e) {
            Bukkit.getLogger().warning(j$l.G(""));
        }

    }

    public void log(String line) {
        if(this.printWriter != null) {
            Date date = new Date();
            this.printWriter.println(j$l.G("") + this.logDateFormat.format(date) + j$l.G("") + line);
            // Flushing after each line sends it to the file at once, rather than leaving it
            // buffered until close.
            this.printWriter.flush();
        }

    }

    public void reloadPlugin() {
        Bukkit.getLogger().info(j$l.G(""));
        // Packet listeners are removed between disable and enable, so the enabled plugin does not
        // keep the old ones.
        Bukkit.getServer().getPluginManager().disablePlugin(this);
        ProtocolLibrary.getProtocolManager().removePacketListeners(this);
        Bukkit.getServer().getPluginManager().enablePlugin(this);
    }
}

/*
 * Plugin entry point that connects the clan system to a Bukkit server. onEnable checks that
 * PlaceholderAPI and a Vault economy provider are present and disables the plugin if either is
 * missing. It then prepares the data folder and the SQLite driver, reloads utility state, connects
 * the database and loads clans. After that it registers placeholders, commands, five event
 * listeners and a packet listener. onDisable closes open menus, unregisters placeholders and
 * disconnects the database. The static instance and economy fields are only set during onEnable,
 * so they stay null until it runs.
 */
package drasano;

import drasano.api.ClanManager;
import drasano.api.GlowProtocolListener;
import drasano.command.CommandsManager;
import drasano.db.DBManager;
import drasano.listeners.InventoryListener;
import drasano.listeners.InviteListener;
import drasano.listeners.KillListener;
import drasano.listeners.PvpListener;
import drasano.listeners.UpgradeListener;
import drasano.placeholder.ClansPlaceholder;
import drasano.utils.Utils;

import com.comphenix.protocol.ProtocolLibrary;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Clans extends JavaPlugin {

    /**
     * Assigned first thing in onEnable; static so other classes can reach the plugin through
     * getInstance without holding a reference.
     */
    public static Clans instance;

    private final String pluginName = "DrasaNo";
    private final String version = "1.0";

    /**
     * Filled by setupEconomy from the Vault service registry; remains null when Vault or an
     * economy provider is absent.
     */
    private static Economy econ = null;

    /**
     * Returns true only when the Vault plugin is loaded, an Economy service is registered and that
     * registration yields a non-null provider. Vault can be installed without any plugin
     * registering an economy, which is why the registration is checked separately.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

    public void onEnable() {
        instance = this;
        PluginManager manager = Bukkit.getPluginManager();
        // PlaceholderAPI must be both loaded and enabled. The return after disablePlugin stops the
        // rest of startup, so nothing below runs without the dependency.
        if (manager.getPlugin("PlaceholderAPI") == null || !manager.isPluginEnabled("PlaceholderAPI")) {
            Bukkit.getLogger().severe("Plugin disabled. Depend not found: PlaceholderAPI");
            manager.disablePlugin(this);
            return;
        }
        // Same pattern for the economy: on failure the plugin disables itself and returns before
        // touching the database.
        if (!setupEconomy()) {
            Bukkit.getConsoleSender().sendMessage("§cDrasaNo disabled due to no Vault dependency found!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // mkdirs also creates any missing parent directories; this runs before DBManager.connect
        // is called.
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }
        // Loading the SQLite JDBC driver class registers it with DriverManager; a failure is only
        // reported to the console and startup continues.
        try {
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            Bukkit.getConsoleSender().sendMessage("§cОшибка подключения драйвера");
        }
        // Order matters here: DBManager.connect must come before ClanManager.load, which queries
        // DBManager.conn. The clan map is filled before placeholders, commands and listeners are
        // registered.
        Utils.reload();
        DBManager.connect();
        ClanManager.load();
        // papi is static and is set only when startup gets this far; onDisable null-checks it for
        // the early-return cases above.
        papi = new ClansPlaceholder(this);
        papi.register();
        commandsManager = new CommandsManager(this);
        commandsManager.register();
        getServer().getPluginManager().registerEvents(new UpgradeListener(), this);
        getServer().getPluginManager().registerEvents(new InventoryListener(), this);
        getServer().getPluginManager().registerEvents(new InviteListener(), this);
        getServer().getPluginManager().registerEvents(new KillListener(), this);
        getServer().getPluginManager().registerEvents(new PvpListener(), this);
        ProtocolLibrary.getProtocolManager().addPacketListener(new GlowProtocolListener());
        Bukkit.getConsoleSender().sendMessage("§a| ");
        Bukkit.getConsoleSender().sendMessage("§a|  .==.  |        /\\   |\\   | .====.");
        Bukkit.getConsoleSender().sendMessage("§a| |    ' |      .'  '. | |  | |     ");
        Bukkit.getConsoleSender().sendMessage("§a| |      |      |____| | \\  | '====.");
        Bukkit.getConsoleSender().sendMessage("§a| |    . |      :    : |  | |      |");
        Bukkit.getConsoleSender().sendMessage("§a|  '=='  |_____ |    | |   \\| '===='");
        Bukkit.getConsoleSender().sendMessage("§a| ");
        Bukkit.getConsoleSender().sendMessage("§a|Author: Sample_Dev");
        Bukkit.getConsoleSender().sendMessage("§a|Version: " + this.version);
        Bukkit.getConsoleSender().sendMessage("§a| ");
        Bukkit.getConsoleSender().sendMessage("§a|Plugin Activated");
    }

    public void onDisable() {
        // onDisable also runs after the early disablePlugin calls in onEnable, so papi can still
        // be null here; DBManager.disconnect is called either way.
        Utils.closeAllMenus();
        if (papi != null) {
            papi.unregister();
        }
        DBManager.disconnect();
        Bukkit.getConsoleSender().sendMessage("§c|---------§6" + this.pluginName + "§c--------");
        Bukkit.getConsoleSender().sendMessage("§c|Plugin Disabled");
        Bukkit.getConsoleSender().sendMessage("§c|---------§6" + this.pluginName + "§c--------");
    }

    public static Clans getInstance() {
        return instance;
    }

    public static Economy getEconomy() {
        return econ;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getVersion() {
        return version;
    }

    public static ClansPlaceholder papi;
    private CommandsManager commandsManager;

}

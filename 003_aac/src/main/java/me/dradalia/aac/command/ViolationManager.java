/*
 * Tracks per-player violation counts, runs console commands once a count passes a configured
 * threshold, and bans or delays logins for players it has recorded. The constructor reads settings
 * from the plugin config, loads a name-to-UUID list from a separate YAML file, builds
 * per-hack-type command lists, and starts a repeating asynchronous decay task over the shared
 * counts. Quit events schedule a delayed cleanup task, and login events consult both the quit list
 * and the recorded UUIDs. shutdown cancels the decay task and writes the separate file back.
 */
package me.dradalia.aac.command;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.lifecycle.Shutdownable;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

public class ViolationManager implements Listener, Shutdownable {
    /**
     * Counts per player; written from both event handlers and reachable by the asynchronously
     * scheduled decay task.
     */
    public Map<UUID, Integer> violations = new HashMap<>();
    private AAC plugin;
    private BukkitTask task;

    /**
     * A value of -1 disables command dispatch in addViolation; it is overwritten from the plugin
     * config when present.
     */
    private int threshold = 5;
    /**
     * Delay in server ticks before the quit cleanup task runs; 200 ticks is about ten seconds at
     * 20 ticks per second.
     */
    private int quitDelay = 200;

    private List<UUID> quitPlayers = new ArrayList<>();
    /**
     * Players recorded at logout; any UUID in its values is refused at login.
     */
    private Map<String, UUID> nameToUuid = new HashMap<>();
    private Map<HackType, List<Violation>> checks = new HashMap<>();

    private FileConfiguration config = null;
    private File configFile = null;

    public ViolationManager(AAC plugin) {
        this.plugin = plugin;

        // The current field values act as fallbacks when the config keys are absent.
        threshold = plugin.getConfig().getInt(PermissionKeys.decode(""), threshold);
        quitDelay = plugin.getConfig().getInt(PermissionKeys.decode(""), quitDelay);

        //Set up file
        ensureConfigFile();

        //Load UUIDs;
        for (String player : getConfig().getStringList(PermissionKeys.decode(""))) {
            // Each stored entry holds a name and a UUID joined by a separator, so split[0] is the
            // name and split[1] the UUID.
            String[] split = player.split(PermissionKeys.decode(""));
            nameToUuid.put(split[0], UUID.fromString(split[1]));
        }

        //Set up checks
        for (HackType hackType : HackType.values()) {
            List<me.dradalia.aac.command.Violation> violations = new ArrayList<>();
            ConfigurationSection section = plugin.getConfig().getConfigurationSection(hackType.getName() + PermissionKeys.decode(""));
            if (section == null) {
                // A missing section leaves the hack type without an entry
                plugin.getLogger().warning(PermissionKeys.decode("") + hackType);
                continue;
            }
            // Keys are violation counts written as text, for example "3", mapping to either one
            // command string or a list of them.
            for (String n : section.getKeys(false)) {
                Object o = section.get(n);
                int violation;
                try {
                    // Keys that are not integers are logged and skipped rather than aborting the
                    // whole section.
                    violation = Integer.parseInt(n);
                } catch (NumberFormatException e) {
                    plugin.getLogger().warning(PermissionKeys.decode("") + e.getMessage());
                    continue;
                }
                if (o instanceof String) {
                    violations.add(new Violation(this, violation, section.getString(n)));
                } else {
                    List<String> strings = section.getStringList(n);
                    if (strings.isEmpty()) {
                        plugin.getLogger().warning(PermissionKeys.decode("") + hackType + PermissionKeys.decode("") + violation);
                        continue;
                    }
                    for (String s : strings) {
                        violations.add(new Violation(this, violation, s));
                    }
                }
            }
            // Hack types whose section exists get an entry here, even if every key was skipped and
            // the list is empty.
            checks.put(hackType, violations);
        }


        // First run after 20 ticks, then every 17 ticks, off the main thread.
        task = Bukkit.getServer().getScheduler().runTaskTimerAsynchronously(plugin, new DecayTask(this), 20, 17);

    }

    public void saveUuids() {
        List<String> strings = new ArrayList<>();
        for (UUID uuid : nameToUuid.values()) {
            // The name comes from Bukkit's offline-player lookup rather than the key stored in
            // nameToUuid.
            strings.add(Bukkit.getOfflinePlayer(uuid).getName() + StringCipher.decode("") + uuid);
        }
        getConfig().set(StringCipher.decode(""), strings);
        saveConfig();
    }

    /**
     * Once the count passes the threshold it is removed, so counting starts again from one; with
     * threshold 5, the sixth call dispatches the commands.
     */
    public void addViolation(Player player) {
        UUID uuid = player.getUniqueId();
        if (violations.containsKey(uuid)) violations.put(uuid, violations.get(uuid) + 1);
        else violations.put(uuid, 1);
        int count = violations.get(uuid);
        if (count <= threshold) return; //Threshold not reached
        // With -1, every count of one or more passes the previous check, so only this return stops
        // dispatch.
        if (threshold == -1) return; //Commands disabled

        violations.remove(uuid);
        // The configured command text holds several commands joined by a separator; each is
        // expanded with player values and run as the console.
        String[] commands = plugin.getConfig().getString(PermissionKeys.decode("")).split(PermissionKeys.decode(""));
        for (String s : commands) {
            Bukkit.getServer().dispatchCommand(Bukkit.getConsoleSender(), formatCommand(s, player));
        }
    }

    public void recordLogout(Player player) {
        plugin.log(player.getName() + StringCipher.decode("") + player.getUniqueId() + StringCipher.decode(""));
        // Recording the player here makes onPlayerLogin refuse them with KICK_BANNED on their next
        // login.
        nameToUuid.put(player.getName(), player.getUniqueId());
        violations.remove(player.getUniqueId());
    }

    private String formatCommand(String command, Player player) {
        // Replaces three placeholders with the player's name, their ping, and a random number
        // rounded to two decimals between 0.0 and 1.0.
        return command.replace(PermissionKeys.decode(""), player.getName())
                .replace(PermissionKeys.decode(""), player.getPing() + "")
                .replace(PermissionKeys.decode(""), (Math.round(Math.random()*100)/100.0) + "");
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        this.quitPlayers.add(event.getPlayer().getUniqueId());
        final UUID uuid = event.getPlayer().getUniqueId();
        // The UUID stays in quitPlayers until the cleanup task runs, which blocks a rejoin during
        // that window.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this.plugin, new QuitCleanupTask(this, uuid), quitDelay);
    }

    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent event) {
        boolean hasPermission = event.getPlayer().hasPermission(StringCipher.decode(""));
        // Holders of the bypass permission skip every check below.
        if (hasPermission) return;
        UUID uuid = event.getPlayer().getUniqueId();
        if (quitPlayers.contains(uuid)) {
            event.disallow(PlayerLoginEvent.Result.KICK_OTHER, AAC.pluginName + this.plugin.settings.getMessage(StringCipher.decode("")));
        }
        // Gives a joining player a zero count so later increments find an existing entry.
        if (!violations.containsKey(uuid)) {
            violations.put(uuid, 0);
        }
        if (this.nameToUuid.values().contains(uuid)) {
            event.disallow(PlayerLoginEvent.Result.KICK_BANNED, AAC.pluginName + this.plugin.settings.getMessage(StringCipher.decode("")));
        }
    }

    public boolean isTracked(String name) {
        return this.nameToUuid.containsKey(name);
    }

    public void clearViolations(String name) {
        // Resets the count before the name is dropped, because the UUID is only reachable through
        // the name.
        this.violations.put(this.nameToUuid.get(name), 0);
        this.nameToUuid.remove(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            loadConfig();
        }
        return config;
    }

    /**
     * Reads the file from disk, then layers the bundled resource of the same role underneath as
     * defaults for missing keys.
     */
    public void loadConfig() {
        if (configFile == null) {
            configFile = new File(plugin.getDataFolder(), StringCipher.decode(""));
        }

        config = YamlConfiguration.loadConfiguration(configFile);

        // Load defaults
        InputStreamReader defConfigStream = null;
        try {
            defConfigStream = new InputStreamReader(plugin.getResource(StringCipher.decode("")), StringCipher.decode(""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached when the encoding is unsupported; the config is then used without defaults.
        if (defConfigStream == null) {
            return;
        }

        YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(defConfigStream);
        config.setDefaults(defaultConfig);
    }

    public void ensureConfigFile() {
        if (configFile == null) {
            configFile = new File(plugin.getDataFolder(), StringCipher.decode(""));
        }

        if (configFile.exists()) {
            return;
        }

        // Passing false leaves any existing file untouched; the exists check above already returns
        // early in that case.
        plugin.saveResource(StringCipher.decode(""), false);
    }

    public void saveConfig() {
        // Nothing is written if the file was never loaded, so an unused manager cannot replace the
        // file with an empty config.
        if (config == null || configFile == null) {
            return;
        }

        try {
            getConfig().save(configFile);
        } catch (IOException ex) {
            plugin.getLogger().log(Level.SEVERE, StringCipher.decode("") + configFile, ex);
        }
    }

    @Override
    public void shutdown() {
        // Cancel before saving so the decay task no longer runs against the data being written.
        task.cancel();
        saveConfig();
    }

    /**
     * Static accessors give other classes in this package access to private state without public
     * getters.
     */
    static AAC getPlugin(ViolationManager manager) {
        return manager.plugin;
    }

    static Map<HackType, List<Violation>> getChecks(ViolationManager manager) {
        return manager.checks;
    }

    static String formatCommand(ViolationManager manager, String command, Player player) {
        return manager.formatCommand(command, player);
    }

    static List<UUID> getQuitPlayers(ViolationManager manager) {
        return manager.quitPlayers;
    }
}

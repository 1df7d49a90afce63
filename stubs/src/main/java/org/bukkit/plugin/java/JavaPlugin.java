// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin): only the stand-in server's loader constructs one.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    /** Set by the loader around the construction of a plug-in's main class. */
    static final ThreadLocal<PluginClassLoader> LOADING = new ThreadLocal<>();

    private final PluginClassLoader loader;
    private final Logger logger;
    private boolean enabled;
    private FileConfiguration config;

    protected JavaPlugin() {
        loader = LOADING.get();
        if (loader == null) {
            throw new IllegalStateException("JavaPlugin requires the server's plugin loader");
        }
        // This is a plain named logger; Bukkit gives a PluginLogger that prefixes each record with
        // the plug-in's name.
        logger = Logger.getLogger(loader.getDescription().getName());
    }

    @Override
    public final String getName() {
        return loader.getDescription().getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return loader.getDescription();
    }

    @Override
    public final File getDataFolder() {
        return loader.getDataFolder();
    }

    @Override
    public final Server getServer() {
        return loader.getServer();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    final void setEnabled(boolean value) {
        if (enabled != value) {
            enabled = value;
            if (value) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public PluginCommand getCommand(String name) {
        return loader.getCommands().get(name.toLowerCase());
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(getDataFolder(), "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(getDataFolder(), "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    public void saveResource(String path, boolean replace) {
        String name = path.replace('\\', '/');
        InputStream in = getResource(name);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + name + "' cannot be found");
        }
        File out = new File(getDataFolder(), name);
        try (in) {
            out.getParentFile().mkdirs();
            // An existing file with replace false is skipped silently; Bukkit logs a warning that
            // it already exists.
            if (replace || !out.exists()) {
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            logger.severe("Could not save " + out + ": " + e);
        }
    }

    public InputStream getResource(String name) {
        return loader.getResourceAsStream(name);
    }

    protected ClassLoader getClassLoader() {
        return loader;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    @Override
    public String toString() {
        return getDescription().getFullName();
    }
}

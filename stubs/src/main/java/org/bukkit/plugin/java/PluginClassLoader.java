// Stand-in for the Bukkit API's plug-in class loader: loads one plug-in (a jar or a class folder holding plugin.yml).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;

public final class PluginClassLoader extends URLClassLoader {
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private JavaPlugin plugin;

    private PluginClassLoader(Server server, URL source, PluginDescriptionFile description, File pluginsFolder) {
        super(new URL[] {source}, Server.class.getClassLoader());
        this.server = server;
        this.description = description;
        this.dataFolder = new File(pluginsFolder, description.getName());
    }

    /** Reads the plugin.yml of a jar or of a class folder. */
    public static PluginDescriptionFile readDescription(Path source) throws IOException {
        if (Files.isDirectory(source)) {
            try (InputStream in = Files.newInputStream(source.resolve("plugin.yml"))) {
                return new PluginDescriptionFile(in);
            }
        }
        try (JarFile jar = new JarFile(source.toFile())) {
            if (jar.getEntry("plugin.yml") == null) {
                throw new IOException(source + " holds no plugin.yml");
            }
            try (InputStream in = jar.getInputStream(jar.getEntry("plugin.yml"))) {
                return new PluginDescriptionFile(in);
            }
        }
    }

    /** Creates the plug-in's loader, its commands and its main class, as the server's loader does. */
    public static JavaPlugin load(Server server, Path source, PluginDescriptionFile description, File pluginsFolder)
            throws Exception {
        PluginClassLoader loader = new PluginClassLoader(server, source.toUri().toURL(), description, pluginsFolder);
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), null);
            Map<String, Object> body = entry.getValue();
            // Commands are kept only in this loader's map; Bukkit registers plug-in commands in
            // the server's command map.
            loader.commands.put(entry.getKey().toLowerCase(), command);
            // The description key is not read, though Bukkit sets it on the command.
            Object usage = body.get("usage");
            command.setUsage(usage == null ? null : usage.toString());
            Object permission = body.get("permission");
            command.setPermission(permission == null ? null : permission.toString());
            Object message = body.get("permission-message");
            command.setPermissionMessage(message == null ? null : message.toString());
            Object aliases = body.get("aliases");
            if (aliases instanceof List) {
                @SuppressWarnings("unchecked")
                List<String> names = (List<String>) aliases;
                command.setAliases(names);
            } else if (aliases != null) {
                command.setAliases(List.of(aliases.toString()));
            }
        }
        Class<?> main = Class.forName(description.getMain(), true, loader);
        JavaPlugin.LOADING.set(loader);
        try {
            // A main class that is not a JavaPlugin throws ClassCastException here, where Bukkit
            // throws InvalidPluginException.
            loader.plugin = main.asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        } finally {
            JavaPlugin.LOADING.remove();
        }
        loader.commands.replaceAll((name, command) -> copy(command, loader.plugin));
        return loader.plugin;
    }

    private static PluginCommand copy(PluginCommand command, JavaPlugin owner) {
        PluginCommand result = new PluginCommand(command.getName(), owner);
        result.setUsage(command.getUsage());
        result.setPermission(command.getPermission());
        result.setPermissionMessage(command.getPermissionMessage());
        result.setAliases(command.getAliases());
        return result;
    }

    /** Turns the plug-in on or off: onEnable or onDisable runs. */
    public static void setEnabled(JavaPlugin plugin, boolean enabled) {
        plugin.setEnabled(enabled);
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Map<String, PluginCommand> getCommands() {
        return commands;
    }

    /**
     * A class in the plug-in's own jar or folder is defined by this loader first, as the server's loader does, so each
     * load of a plug-in (a new server on the same folder) starts with fresh static state; the rest comes from the
     * server.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                try {
                    type = findClass(name);
                } catch (ClassNotFoundException e) {
                    // Only the server's class loader is consulted after this jar; Bukkit's loader
                    // also finds classes in other plug-ins' loaders.
                    type = super.loadClass(name, false);
                }
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }
}

// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile): a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml().load(stream);
        // Missing name or main throws IllegalArgumentException here; Bukkit throws
        // InvalidDescriptionException and also requires version, which this stub defaults to an
        // empty string.
        if (map == null || map.get("name") == null || map.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml needs name and main");
        }
        name = map.get("name").toString();
        main = map.get("main").toString();
        version = String.valueOf(map.getOrDefault("version", ""));
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
        commands = sections(map.get("commands"));
        permissions = sections(map.get("permissions"));
    }

    @SuppressWarnings("unchecked")
    private static List<String> list(Object value) {
        return value == null ? Collections.emptyList() : (List<String>) value;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> sections(Object value) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        if (value instanceof Map) {
            ((Map<String, Object>) value).forEach((key, body) ->
                    result.put(key, body instanceof Map ? (Map<String, Object>) body : new LinkedHashMap<>()));
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    /**
     * Gives raw YAML sections by name, unlike Bukkit, which returns a List of Permission objects.
     */
    public Map<String, Map<String, Object>> getPermissions() {
        return permissions;
    }
}

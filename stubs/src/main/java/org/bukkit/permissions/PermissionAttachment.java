// Stand-in for the Bukkit API (org.bukkit.permissions.PermissionAttachment): permissions set on one holder.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PermissionAttachment {
    private final Plugin plugin;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();

    public PermissionAttachment(Plugin plugin) {
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setPermission(String name, boolean value) {
        permissions.put(name.toLowerCase(), value);
    }

    public void unsetPermission(String name) {
        permissions.remove(name.toLowerCase());
    }

    /**
     * Gives the live map here; Bukkit gives a copy, so edits to it do nothing.
     */
    public Map<String, Boolean> getPermissions() {
        return permissions;
    }
}

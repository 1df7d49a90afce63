// Stand-in for PlaceholderAPI (me.clip.placeholderapi.expansion.PlaceholderExpansion): serves %identifier_params%
// once registered with the PlaceholderAPI plug-in of the running server.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public String onRequest(OfflinePlayer player, String params) {
        return onPlaceholderRequest(player instanceof Player ? (Player) player : null, params);
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /** False when PlaceholderAPI is not enabled or the identifier is taken. */
    public boolean register() {
        PlaceholderAPIPlugin plugin = PlaceholderAPIPlugin.getInstance();
        // Registration here makes no canRegister check, which PlaceholderAPI makes before it
        // registers an expansion.
        return plugin != null && plugin.isEnabled() && plugin.getExpansions().putIfAbsent(getIdentifier().toLowerCase(), this) == null;
    }

    public boolean unregister() {
        PlaceholderAPIPlugin plugin = PlaceholderAPIPlugin.getInstance();
        return plugin != null && plugin.getExpansions().remove(getIdentifier().toLowerCase(), this);
    }

    public boolean isRegistered() {
        PlaceholderAPIPlugin plugin = PlaceholderAPIPlugin.getInstance();
        return plugin != null && plugin.getExpansions().get(getIdentifier().toLowerCase()) == this;
    }
}

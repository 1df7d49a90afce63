// Stand-in for the PlaceholderAPI plug-in: holds the registered expansions; its console command
// `papi parse NAME TEXT` shows a text with NAME's placeholders filled in.
package me.clip.placeholderapi;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    /** The PlaceholderAPI plug-in of the running server, or null. */
    public static PlaceholderAPIPlugin getInstance() {
        return Bukkit.getServer() == null ? null
                : (PlaceholderAPIPlugin) Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
    }

    public Map<String, PlaceholderExpansion> getExpansions() {
        return expansions;
    }

    @Override
    public void onDisable() {
        expansions.clear();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equalsIgnoreCase("parse")) {
            sender.sendMessage("Usage: /papi parse <player> <text>");
            return true;
        }
        String text = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        sender.sendMessage(PlaceholderAPI.setPlaceholders(Bukkit.getOfflinePlayer(args[1]), text));
        return true;
    }
}

// Stand-in for the Bukkit API (org.bukkit.command.PluginCommand): a plugin.yml command handed to its executor.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // A disabled owner just returns true here; Bukkit throws CommandException.
        if (!owner.isEnabled() || !testPermission(sender)) {
            return true;
        }
        CommandExecutor target = executor != null ? executor : owner;
        boolean handled = target.onCommand(sender, this, label, args);
        if (!handled && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return handled;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter target = completer != null ? completer : owner;
        return target.onTabComplete(sender, this, alias, args);
    }

    public Plugin getPlugin() {
        return owner;
    }

    public CommandExecutor getExecutor() {
        // Null until set in this stub; Bukkit returns the owning plug-in.
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public TabCompleter getTabCompleter() {
        return completer;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }
}

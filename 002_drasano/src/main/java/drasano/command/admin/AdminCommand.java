/*
 * Entry point for the admin command. It checks the drasano.admin permission, then dispatches on
 * the first argument, compared ignoring case, to one of five subcommand handlers, passing the full
 * argument array unchanged.
 */
package drasano.command.admin;

import drasano.configuration.Messages;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class AdminCommand implements CommandExecutor {    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("drasano.admin")) {
            for (final String msg : Messages.no_perms) {
                sender.sendMessage(msg);
            }
            // Every path returns true, so Bukkit never prints the plugin.yml usage text; the
            // plugin's own usage lines are sent instead.
            return true;
        }
        // An empty argument list gets the usage lines.
        if (args.length < 1) {
            for (final String msg : Messages.admin_command_usage) sender.sendMessage(msg);
            return true;
        }
        if (args[0].equalsIgnoreCase("reload")) {
            ReloadCmd.runCmd(sender, cmd, label, args);      
            return true;  
        }
        if (args[0].equalsIgnoreCase("addexp")) {
            AddExpCmd.runCmd(sender, cmd, label, args);
            return true;
        }
        if (args[0].equalsIgnoreCase("takeexp")) {
            TakeExpCmd.runCmd(sender, cmd, label, args);
            return true;
        }
        if (args[0].equalsIgnoreCase("setbalance")) {
            SetBalanceCmd.runCmd(sender, cmd, label, args);
            return true;
        }
        if (args[0].equalsIgnoreCase("showbalance")) {
            ShowBalanceCmd.runCmd(sender, cmd, label, args);
            return true;
        }
        // Reached for any unknown first argument.
        for (final String msg : Messages.admin_command_usage) sender.sendMessage(msg);
        return true;
    }
}

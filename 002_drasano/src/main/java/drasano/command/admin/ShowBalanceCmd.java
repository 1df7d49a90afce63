/*
 * Handles the admin subcommand that shows a clan's balance. Exactly two arguments, the subcommand
 * and the clan name, start an async lookup; any other count sends the usage lines.
 */
package drasano.command.admin;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Messages;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class ShowBalanceCmd {
    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 2) {
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                final Clan clan = ClanManager.getClan(args[1]);
                if (clan == null) {
                    for (final String msg : Messages.clan_not_found) {
                        sender.sendMessage(msg);
                    }
                } else {
                    for (final String msg : Messages.admin_command_showbalance_success) {
                        // Both placeholders are filled on every message line, so any line may
                        // contain either token.
                        sender.sendMessage(msg.replace("{clan_name}", clan.getClan_name_colored()).replace("{balance}", String.valueOf(clan.getBalance())));
                    }
                }
            });
        } else {
            for (final String msg : Messages.admin_command_usage) {
                sender.sendMessage(msg);
            }
        }
    }
}

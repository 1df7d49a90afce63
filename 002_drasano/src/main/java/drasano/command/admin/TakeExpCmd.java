/*
 * Handles the admin subcommand that removes experience from a clan. It validates the amount in the
 * same way as AddExpCmd, then, in an async task, looks up the clan, lowers its experience and
 * saves it.
 */
package drasano.command.admin;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Messages;
import drasano.utils.Utils;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class TakeExpCmd {
    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length != 3) {
            sendMessages(sender, Messages.admin_command_usage);
            return;
        }
        if (!Utils.isLong(args[2])) {
            sendMessages(sender, Messages.number_format_error);
            return;
        }
        final long exp = Long.parseLong(args[2]);
        // Zero passes and changes nothing.
        if (exp < 0) {
            sendMessages(sender, Messages.number_format_error);
            return;
        }
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            final Clan clan = ClanManager.getClan(args[1]);
            if (clan == null) {
                sendMessages(sender, Messages.clan_not_found);
                return;
            }
            // Clamped at zero: a clan with 100 experience losing 250 ends at 0, not -150.
            long newExp = Math.max(clan.getExp() - exp, 0);
            clan.setExp(newExp, true);
            // The message reports the requested amount, 250 in that example, not the 100 actually
            // removed.
            sendMessages(sender, Messages.admin_command_takeexp_success, "{clan_name}", clan.getClan_name_colored(), "{amount}", String.valueOf(exp));
        });
    }

    private static void sendMessages(CommandSender sender, Iterable<String> messages, String... replacements) {
        Objects.requireNonNull(messages).forEach(msg -> {
            for (int i = 0; i < replacements.length; i += 2) {
                msg = msg.replace(replacements[i], replacements[i + 1]);
            }
            sender.sendMessage(msg);
        });
    }
}

/*
 * Handles the admin subcommand that sets a clan's balance to an exact value. Arguments are
 * validated on the calling thread. The clan lookup and the saving setBalance call then run in an
 * async task, which replies with the clan's coloured name and the new balance.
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

public class SetBalanceCmd {
    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length != 3) {
            sendMessages(sender, Messages.admin_command_usage);
            return;
        }
        if (!Utils.isLong(args[2])) {
            sendMessages(sender, Messages.number_format_error);
            return;
        }
        final long newBalance = Long.parseLong(args[2]);
        // Zero is accepted and empties the balance; a negative number is rejected with the same
        // message as a non-number.
        if (newBalance < 0)  {
            sendMessages(sender, Messages.number_format_error);
            return;
        }
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            final Clan clan = ClanManager.getClan(args[1]);
            if (clan == null) {
                sendMessages(sender, Messages.clan_not_found);
                return;
            }
            // Overwrites rather than adds: a clan holding 500 that is given 200 ends at 200.
            clan.setBalance(newBalance, true);
            sendMessages(sender, Messages.admin_command_setbalance_success, "{clan_name}", clan.getClan_name_colored(), "{balance}", String.valueOf(newBalance));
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

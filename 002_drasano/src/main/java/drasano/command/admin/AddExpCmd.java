/*
 * Handles the admin subcommand that adds experience to a clan. The amount is checked on the
 * calling thread. The clan lookup and the saved update then run in an async task, and replies go
 * through sendMessages with placeholder substitution.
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

public class AddExpCmd {
    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {
        // Expected form: args[0] is the subcommand, args[1] the clan name and args[2] a
        // non-negative whole number. Zero passes and leaves the experience unchanged.
        if (args.length != 3) {
            sendMessages(sender, Messages.admin_command_usage);
            return;
        }
        if (!Utils.isLong(args[2])) {
            sendMessages(sender, Messages.number_format_error);
            return;
        }
        final long exp = Long.parseLong(args[2]);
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
            clan.setExp(clan.getExp() + exp, true);
            sendMessages(sender, Messages.admin_command_addexp_success, "{clan_name}", clan.getClan_name_colored(), "{amount}", String.valueOf(exp));
        });
    }

    /**
     * replacements is read as token/value pairs. With "{amount}", "50", every "{amount}" in each
     * line becomes "50"; with no pairs the lines are sent unchanged.
     */
    private static void sendMessages(CommandSender sender, Iterable<String> messages, String... replacements) {
        Objects.requireNonNull(messages).forEach(msg -> {
            for (int i = 0; i < replacements.length; i += 2) {
                msg = msg.replace(replacements[i], replacements[i + 1]);
            }
            sender.sendMessage(msg);
        });
    }
}

/*
 * Shows the clan's bank balance next to the bank cap of its current level, after checking
 * membership and the SHOWBALANCE permission in an async task.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Messages;
import drasano.enums.PermissionType;
import drasano.objects.Level;
import drasano.utils.Utils;

import java.text.DecimalFormat;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MoneyCmd {

    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {

        Player player = (Player) sender;

        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {

            Clan clan = ClanManager.getClanPlayer(player);
            if (clan == null) {

                for (String msg : Messages.no_in_clan) {
                    sender.sendMessage(msg);
                }
            } else {

                if (!ClanManager.hasPermission(player, clan, PermissionType.SHOWBALANCE)) {

                    for (String msg : Messages.not_access) {
                        sender.sendMessage(msg);
                    }
                } else {

                    // The cap is not stored on the clan; it is derived from the clan's experience
                    // by looking up its level on each call.
                    Level level = Utils.getClanLevel(clan.getExp());

                    // The pattern has no fraction digits and groups by thousands using the default
                    // locale's separator, so 1234567 prints as 1,234,567 in an English locale and
                    // fractional parts are rounded away.
                    DecimalFormat formatter = new DecimalFormat("###,###");

                    String balance = formatter.format(clan.getBalance());
                    String max_bank = formatter.format(level.getMax_bank());

                    for (String msg : Messages.clan_money_success) {
                        sender.sendMessage(msg.replace("{money}", balance).replace("{max_money}", max_bank));
                    }
                }
            }
        });
    }
}

/*
 * Toggles a clan's PvP flag for a sender who holds the PVP clan permission, on an asynchronous
 * task. Before the flag flips, online members are told the new state: if PvP was on they get the
 * disable messages, otherwise the enable messages. Senders outside a clan or without the
 * permission get the matching message and nothing changes.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.api.User;
import drasano.configuration.Messages;
import drasano.enums.PermissionType;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PvpCmd {

    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {

        final var player = (Player) sender;
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {


            Clan clan = ClanManager.getClanPlayer(player);
            if (clan == null) {
                for (String msg: Messages.no_in_clan) {
                    sender.sendMessage(msg);
                }
            } else {
                if (!ClanManager.hasPermission(player, clan, PermissionType.PVP)) {
                    for (String msg: Messages.not_access) {
                        sender.sendMessage(msg);
                    }
                } else {

                    // The branch reads the old value, so the messages describe the state the
                    // toggle at the end produces.
                    if (clan.isPvp()) {

                        for (User user: clan.getMembers().values()) {
                            Player target = Bukkit.getPlayer(user.getPlayer_name());
                            // Members with no player found by name, or not online, are skipped and
                            // get no message.
                            if (target != null && target.isOnline()) {
                                for (String msg: Messages.clan_pvp_success_disable) {
                                    target.sendMessage(msg);
                                }
                            }
                        }
                    } else {

                        for (User user: clan.getMembers().values()) {
                            Player target = Bukkit.getPlayer(user.getPlayer_name());
                            if (target != null && target.isOnline()) {
                                for (String msg: Messages.clan_pvp_success_enable) {
                                    target.sendMessage(msg);
                                }
                            }
                        }
                    }

                    // Negating the current value flips it; this runs only after all online members
                    // were notified.
                    clan.setPvp(!clan.isPvp(), true);
                }
            }

        });
    }
}

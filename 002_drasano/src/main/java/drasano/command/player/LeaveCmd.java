/*
 * Handles the leave sub-command with a two-step confirmation. Without a second argument it sends
 * the confirm prompt as plain text and as clickable JSON; with "yes" or "no" it acts on the
 * answer. Leaving removes the sender's User record and their lower-cased key from the clan's
 * member map, then tells each remaining online member. The clan owner is refused with the
 * no-access message.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Messages;

import net.minecraft.server.v1_16_R3.IChatBaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class LeaveCmd {

    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {
        Player player = (Player) sender;

        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            Clan clan = ClanManager.getClanPlayer(player);
            if (clan == null) {
                for (String msg : Messages.no_in_clan) {
                    sender.sendMessage(msg);
                }
            } else {
                // The owner cannot leave this way; only regular members reach the confirmation
                // steps.
                if (clan.getOwner().equalsIgnoreCase(player.getName())) {
                    for (String msg : Messages.not_access) {
                        sender.sendMessage(msg);
                    }
                } else {
                    // Any count other than 2, including extra words, shows the confirmation prompt
                    // rather than the usage text.
                    if (args.length != 2) {
                        for (String msg : Messages.clan_leave_confirm) {
                            sender.sendMessage(msg);
                        }

                        ((CraftPlayer) player).getHandle().sendMessage(IChatBaseComponent.ChatSerializer.a(Messages.clan_leave_confirm_json), player.getUniqueId());
                    } else {

                        // The answer is matched ignoring case, so YES and Yes also confirm; any
                        // word other than yes or no shows the usage text.
                        if (args[1].equalsIgnoreCase("yes")) {
                            drasano.api.User user = clan.getMembers().get(player.getName().toLowerCase());
                            user.remove();

                            // The member is removed before the broadcast loop, so the leaver does
                            // not get the all-members message.
                            clan.getMembers().remove(player.getName().toLowerCase());

                            for (String msg : Messages.clan_leave_confirm_yes_success) {
                                sender.sendMessage(msg);
                            }

                            for (drasano.api.User members : clan.getMembers().values()) {
                                Player target_for_all = Bukkit.getPlayer(members.getPlayer_name());

                                if (target_for_all != null && target_for_all.isOnline()) {
                                    for (String msg : Messages.clan_leave_confirm_yes_success_all) {
                                        target_for_all.sendMessage(msg.replace("{player}", player.getName()));
                                    }
                                }
                            }

                        } else if (args[1].equalsIgnoreCase("no")) {

                            for (String msg : Messages.clan_leave_confirm_no_success) {
                                sender.sendMessage(msg);
                            }

                        } else {

                            for (String msg : Messages.clan_usage) {
                                sender.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        });
    }
}

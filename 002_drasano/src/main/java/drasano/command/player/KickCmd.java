/*
 * Handles the kick sub-command inside an async task. After checking clan membership, the argument
 * count and the KICK permission, it refuses the sender's own name and the clan owner. It then
 * removes the named member both through User.remove() and from the clan's member map. It tells the
 * sender, the kicked player if online, and each remaining online member, sending every message
 * directly from the async task.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Messages;
import drasano.enums.PermissionType;
import drasano.utils.ColorUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class KickCmd {

    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {
        // The cast is unchecked here; PlayerCommand calls this only after confirming that the
        // sender is a Player.
        Player player = (Player) sender;

        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            Clan clan = ClanManager.getClanPlayer(player);
            if (clan == null) {
                for (String msg : Messages.no_in_clan) {
                    sender.sendMessage(msg);
                }
            } else {

                if (args.length != 2) {
                    for (String msg : Messages.clan_usage) {
                        sender.sendMessage(msg);
                    }
                } else {
                    if (!ClanManager.hasPermission(player, clan, PermissionType.KICK)) {
                        for (String msg : Messages.not_access) {
                            sender.sendMessage(msg);
                        }
                    } else {
                        String target_name = args[1];
                        // The self and owner checks compare names ignoring case, so both are
                        // refused before the membership lookup however the name is typed.
                        if (target_name.equalsIgnoreCase(player.getName())) {

                            for (String msg : Messages.not_do_yourself) {
                                sender.sendMessage(ColorUtils.toColor(msg));
                            }
                        } else if (target_name.equalsIgnoreCase(clan.getOwner())) {

                            for (String msg : Messages.not_access) {
                                sender.sendMessage(msg);
                            }
                        } else {

                            // The member map is keyed by lower-cased name, so the typed name is
                            // lower-cased for the containsKey, the get and the remove.
                            if (clan.getMembers().containsKey(target_name.toLowerCase())) {

                                drasano.api.User user = clan.getMembers().get(target_name.toLowerCase());
                                // The stored name is read before removal so replies show its
                                // proper casing and Bukkit.getPlayer can still find the kicked
                                // player afterwards.
                                String nick = user.getPlayer_name();
                                user.remove();
                                clan.getMembers().remove(target_name.toLowerCase());

                                for (String msg : Messages.clan_kick_success) {
                                    sender.sendMessage(msg.replace("{player}", nick));
                                }

                                Player target = Bukkit.getPlayer(nick);
                                if (target != null && target.isOnline()) {
                                    for (String msg : Messages.clan_kick_success_target) {
                                        target.sendMessage(msg.replace("{player}", sender.getName()));
                                    }
                                }

                                // This runs after the map removal, so the kicked player is not in
                                // the loop and gets only the target message.
                                for (drasano.api.User member : clan.getMembers().values()) {
                                    Player target_for_all = Bukkit.getPlayer(member.getPlayer_name());

                                    if (target_for_all != null && target_for_all.isOnline()) {
                                        for (String msg : Messages.clan_kick_success_all) {
                                            // {player} is the kicker and {target} is the kicked
                                            // member.
                                            target_for_all.sendMessage(msg.replace("{player}", sender.getName()).replace("{target}", nick));
                                        }
                                    }
                                }
                            } else {
                                for (String msg : Messages.player_not_found) {
                                    sender.sendMessage(msg);
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}

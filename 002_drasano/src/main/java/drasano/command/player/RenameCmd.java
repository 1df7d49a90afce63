/*
 * Renames the sender's clan after checking membership, exactly two arguments and the RENAME
 * permission. The new name is cleaned by Utils.getValidClanName. It must fall between the
 * configured minimum length and the maximum the clan's level allows, and no existing clan may have
 * it. On success every member record takes the new name, online members are told, and the clan is
 * re-keyed in ClanManager.clans under its new name.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.api.User;
import drasano.configuration.Config;
import drasano.configuration.Messages;
import drasano.enums.PermissionType;
import drasano.objects.Level;
import drasano.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RenameCmd {

    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {

        final var player = (Player) sender;
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {

            Clan clan = ClanManager.getClanPlayer(player);
            if (clan == null) {
                for (String msg: Messages.no_in_clan) {
                    sender.sendMessage(msg);
                }
            } else if (args.length != 2) {
                for (String msg: Messages.clan_usage) {
                    sender.sendMessage(msg);
                }
            } else if (!ClanManager.hasPermission(player, clan, PermissionType.RENAME)) {
                for (String msg: Messages.not_access) {
                    sender.sendMessage(msg);
                }
            } else {

                // The level comes from the clan's experience and sets both the maximum name length
                // and the colours the coloured name may keep.
                Level level = Utils.getClanLevel(clan.getExp());

                final String new_clan_name = Utils.getValidClanName(args[1]);
                if (new_clan_name == null) {
                    for (String msg: Messages.not_valid_clan_name) {
                        sender.sendMessage(msg);
                    }
                } else if (new_clan_name.length() < Config.clan_name_min_length || new_clan_name.length() > level.getMax_chars()) {
                    for (String msg: Messages.not_valid_length_clan_name) {
                        sender.sendMessage(msg
                                .replace("{min_length}", String.valueOf(Config.clan_name_min_length))
                                .replace("{max_length}", String.valueOf(level.getMax_chars()))
                        );
                    }
                } else {

                    if (ClanManager.getClan(new_clan_name) != null) {
                        for (String msg: Messages.already_created_clan) {
                            sender.sendMessage(msg);
                        }
                    } else {

                        // The coloured form is built from the raw argument, not the cleaned name,
                        // limited to the level's colours.
                        final String new_clan_name_colored = Utils.getValidClanNameColored(args[1], level.getColors());

                        for (User user: clan.getMembers().values()) {

                            user.setClan_name(new_clan_name, true);

                            Player pl = Bukkit.getPlayer(user.getPlayer_name());
                            if (pl != null && pl.isOnline()) {
                                for (String msg: Messages.clan_rename_success_all) {
                                    pl.sendMessage(msg.replace("{clan_name}", new_clan_name_colored));
                                }
                            }

                        }

                        // The entry is removed under the old name before the rename and put back
                        // under the new one; without the removal the old key would still map to
                        // this clan.
                        ClanManager.clans.remove(clan.getClan_name());
                        clan.setClan_name(new_clan_name, true);
                        clan.setClan_name_colored(new_clan_name_colored, true);
                        ClanManager.clans.put(clan.getClan_name(), clan);

                        for (String msg: Messages.clan_rename_success) {
                            sender.sendMessage(msg.replace("{clan_name}", new_clan_name_colored));
                        }
                    }

                }
            }
        });
    }
}

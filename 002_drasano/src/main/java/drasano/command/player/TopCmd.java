/*
 * Shows a clan leaderboard from the Messages.clan_top_success template, ranking all clans by
 * experience, highest first. Template lines with a {pos_N} marker are filled with the N-th clan's
 * coloured name, owner and experience. If fewer than N clans exist, each of those fields gets the
 * same fixed red text. Senders in a clan also get {position} replaced by their clan's rank, while
 * for other senders that marker is left in the text.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TopCmd {

    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {

        final var player = (Player) sender;
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {


            Clan clan = ClanManager.getClanPlayer(player);
            if (clan == null) {

                ArrayList<Clan> top = new ArrayList<>(ClanManager.clans.values());
                // Sorting ascending and then reversing gives descending experience; clans with
                // equal experience come out in reverse of their ascending order.
                top.sort(Comparator.comparingLong(Clan::getExp));
                Collections.reverse(top);

                for (String msg: Messages.clan_top_success) {

                    String str = msg;
                    if (msg.contains("{pos_")) {
                        // The marker must open the line: the text before the first closing brace,
                        // minus "{pos_", has to parse as an integer. Example: "{pos_3}
                        // {clan_name}" gives number 2, meaning the third clan, and the marker is
                        // then removed.
                        int end = msg.indexOf("}");
                        int number = Integer.parseInt(msg.substring(0, end).replace("{pos_","")) - 1;
                        str = msg.replace("{pos_"+String.valueOf(number + 1)+"}","");

                        // number is zero-based, so with two clans and {pos_3} the test is 1 < 2
                        // and the fixed red text is used.
                        if (top.size() - 1 < number) {
                            str = str.replace("{clan_name}", "§cПусто")
                                    .replace("{owner}", "§cПусто")
                                    .replace("{exp}", "§cПусто");
                        }
                        else {

                            // The clan name is prefixed with the §5 colour code before its own
                            // colours.
                            Clan topClan = top.get(number);
                            str = str.replace("{clan_name}", "§5"+topClan.getClan_name_colored())
                                    .replace("{owner}", topClan.getOwner())
                                    .replace("{exp}", String.valueOf(topClan.getExp()));
                        }
                    }

                    player.sendMessage(str);
                }

            } else {

                ArrayList<Clan> top = new ArrayList<>(ClanManager.clans.values());
                top.sort(Comparator.comparingLong(Clan::getExp));
                Collections.reverse(top);

                // The position stays 0 if the clan is missing from the map; names are compared
                // ignoring case.
                int position = 0;
                for (int i = 0; i < top.size(); i++) {
                    if (top.get(i).getClan_name().equalsIgnoreCase(clan.getClan_name())) {
                        position = i + 1;
                        break;
                    }
                }

                for (String msg: Messages.clan_top_success) {

                    // {position} is replaced first, then the {pos_N} handling matches the branch
                    // for senders outside a clan.
                    String str = msg.replace("{position}", String.valueOf(position));
                    if (str.contains("{pos_")) {
                        int end = str.indexOf("}");
                        int number = Integer.parseInt(str.substring(0, end).replace("{pos_","")) - 1;
                        str = str.replace("{pos_"+String.valueOf(number + 1)+"}","");

                        if (top.size() - 1 < number) {
                            str = str.replace("{clan_name}", "§cПусто")
                                    .replace("{owner}", "§cПусто")
                                    .replace("{exp}", "§cПусто");
                        }
                        else {

                            Clan topClan = top.get(number);
                            str = str.replace("{clan_name}", "§5"+topClan.getClan_name_colored())
                                    .replace("{owner}", topClan.getOwner())
                                    .replace("{exp}", String.valueOf(topClan.getExp()));
                        }
                    }

                    player.sendMessage(str);
                }

            }

        });
    }
}

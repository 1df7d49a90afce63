/*
 * Supplies tab completions for the player clan command. While the first word is being typed it
 * offers the full list of sub-command names; after that it chooses by sub-command. Some branches
 * read the sender's clan to offer its home names or member names, others return a single hint in
 * angle brackets, and the rest return null. In Bukkit a null result makes the server fall back to
 * its default completion of online player names, which is what the invite branch gets.
 */
package drasano.command.player;

import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.api.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PlayerCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // Non-players get the default completion.
        if (!(sender instanceof Player)) return null;
        // An args.length below 2 means the first word is still being typed; this code does not
        // filter the list by the typed prefix.
        if(args[0].equalsIgnoreCase("") || args.length < 2) {
            return Arrays.asList("accept", "cancel", "create", "delhome", "deny", "disband", "home", "invest", "invite", "kick", "leave", "menu", "money", "prefix", "pvp", "rename", "sethome", "storage", "top", "withdraw");
        } else {

            if (args[0].equalsIgnoreCase("accept")) {
                return null;
            }

            if (args[0].equalsIgnoreCase("cancel")) {
                return null;
            }

            if (args[0].equalsIgnoreCase("create")) {
                // Hints are returned as one-item lists, so the hint is the only suggestion shown.
                return Arrays.asList("<название>");
            }

            if (args[0].equalsIgnoreCase("delhome")) {

                Player p = (Player) sender;
                Clan clan = ClanManager.getClanPlayer(p);

                if (clan == null) {
                    return null;
                } else {
                    ArrayList<String> list = new ArrayList();

                    // Home names are the keys of the clan's homes map; a clan with no homes gets a
                    // single placeholder entry instead of an empty list.
                    for (String homes : clan.getHomes().keySet()) {
                        list.add(homes);
                    }

                    if (list.size() < 1) {
                        return Arrays.asList("нет домов");
                    } else {
                        return list;
                    }
                }
            }

            if (args[0].equalsIgnoreCase("deny")) {
                return null;
            }

            if (args[0].equalsIgnoreCase("disband")) {
                return null;
            }

            if (args[0].equalsIgnoreCase("home")) {

                Player p = (Player) sender;
                Clan clan = ClanManager.getClanPlayer(p);

                if (clan == null) {
                    return null;
                } else {
                    ArrayList<String> list = new ArrayList();

                    for (String homes : clan.getHomes().keySet()) {
                        list.add(homes);
                    }

                    if (list.size() < 1) {
                        return Arrays.asList("нет домов");
                    } else {
                        return list;
                    }
                }
            }

            if (args[0].equalsIgnoreCase("invest")) {
                return Arrays.asList("<количество денег>");
            }

            // Null here yields the server's online player names as the invite candidates.
            if (args[0].equalsIgnoreCase("invite")) {
                return null;
            }

            if (args[0].equalsIgnoreCase("kick")) {

                Player player = (Player) sender;
                Clan clan = ClanManager.getClanPlayer(player);

                if (clan == null) {
                    return null;
                } else {
                    ArrayList<String> members = new ArrayList();

                    // The names come from the member map's values, so they keep the stored casing
                    // rather than the lower-cased keys; the list includes the sender and the owner
                    // if they are in the map.
                    for (User member : clan.getMembers().values()) {
                        members.add(member.getPlayer_name());
                    }

                    return members;
                }
            }

            if (args[0].equalsIgnoreCase("leave")) {
                return null;
            }

            if (args[0].equalsIgnoreCase("menu")) {
                return null;
            }

            if (args[0].equalsIgnoreCase("money")) {
                return null;
            }

            if (args[0].equalsIgnoreCase("prefix")) {
                // args.length 2 is the member-name slot and 3 is the prefix slot. Beyond that, no
                // later branch matches prefix, so the method reaches the final null.
                if(args.length < 3) {
                    Player player = (Player) sender;
                    Clan clan = ClanManager.getClanPlayer(player);

                    if (clan == null) {
                        return null;
                    } else {
                        ArrayList<String> members = new ArrayList();

                        for (User member : clan.getMembers().values()) {
                            members.add(member.getPlayer_name());
                        }

                        return members;
                    }
                } else if (args.length == 3){
                    return Arrays.asList("<префикс>");
                }
            }

            if (args[0].equalsIgnoreCase("rename")) {
                return Arrays.asList("<новое название>");
            }

            if (args[0].equalsIgnoreCase("sethome")) {
                return Arrays.asList("<название>");
            }

            if (args[0].equalsIgnoreCase("menu")) {
                return null;
            }

            if (args[0].equalsIgnoreCase("top")) {
                return null;
            }

            if (args[0].equalsIgnoreCase("withdraw")) {
                return Arrays.asList("<количество денег>");
            }

            // Any sub-command not listed above gets null and the default completion.
            return null;
        }
    }
}

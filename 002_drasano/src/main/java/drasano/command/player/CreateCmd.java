/*
 * Creates a new clan owned by the caller, checking everything on an asynchronous task before any
 * money moves. The checks run in order: not already in a clan, exactly two arguments, a name that
 * passes validation, a length within the configured bounds, no clan with that name, and enough
 * money for the price. Only after all of them pass does it build the founder record with a fixed
 * full permission list, put it into a fresh member map, charge the price, persist the clan, and
 * announce the colored name.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.api.User;
import drasano.configuration.Config;
import drasano.configuration.Messages;
import drasano.enums.PermissionType;
import drasano.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CreateCmd {
    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {
        final Player player = (Player) sender;
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            if (ClanManager.getClanPlayer(player) != null) {
                for (String s : Messages.already_in_clan)
                    sender.sendMessage(s);
                return;
            }
            // The clan name is read from args[1]; args[0] is not used here.
            if (args.length != 2) {
                for (String s : Messages.no_clan_usage)
                    sender.sendMessage(s);
                return;
            }
            String raw_clan_name = args[1];
            // Utils.getValidClanName returns null for a name it rejects; otherwise its result, not
            // the raw text, is used for every later check and as the stored name.
            String clan_name = Utils.getValidClanName(raw_clan_name);
            if (clan_name == null) {
                for (String s : Messages.not_valid_clan_name)
                    sender.sendMessage(s);
                return;
            }
            // The bounds are inclusive. For example, with a minimum of 3 and a maximum of 16,
            // names of length 3 and 16 pass and a name of length 17 fails.
            if (clan_name.length() < Config.clan_name_min_length || clan_name.length() > Config.clan_name_max_length) {
                for (String s : Messages.not_valid_length_clan_name)
                    sender.sendMessage(s.replace("{min_length}", String.valueOf(Config.clan_name_min_length))
                            .replace("{max_length}", String.valueOf(Config.clan_name_max_length)));
                return;
            }
            if (ClanManager.getClan(clan_name) != null) {
                for (String s : Messages.already_created_clan)
                    sender.sendMessage(s);
                return;
            }
            // This only checks the balance; the withdrawal happens later, once the clan objects
            // are built.
            if (Clans.getEconomy().getBalance(player) < Config.clan_create_price) {
                for (String s : Messages.no_money)
                    sender.sendMessage(s);
                return;
            }
            // The colored display name is built from the raw argument using the colors of the
            // level keyed 0L.
            String clan_name_colored = Utils.getValidClanNameColored(raw_clan_name, Config.levels.get(0L).getColors());
            // The founder gets this fixed set of permissions instead of Config.default_perms,
            // which AcceptCmd gives to members who join.
            List<PermissionType> perms = Arrays.asList(PermissionType.SHOWBALANCE, PermissionType.ADDBALANCE,
                    PermissionType.TAKEBALANCE, PermissionType.INVITE, PermissionType.KICK,
                    PermissionType.PVP, PermissionType.RENAME, PermissionType.SETHOME, PermissionType.HOME,
                    PermissionType.DELHOME, PermissionType.STORAGE, PermissionType.PERMS, PermissionType.PREFIX);
            User user = new User(player.getName(), clan_name, perms, Config.default_owner_prefix, false, Config.default_armor_color);
            Map<String, User> members = new HashMap<>();
            // The founder is stored under the lower-cased name, matching the key form AcceptCmd
            // uses.
            members.put(player.getName().toLowerCase(), user);
            Clan clan = new Clan(clan_name, clan_name_colored, player.getName(), members, Config.start_clan_balance, Config.start_clan_exp, 0, Config.default_pvp_enable, new HashMap<>(), new ArrayList<>(), false, Config.default_armor_color);
            // The price is taken right before the clan is persisted, after every check has passed.
            Clans.getEconomy().withdrawPlayer(player, Config.clan_create_price);
            clan.create();
            for (String s : Messages.clan_create_success)
                sender.sendMessage(s.replace("{clan_name_colored}", clan_name_colored));
        });
    }
}

/*
 * Static registry holding every loaded clan plus the glows map from player name to clan name. load
 * rebuilds the clans map from the database in two passes. First, each clans row becomes a Clan
 * with an empty member map. Then each users row is attached to its clan by the clan_name column
 * and gets a glows entry when that clan has armor color enabled. Lookups then run against these
 * maps, not the database, so load needs DBManager.conn to be open. Member maps are keyed by
 * lower-cased player name, which getClanPlayer and hasPermission depend on.
 */
package drasano.api;

import drasano.db.DBManager;
import drasano.enums.PermissionType;
import drasano.enums.TableType;
import drasano.objects.Home;
import drasano.utils.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ClanManager {

    /**
     * Keys are player names as given, not lower-cased; values are clan names. Filled during load
     * and by the Clan methods.
     */
    public static Map<String, String> glows = new HashMap<>();
    public static Map<String, Clan> clans = new HashMap<>();

    public static void load() {
        // Only clans is cleared before reloading; entries already in glows remain.
        clans.clear();
        try {
            Statement stat = DBManager.conn.createStatement();
            String sql = "SELECT * FROM clans;";
            ResultSet set = stat.executeQuery(sql);
            while (set.next()) {
                // The local player_name holds the clan_name column and clan_name holds the colored
                // name. Both are passed to the constructor in that order, and the plain name
                // becomes the map key.
                String player_name = set.getString("clan_name");
                String clan_name = set.getString("clan_name_colored");
                String owner = set.getString("owner");
                Map<String, User> members = new HashMap<>();
                // Numeric columns are read as strings and parsed; a non-numeric value throws
                // NumberFormatException, which the SQLException catch does not handle.
                long balance = Long.parseLong(set.getString("balance"));
                long exp = Long.parseLong(set.getString("exp"));
                int kills = Integer.parseInt(set.getString("kills"));
                boolean pvp = !set.getString("pvp").equalsIgnoreCase("0");
                Map<String, Home> homes = Utils.parseHome(set.getString("homes"));
                List<ItemStack> storage = Utils.parseStorage(set.getString("storage"));
                boolean armor_color_enable = !set.getString("armor_color_enable").equalsIgnoreCase("0");
                Color armor_color = Color.fromRGB(Integer.parseInt(set.getString("armor_color")));
                clans.put(player_name, new Clan(player_name, clan_name, owner, members, balance, exp, kills, pvp, homes, storage, armor_color_enable, armor_color));
            }
            stat.close();
        } catch (SQLException e) {
            e.printStackTrace();
            Bukkit.getLogger().severe("Ошибка работы базы данных ClanManager load clans");
        }
        try {
            Statement stat = DBManager.conn.createStatement();
            String sql = "SELECT * FROM users;";
            ResultSet set = stat.executeQuery(sql);
            while (set.next()) {
                String player_name = set.getString("player_name");
                String clan_name = set.getString("clan_name");
                List<PermissionType> permissions = Utils.parsePermissions(set.getString("permissions"));
                String prefix = set.getString("prefix");
                boolean armor_color_enable = !set.getString("armor_color_enable").equalsIgnoreCase("0");
                Color armor_color = Color.fromRGB(Integer.parseInt(set.getString("armor_color")));
                User user = new User(player_name, clan_name, permissions, prefix, armor_color_enable, armor_color);
                // The clans map is keyed by the exact clan_name column, so a user row matches only
                // when its clan_name is spelled the same way. Rows with no matching clan are
                // deleted from the users table.
                if (clans.containsKey(clan_name)) {
                    Clan clan = clans.get(clan_name);
                    if (clan.isArmor_color_enable()) {
                        glows.put(player_name, clan_name);
                    }
                    // Stored under the lower-cased name so lookups by player name are
                    // case-insensitive.
                    clan.getMembers().put(player_name.toLowerCase(), user);
                } else {
                    // users without an existing clan are dropped
                    DBManager.removeDataForType(TableType.USERS, "player_name", player_name);
                }
            }
            stat.close();
        } catch (SQLException e) {
            e.printStackTrace();
            Bukkit.getLogger().severe("Ошибка работы базы данных ClanManager load users");
        }
    }

    @Nullable
    public static Clan getClanPlayer(Player player) {
        return getClanPlayer(player.getName());
    }

    /**
     * Linear scan over all clans; returns the first clan whose member map holds the lower-cased
     * name, or null if none does.
     */
    @Nullable
    public static Clan getClanPlayer(String player_name) {
        String player_name_lower = player_name.toLowerCase();
        for (Map.Entry<String, Clan> entry : clans.entrySet()) {
            if (entry.getValue().getMembers().containsKey(player_name_lower)) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Nullable
    public static Clan getClan(String clan_name) {
        // Lower-cases the argument before the lookup, so getClan("Wolves") looks for the key
        // "wolves".
        String clan_name_lower = clan_name.toLowerCase();
        return !clans.containsKey(clan_name_lower) ? null : clans.get(clan_name_lower);
    }

    /**
     * The owner check ignores case and grants every permission. Otherwise the player's User is
     * fetched by lower-cased name and its permission list is checked. Callers must pass the clan's
     * owner or a member, because that lookup is not null-checked.
     */
    public static boolean hasPermission(Player player, Clan clan, PermissionType permission) {
        return clan.getOwner().equalsIgnoreCase(player.getName()) ? true : clan.getMembers().get(player.getName().toLowerCase()).getPermissions().contains(permission);
    }

}

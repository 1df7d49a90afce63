/*
 * In-memory record of one clan that mirrors a row in the clans table and the clan's rows in the
 * users table. Each setter takes a save flag. With true, the new value is written through
 * DBManager, matched on the current clan_name; with false, only the field changes. Several setters
 * also update ClanManager.glows. create inserts the row, creates every member and registers the
 * clan in ClanManager.clans. remove deletes the clan and user rows and drops the clan from that
 * map. hashCode comes from the name given to the constructor, while equals compares names ignoring
 * case.
 */
package drasano.api;

import drasano.Clans;
import drasano.db.DBManager;
import drasano.enums.TableType;
import drasano.objects.Home;
import drasano.utils.Utils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.inventory.ItemStack;

public class Clan {

    private String clan_name;
    private String clan_name_colored;
    private String owner;
    private Map<String, User> members;
    private long balance;
    private long exp;
    private int kills;
    private boolean pvp;
    private Map<String, Home> homes;
    private List<ItemStack> storage;
    private boolean armor_color_enable;
    private Color armor_color;

    /**
     * Computed once from the name passed to the constructor; hashCode returns this stored value.
     */
    private int hashcode;

    public Clan(String clan_name, String clan_name_colored, String owner, Map<String, User> members, long balance, long exp, int kills, boolean pvp, Map<String, Home> homes, List<ItemStack> storage, boolean armor_color_enable, Color armor_color) {
        this.clan_name = clan_name;
        this.clan_name_colored = clan_name_colored;
        this.owner = owner;
        this.members = members;
        this.balance = balance;
        this.exp = exp;
        this.kills = kills;
        this.pvp = pvp;
        this.homes = homes;
        this.storage = storage;
        this.armor_color_enable = armor_color_enable;
        this.armor_color = armor_color;
        hashcode = Objects.hash(clan_name);
    }

    public String getClan_name() {
        return clan_name;
    }

    /**
     * With save, each member's glows entry is pointed at the new name. The clans row is matched by
     * the old this.clan_name, which is why the field is assigned only after the database update.
     */
    public void setClan_name(String clan_name, boolean save) {
        if (save) {
            for (User user : members.values()) {
                ClanManager.glows.put(user.getPlayer_name(), clan_name);
            }
            DBManager.setDataForType(TableType.CLANS, "clan_name", clan_name, "clan_name", this.clan_name);
        }
        this.clan_name = clan_name;
    }

    public String getClan_name_colored() {
        return clan_name_colored;
    }

    /**
     * These single-column setters share one pattern: update the clans row whose clan_name equals
     * the current field, then assign the field.
     */
    public void setClan_name_colored(String clan_name_colored, boolean save) {
        if (save) {
            DBManager.setDataForType(TableType.CLANS, "clan_name_colored", clan_name_colored, "clan_name", clan_name);
        }
        this.clan_name_colored = clan_name_colored;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner, boolean save) {
        if (save) {
            DBManager.setDataForType(TableType.CLANS, "owner", owner, "clan_name", clan_name);
        }
        this.owner = owner;
    }

    public Map<String, User> getMembers() {
        return members;
    }

    /**
     * With save, an empty map means dropping all members: the current members' glow entries are
     * removed and every users row for this clan is deleted. Otherwise only keys missing from the
     * current map are handled. A player already in some clan has the clan_name in their users row
     * rewritten; anyone else gets a new row through User.create. A glow entry is also added when
     * armor color is enabled. Example: old {a}, new {a, b} with b in no clan, so only b.create()
     * runs.
     */
    public void setMembers(Map<String, User> members, boolean save) {
        if (save) {
            if (members.size() < 1) {
                for (User user : this.members.values()) {
                    if (ClanManager.glows.containsKey(user.getPlayer_name())) {
                        ClanManager.glows.remove(user.getPlayer_name());
                    }
                }
                DBManager.removeDataForType(TableType.USERS, "clan_name", clan_name);
            } else {
                for (Map.Entry<String, User> entry : members.entrySet()) {
                    if (!this.members.containsKey(entry.getKey())) {
                        // getClanPlayer searches the in-memory member maps, which still hold the
                        // old members because this.members is replaced only at the end.
                        if (ClanManager.getClanPlayer(entry.getKey()) != null) {
                            DBManager.setDataForType(TableType.USERS, "clan_name", clan_name, "player_name", entry.getValue().getPlayer_name());
                        } else {
                            entry.getValue().create();
                        }
                        if (armor_color_enable) {
                            ClanManager.glows.put(entry.getValue().getPlayer_name(), clan_name);
                        }
                    }
                }
            }
        }
        this.members = members;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance, boolean save) {
        if (save) {
            // Numbers are stored as text through String.valueOf and parsed back with
            // Long.parseLong and Integer.parseInt in ClanManager.load.
            DBManager.setDataForType(TableType.CLANS, "balance", String.valueOf(balance), "clan_name", clan_name);
        }
        this.balance = balance;
    }

    public long getExp() {
        return exp;
    }

    public void setExp(long exp, boolean save) {
        if (save) {
            DBManager.setDataForType(TableType.CLANS, "exp", String.valueOf(exp), "clan_name", clan_name);
        }
        this.exp = exp;
    }

    public int getKills() {
        return kills;
    }

    public void setKills(int kills, boolean save) {
        if (save) {
            DBManager.setDataForType(TableType.CLANS, "kills", String.valueOf(kills), "clan_name", clan_name);
        }
        this.kills = kills;
    }

    public boolean isPvp() {
        return pvp;
    }

    public void setPvp(boolean pvp, boolean save) {
        if (save) {
            // Booleans are stored as "1" or "0"; load treats any value other than "0" as true.
            String result = pvp ? "1" : "0";
            DBManager.setDataForType(TableType.CLANS, "pvp", result, "clan_name", clan_name);
        }
        this.pvp = pvp;
    }

    public Map<String, Home> getHomes() {
        return homes;
    }

    public void setHomes(Map<String, Home> homes, boolean save) {
        if (save) {
            // Utils.parseHome turns the map into a string here, and its string overload turns it
            // back into a map in ClanManager.load.
            String ser = Utils.parseHome(homes);
            DBManager.setDataForType(TableType.CLANS, "homes", ser, "clan_name", clan_name);
        }
        this.homes = homes;
    }

    public List<ItemStack> getStorage() {
        return storage;
    }

    public void setStorage(List<ItemStack> storage, boolean save) {
        // The field is assigned at once, while serialization and the database write run on an
        // asynchronous task, so the caller does not wait. The lambda reads clan_name when the task
        // runs.
        this.storage = storage;
        if (save) {
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                String ser = Utils.parseStorage(storage);
                DBManager.setDataForType(TableType.CLANS, "storage", ser, "clan_name", clan_name);
            });
        }
    }

    public boolean isArmor_color_enable() {
        return armor_color_enable;
    }

    /**
     * Glow entries change whether or not save is set: enabling maps every member to this clan's
     * name, and disabling removes their entries.
     */
    public void setArmor_color_enable(boolean armor_color_enable, boolean save) {
        if (armor_color_enable) {
            for (User user : members.values()) {
                ClanManager.glows.put(user.getPlayer_name(), clan_name);
            }
        } else {
            for (User user : members.values()) {
                if (ClanManager.glows.containsKey(user.getPlayer_name())) {
                    ClanManager.glows.remove(user.getPlayer_name());
                }
            }
        }
        if (save) {
            String res = armor_color_enable ? "1" : "0";
            DBManager.setDataForType(TableType.CLANS, "armor_color_enable", res, "clan_name", clan_name);
        }
        this.armor_color_enable = armor_color_enable;
    }

    public Color getArmor_color() {
        return armor_color;
    }

    public void setArmor_color(Color armor_color, boolean save) {
        if (save) {
            // Stored as the integer from asRGB, which load reads back with Color.fromRGB;
            // armor_color must be non-null when save is true.
            String res = String.valueOf(armor_color.asRGB());
            DBManager.setDataForType(TableType.CLANS, "armor_color", res, "clan_name", clan_name);
        }
        this.armor_color = armor_color;
    }

    @Override
    public int hashCode() {
        return hashcode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Clan clan = (Clan) o;
        // Two clans are equal when their names match ignoring case, regardless of any other field.
        return clan_name.equalsIgnoreCase(clan.getClan_name());
    }

    /**
     * All values are serialized before the insert and bound as strings, numbers included. If the
     * insert throws SQLException, the error is only logged. Members are then still created and the
     * clan is still put into ClanManager.clans, keyed by clan_name exactly as stored.
     */
    public void create() {
        String pvp = this.pvp ? "1" : "0";
        String homes = Utils.parseHome(this.homes);
        String storage = Utils.parseStorage(this.storage);
        String armor_color_enable = this.armor_color_enable ? "1" : "0";
        String armor_color = String.valueOf(this.armor_color.asRGB());
        try {
            String sql = "INSERT INTO clans (clan_name, clan_name_colored, owner, balance, exp, kills, pvp, homes, storage, armor_color_enable, armor_color) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
            PreparedStatement stat = DBManager.conn.prepareStatement(sql);
            stat.setString(1, clan_name);
            stat.setString(2, clan_name_colored);
            stat.setString(3, owner);
            stat.setString(4, String.valueOf(balance));
            stat.setString(5, String.valueOf(exp));
            stat.setString(6, String.valueOf(kills));
            stat.setString(7, pvp);
            stat.setString(8, homes);
            stat.setString(9, storage);
            stat.setString(10, armor_color_enable);
            stat.setString(11, armor_color);
            stat.executeUpdate();
            stat.close();
        } catch (SQLException e) {
            e.printStackTrace();
            Bukkit.getLogger().severe("Ошибка работы базы данных Clan create clan");
        }
        // Members whose glow should show are registered in glows before their own users row is
        // created.
        for (User user : members.values()) {
            if (this.armor_color_enable) {
                ClanManager.glows.put(user.getPlayer_name(), clan_name);
            }
            user.create();
        }
        ClanManager.clans.put(clan_name, this);
    }

    /**
     * Glow entries are cleared first, then both the clans row and every users row with this
     * clan_name are deleted, and finally the map entry is removed under the same key.
     */
    public void remove() {
        for (User member : members.values()) {
            if (ClanManager.glows.containsKey(member.getPlayer_name())) {
                ClanManager.glows.remove(member.getPlayer_name());
            }
        }
        DBManager.removeDataForType(TableType.CLANS, "clan_name", clan_name);
        DBManager.removeDataForType(TableType.USERS, "clan_name", clan_name);
        ClanManager.clans.remove(clan_name);
    }

}

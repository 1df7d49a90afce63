/*
 * Holds one clan member's record (name, clan, permissions, chat prefix and optional personal
 * armour colour), mirrored in the users table. Each setter takes a save flag. When it is true, the
 * setter first writes that one column through DBManager.setDataForType, matching the row by the
 * current player_name, and then updates the field. create inserts a full row and remove deletes
 * it, both keyed by player_name.
 */
package drasano.api;

import drasano.db.DBManager;
import drasano.enums.PermissionType;
import drasano.enums.TableType;
import drasano.utils.Utils;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Color;

public class User {
    private String player_name;
    private String clan_name;
    private List<PermissionType> permissions;
    private String prefix;
    private boolean armor_color_enable;
    private Color armor_color;
    /**
     * Hash of player_name taken once in the constructor; hashCode returns this stored value.
     */
    private int hashcode;

    public User(String player_name, String clan_name, List<PermissionType> permissions, String prefix, boolean armor_color_enable, Color armor_color) {
        this.player_name = player_name;
        this.clan_name = clan_name;
        this.permissions = permissions;
        this.prefix = prefix;
        this.armor_color_enable = armor_color_enable;
        this.armor_color = armor_color;
        this.hashcode = Objects.hash(this.player_name);
    }

    public String getPlayer_name() {
        return player_name;
    }

    public void setPlayer_name(String player_name, boolean save) {
        // The WHERE value is this.player_name, read before the assignment below, so the row is
        // found by the old name and renamed. Swapping the two lines would look the row up by the
        // new name.
        if (save) DBManager.setDataForType(TableType.USERS, "player_name", player_name, "player_name", this.player_name);
        this.player_name = player_name;
    }

    public String getClan_name() {
        return clan_name;
    }

    public void setClan_name(String clan_name, boolean save) {
        if (save) DBManager.setDataForType(TableType.USERS, "clan_name", clan_name, "player_name", this.player_name);
        this.clan_name = clan_name;
    }

    public List<PermissionType> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<PermissionType> permissions, boolean save) {
        if (save) {
            String ser = Utils.parsePermissions(permissions);
            DBManager.setDataForType(TableType.USERS, "permissions", ser, "player_name", this.player_name);
        }
        this.permissions = permissions;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix, boolean save) {
        if (save) DBManager.setDataForType(TableType.USERS, "prefix", prefix, "player_name", this.player_name);
        this.prefix = prefix;
    }

    public boolean isArmor_color_enable() {
        return armor_color_enable;
    }

    public void setArmor_color_enable(boolean armor_color_enable, boolean save) {
        // The flag is stored as the string "1" or "0".
        if (save) DBManager.setDataForType(TableType.USERS, "armor_color_enable", armor_color_enable ? "1" : "0", "player_name", this.player_name);
        this.armor_color_enable = armor_color_enable;
    }

    public Color getArmor_color() {
        return armor_color;
    }

    public void setArmor_color(Color armor_color, boolean save) {
        // Stored as the decimal RGB integer, so pure red 0xFF0000 becomes "16711680". A null
        // colour fails here, before the field changes.
        if (save) DBManager.setDataForType(TableType.USERS, "armor_color", String.valueOf(armor_color.asRGB()), "player_name", this.player_name);
        this.armor_color = armor_color;
    }

    @Override
    public int hashCode() {
        return hashcode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        User user = (User) o;
        // Names compare ignoring case, so "Steve" and "steve" are equal users.
        return this.player_name.equalsIgnoreCase(user.getPlayer_name());
    }
    public void create() {
        // If a member record already exists under this name, its row is deleted first, so the
        // insert starts with no row for this name.
        if (ClanManager.getClanPlayer(this.player_name) != null) this.remove();
        String permissions = Utils.parsePermissions(this.permissions);
        try {
            String sql = "INSERT INTO users (player_name, clan_name, permissions, prefix, armor_color_enable, armor_color) VALUES (?, ?, ?, ?, ?, ?);";
            PreparedStatement stat = DBManager.conn.prepareStatement(sql);
            stat.setString(1, this.player_name);
            stat.setString(2, this.clan_name);
            stat.setString(3, permissions);
            stat.setString(4, this.prefix);
            // Columns 5 and 6 use the same encodings as setArmor_color_enable and setArmor_color.
            stat.setString(5, this.armor_color_enable ? "1" : "0");
            stat.setString(6, String.valueOf(this.armor_color.asRGB()));
            stat.executeUpdate();
            stat.close();
        } catch (SQLException e) {
            e.printStackTrace();
            Bukkit.getLogger().severe("Ошибка работы базы данных User create");
        }
    }
    public void remove() {
        DBManager.removeDataForType(TableType.USERS, "player_name", this.player_name);
    }
}

/*
 * Keeps one shared SQLite connection to clans.db in the plugin data folder. It also offers static
 * helpers that read, update or delete rows of the clans or users table by matching one column.
 * connect must run before any helper, since each helper uses the static conn, and disconnect ends
 * that shared use. Each helper picks the table from TableType, places the given column names into
 * the SQL text and binds only the values. On SQLException each prints the trace and logs a severe
 * message; those that return a value then return false, null or an empty list.
 */
package drasano.db;

import drasano.Clans;
import drasano.enums.TableType;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;

public class DBManager {

    /**
     * Null until connect succeeds; a failed connect leaves it unchanged.
     */
    public static Connection conn;

    public static void connect(){
        try {
            String url = Clans.getInstance().getDataFolder()+ File.separator+"clans.db";
            // The SQLite driver creates clans.db when the file does not exist yet.
            conn = DriverManager.getConnection("jdbc:sqlite:"+url);
            Bukkit.getLogger().info("База данных успешно подключена");
        } catch (SQLException e) {
            Bukkit.getLogger().severe("Не удалось подключиться к базе данных из-за непредвиденной ошибки");
            // Returning here skips table creation, which would need the connection.
            return;
        }
        try {
            Statement stat = conn.createStatement();
            // Every column, numeric ones included, is TEXT, so values are stored and compared as
            // strings; with no key or unique constraint, several rows may share a clan_name.
            stat.execute("CREATE TABLE IF NOT EXISTS clans (clan_name TEXT, clan_name_colored TEXT, owner TEXT, balance TEXT, exp TEXT, kills TEXT, pvp TEXT, homes TEXT, storage TEXT, armor_color_enable TEXT, armor_color TEXT);");
            stat.close();

            Statement stat1 = conn.createStatement();
            // Same all-TEXT layout; clan_name ties a player row to a clans row by value only.
            stat1.execute("CREATE TABLE IF NOT EXISTS users (player_name TEXT, clan_name TEXT, permissions TEXT, prefix TEXT, armor_color_enable TEXT, armor_color TEXT);");
            stat1.close();
        } catch (SQLException e) {
            Bukkit.getLogger().severe("Не удалось создать таблицу бд");
        }
    }

    public static void disconnect(){
        try {
            conn.close();
        } catch (SQLException e) {
            Bukkit.getLogger().severe("Ошибка закрытия соединения");
        }
    }

    /**
     * True when at least one row has check_data in column check_type; any TableType other than
     * CLANS reads users, and check_type must name an existing column since it is written into the
     * SQL.
     */
    public static boolean hasDataForType(final TableType table_type, final String check_type, final String check_data){
        try {
            String sql = "";
            if(table_type == TableType.CLANS){
                sql = "SELECT "+ check_type +" FROM clans WHERE "+ check_type +" = ?;";
            }else{
                sql = "SELECT "+ check_type +" FROM users WHERE "+ check_type +" = ?;";
            }
            PreparedStatement stat = conn.prepareStatement(sql);
            stat.setString(1, check_data);
            ResultSet set = stat.executeQuery();

            if(set.next()){
                // Closing the statement also closes its ResultSet.
                stat.close();
                return true;
            }

            stat.close();
            return false;
        } catch (SQLException e) {
            e.printStackTrace();
            Bukkit.getLogger().severe("Ошибка работы базы данных hasDataForType");
            return false;
        }
    }

    /**
     * Returns need_type from the first matching row, or null when no row matches, the stored value
     * is NULL, or the query fails; without ORDER BY, the first row is not fixed among duplicates.
     */
    @Nullable
    public static String getDataForType(final TableType table_type, final String need_type, final String check_type, final String check_data){
        try {
            String sql = "";
            if(table_type == TableType.CLANS){
                sql = "SELECT "+ need_type +" FROM clans WHERE "+ check_type +" = ?;";
            }else{
                sql = "SELECT "+ need_type +" FROM users WHERE "+ check_type +" = ?;";
            }
            PreparedStatement stat = conn.prepareStatement(sql);
            stat.setString(1, check_data);
            final ResultSet set = stat.executeQuery();
            if(set.next()){
                final String fin = set.getString(need_type);
                stat.close();
                return fin;
            }
            stat.close();
            return null;
        } catch (SQLException e) {
            e.printStackTrace();
            Bukkit.getLogger().severe("Ошибка работы базы данных getDataForType");
            return null;
        }
    }

    /**
     * Collects need_type from every matching row in result order; both no match and an error give
     * an empty list.
     */
    public static List<String> getAllDataForType(final TableType table_type, final String need_type, final String check_type, final String check_data){
        try {
            String sql = "";
            if(table_type == TableType.CLANS){
                sql = "SELECT "+ need_type +" FROM clans WHERE "+ check_type +" = ?;";
            }else{
                sql = "SELECT "+ need_type +" FROM users WHERE "+ check_type +" = ?;";
            }
            PreparedStatement stat = conn.prepareStatement(sql);
            stat.setString(1, check_data);
            final ResultSet set = stat.executeQuery();
            final ArrayList<String> list = new ArrayList<>();
            while(set.next()){
                list.add(set.getString(need_type));
            }
            stat.close();
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            Bukkit.getLogger().severe("Ошибка работы базы данных getAllDataForType");
            return new ArrayList<>();
        }
    }

    /**
     * Updates every row whose check_type equals check_data; when none matches, nothing is
     * inserted, so the row must already exist.
     */
    public static void setDataForType(final TableType table_type, final String need_type, final String need_data, final String check_type, final String check_data){
        try {
            String sql = "";
            if(table_type == TableType.CLANS){
                sql = "UPDATE clans SET "+ need_type +" = ? WHERE "+ check_type +" = ?;";
            }else{
                sql = "UPDATE users SET "+ need_type +" = ? WHERE "+ check_type +" = ?;";
            }
            PreparedStatement stat = conn.prepareStatement(sql);
            stat.setString(1, need_data);
            stat.setString(2, check_data);
            stat.executeUpdate();
            stat.close();
        } catch (SQLException e) {
            e.printStackTrace();
            Bukkit.getLogger().severe("Ошибка работы базы данных setDataForType");
        }
    }

    /**
     * Deletes every row whose check_type equals check_data, not just the first.
     */
    public static void removeDataForType(final TableType table_type, final String check_type, final String check_data){
        try {
            String sql = "";
            if(table_type == TableType.CLANS){
                sql = "DELETE FROM clans WHERE "+ check_type +" = ?;";
            }else{
                sql = "DELETE FROM users WHERE "+ check_type +" = ?;";
            }
            PreparedStatement stat = conn.prepareStatement(sql);
            stat.setString(1, check_data);
            stat.executeUpdate();
            stat.close();
        } catch (SQLException e) {
            e.printStackTrace();
            Bukkit.getLogger().severe("Ошибка работы базы данных removeDataForType");
        }
    }

}

/*
 * Holds the player texts as public static fields that other code reads directly, and fills them in
 * load. load finds messages.yml in the plugin's data folder, copies the bundled default there when
 * the file is missing, parses it and then sets each public field by reflection, so adding a text
 * needs only a public field and a key of the same name. Until load has run, each list is the empty
 * list from its initializer and each JSON string is null.
 */
package drasano.configuration;

import drasano.Clans;
import drasano.utils.ColorUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Texts sent to players, read from messages.yml. Each list field is read from the key of the same
 * name (colour codes translated); the *_json fields hold chat component JSON and are read as they
 * are. A missing key gives an empty list, or null for JSON.
 */
public class Messages {

    /**
     * Each load assigns a new list to these fields rather than filling the old one, so code that
     * kept a reference to an earlier list keeps showing the old text after a reload.
     */
    public static List<String> admin_command_addexp_success = new ArrayList<>();
    public static List<String> admin_command_reload_success = new ArrayList<>();
    public static List<String> admin_command_setbalance_success = new ArrayList<>();
    public static List<String> admin_command_showbalance_success = new ArrayList<>();
    public static List<String> admin_command_takeexp_success = new ArrayList<>();
    public static List<String> admin_command_usage = new ArrayList<>();
    public static List<String> already_created_clan = new ArrayList<>();
    public static List<String> already_in_clan = new ArrayList<>();
    public static List<String> clan_accept_success = new ArrayList<>();
    public static List<String> clan_accept_success_all = new ArrayList<>();
    public static List<String> clan_cancel_success = new ArrayList<>();
    public static List<String> clan_create_success = new ArrayList<>();
    public static List<String> clan_delhome_success = new ArrayList<>();
    public static List<String> clan_deny_success = new ArrayList<>();
    public static List<String> clan_deny_success_inviter = new ArrayList<>();
    public static List<String> clan_disband_confirm = new ArrayList<>();
    public static List<String> clan_disband_confirm_no_success = new ArrayList<>();
    public static List<String> clan_disband_confirm_yes_success = new ArrayList<>();
    public static List<String> clan_glow_disable = new ArrayList<>();
    public static List<String> clan_glow_enable = new ArrayList<>();
    public static List<String> clan_home_list = new ArrayList<>();
    public static List<String> clan_home_success = new ArrayList<>();
    public static List<String> clan_invest_success = new ArrayList<>();
    public static List<String> clan_invite_success = new ArrayList<>();
    public static List<String> clan_invite_success_target = new ArrayList<>();
    public static List<String> clan_kick_success = new ArrayList<>();
    public static List<String> clan_kick_success_all = new ArrayList<>();
    public static List<String> clan_kick_success_target = new ArrayList<>();
    public static List<String> clan_leave_confirm = new ArrayList<>();
    public static List<String> clan_leave_confirm_no_success = new ArrayList<>();
    public static List<String> clan_leave_confirm_yes_success = new ArrayList<>();
    public static List<String> clan_leave_confirm_yes_success_all = new ArrayList<>();
    public static List<String> clan_money_success = new ArrayList<>();
    public static List<String> clan_not_found = new ArrayList<>();
    public static List<String> clan_prefix_success = new ArrayList<>();
    public static List<String> clan_pvp_success_disable = new ArrayList<>();
    public static List<String> clan_pvp_success_enable = new ArrayList<>();
    public static List<String> clan_rename_success = new ArrayList<>();
    public static List<String> clan_rename_success_all = new ArrayList<>();
    public static List<String> clan_sethome_success = new ArrayList<>();
    public static List<String> clan_top_success = new ArrayList<>();
    public static List<String> clan_usage = new ArrayList<>();
    public static List<String> clan_withdraw_success = new ArrayList<>();
    public static List<String> home_not_found = new ArrayList<>();
    public static List<String> level_up = new ArrayList<>();
    public static List<String> limit_balance_in_clan = new ArrayList<>();
    public static List<String> limit_homes_in_clan = new ArrayList<>();
    public static List<String> limit_players_in_clan = new ArrayList<>();
    public static List<String> menus_need_clan_level = new ArrayList<>();
    public static List<String> menus_no_perms = new ArrayList<>();
    public static List<String> menus_no_resources = new ArrayList<>();
    public static List<String> menus_storage_already_edit = new ArrayList<>();
    public static List<String> menus_success_buy = new ArrayList<>();
    public static List<String> no_clan_usage = new ArrayList<>();
    public static List<String> no_homes_in_clan = new ArrayList<>();
    public static List<String> no_in_clan = new ArrayList<>();
    public static List<String> no_money = new ArrayList<>();
    public static List<String> no_money_in_bank = new ArrayList<>();
    public static List<String> no_perms = new ArrayList<>();
    public static List<String> no_send_invites = new ArrayList<>();
    public static List<String> not_access = new ArrayList<>();
    public static List<String> not_do_yourself = new ArrayList<>();
    public static List<String> not_has_invite = new ArrayList<>();
    public static List<String> not_valid_clan_name = new ArrayList<>();
    public static List<String> not_valid_length_clan_name = new ArrayList<>();
    public static List<String> not_valid_text = new ArrayList<>();
    public static List<String> number_format_error = new ArrayList<>();
    public static List<String> only_for_players = new ArrayList<>();
    public static List<String> player_already_in_clan = new ArrayList<>();
    public static List<String> player_not_found = new ArrayList<>();

    /**
     * These are the only String-typed fields; load tells the two kinds apart solely by field type,
     * so a new JSON text must be declared as String and a new multi-line text as List<String>.
     */
    public static String clan_disband_confirm_json;
    public static String clan_invite_success_json;
    public static String clan_invite_success_target_json;
    public static String clan_leave_confirm_json;

    public static void load() {
        File file = new File(Clans.getInstance().getDataFolder() + File.separator + "messages.yml");
        if (!file.exists()) {
            // Passing false never overwrites, and this branch runs only when the file is absent,
            // so edits to an existing messages.yml are kept across loads.
            Clans.getInstance().saveResource("messages.yml", false);
        }
        // Bukkit's loader logs an unreadable or malformed file and still returns a configuration;
        // with nothing parsed, every list comes out empty and every JSON field null, and no
        // exception reaches the caller.
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        // getFields returns only public members, so a field of any other visibility here is never
        // loaded; set(null, ...) on each one needs it to be static and not final.
        for (Field field : Messages.class.getFields()) {
            try {
                if (field.getType() == String.class) {
                    field.set(null, cfg.getString(field.getName()));
                } else {
                    // Every field that is not a String is treated as a list of lines, so a public
                    // field of some other type would make set throw IllegalArgumentException
                    // instead of loading.
                    List<String> lines = new ArrayList<>();
                    // Bukkit's getStringList gives an empty list when the key holds a plain string
                    // instead of a YAML list, so such a text sends nothing; each line is
                    // translated on its own, e.g. "&cНедостаточно денег" becomes "§cНедостаточно
                    // денег".
                    for (String line : cfg.getStringList(field.getName())) {
                        lines.add(ColorUtils.toColor(line));
                    }
                    field.set(null, lines);
                }
            } catch (IllegalAccessException e) {
                // Reached when a public field is final or otherwise not writable; rethrowing
                // unchecked stops load at that field, and the fields not yet reached keep their
                // previous values.
                throw new IllegalStateException(e);
            }
        }
    }

}

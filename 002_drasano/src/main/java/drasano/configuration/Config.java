/*
 * Reads config.yml from the plugin's data folder into public static fields that the rest of the
 * plugin reads directly. The bundled default file is copied out only when no file exists yet.
 * load() must run before any field is read. Each call empties the lists and maps before refilling
 * them, so a reload replaces earlier values instead of adding to them. Text is colour-translated
 * through ColorUtils, the character whitelists are lowercased, and semicolon-separated strings are
 * split into RGB colours and material/experience pairs.
 */
package drasano.configuration;

import drasano.Clans;
import drasano.enums.ColorType;
import drasano.enums.PermissionType;
import drasano.objects.Level;
import drasano.objects.SoundData;
import drasano.utils.ColorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config {
    
    /**
     * Filled from the default_perms list. Each entry is uppercased before it is parsed, so the
     * case written in the file does not change the lookup.
     */
    public static List<PermissionType> default_perms = new ArrayList<PermissionType>();
    
    public static String money_placeholder;
    public static List<String> take_money_commands = new ArrayList<String>();
    
    public static String placeholders_no_clan;
    
    public static int clan_create_price;
    public static String clan_name_allowed_chars;
    public static int clan_name_min_length;
    public static int clan_name_max_length;
    
    /**
     * Assigned only when default_armor_color is present. Otherwise it keeps its previous value,
     * which is null before the first successful load.
     */
    public static org.bukkit.Color default_armor_color;
    public static boolean default_pvp_enable;
    public static long start_clan_balance;
    public static long start_clan_exp;
    public static int armor_color_change_level;
    public static String default_member_prefix;
    public static String default_owner_prefix;
    public static String player_name_allowed_chars;
    public static String prefix_allowed_chars;
    
    public static SoundData sounds_level_up;
    public static SoundData sounds_no_money;
    
    /**
     * Experience per material, built from "MATERIAL;amount" entries. upgrades_place below uses the
     * same format.
     */
    public static Map<Material, Long> upgrades_break = new HashMap<Material, Long>();
    public static Map<Material, Long> upgrades_place = new HashMap<Material, Long>();
    public static long upgrades_kill_mob;
    public static long upgrades_kill_player;
    
    /**
     * Keyed by the experience a level requires, not by its level number. For example, a level
     * needing 1000 exp is found with levels.get(1000L), and two levels with equal exp leave only
     * the one read last.
     */
    public static Map<Long, Level> levels = new HashMap<Long, Level>();
    
    public static void load(){
        File file = new File(Clans.getInstance().getDataFolder() + File.separator + "config.yml");
        // saveResource is called with replace set to false, and only when the file is missing, so
        // an edited config.yml is never overwritten.
        if (!file.exists()){
            Clans.getInstance().saveResource("config.yml", false);
        }
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        
        // Cleared first so that a reload does not keep permissions that were removed from the
        // file.
        default_perms.clear();
        for(String entry : cfg.getStringList("default_perms")){
            if(entry != null){
                default_perms.add(PermissionType.parsePermission(entry.toUpperCase()));
            }
        }
        
        money_placeholder = cfg.getString("money_placeholder");
        
        take_money_commands.clear();
        for(String entry : cfg.getStringList("take_money_commands")){
            take_money_commands.add(entry);
        }
        
        placeholders_no_clan = ColorUtils.toColor(cfg.getString("placeholders.no_clan"));
        
        clan_create_price = cfg.getInt("clan.create_price");
        // The key must be present: getString returns null for a missing key, and toLowerCase would
        // then throw and stop the rest of load. The two whitelists below follow the same rule.
        clan_name_allowed_chars = cfg.getString("clan.name_allowed_chars").toLowerCase();
        clan_name_min_length = cfg.getInt("clan.name_min_length");
        clan_name_max_length = cfg.getInt("clan.name_max_length");
        
        if(cfg.contains("default_armor_color")){
            // Expects "R;G;B", for example "255;0;0", which becomes Color.fromRGB(255, 0, 0). Each
            // part must parse as an integer in 0–255, or the parse or fromRGB throws.
            String[] arr = cfg.getString("default_armor_color").split(";");
            default_armor_color = Color.fromRGB(Integer.parseInt(arr[0]),
                    Integer.parseInt(arr[1]), Integer.parseInt(arr[2]));
        }
        default_pvp_enable = cfg.getBoolean("default_pvp_enable");
        // Read with getInt and widened into the long field. start_clan_exp below is read the same
        // way.
        start_clan_balance = cfg.getInt("start_clan_balance");
        start_clan_exp = cfg.getInt("start_clan_exp");
        
        armor_color_change_level = cfg.getInt("armor_color_change_level");
        default_member_prefix = ColorUtils.toColor(cfg.getString("default_member_prefix"));
        default_owner_prefix = ColorUtils.toColor(cfg.getString("default_owner_prefix"));
        
        player_name_allowed_chars = cfg.getString("player_name_allowed_chars").toLowerCase();
        prefix_allowed_chars = cfg.getString("prefix_allowed_chars").toLowerCase();
        
        // The sound name is uppercased and resolved with Sound.valueOf, which throws for an
        // unknown name. Volume and pitch are read as doubles and converted to float through their
        // string form, so 0.5 becomes "0.5" and then 0.5f.
        sounds_level_up = new SoundData(Sound.valueOf(cfg.getString("sounds.level_up.sound").toUpperCase()),
                Float.parseFloat(String.valueOf(cfg.getDouble("sounds.level_up.volume"))),
                Float.parseFloat(String.valueOf(cfg.getDouble("sounds.level_up.pitch"))));
        sounds_no_money = new SoundData(Sound.valueOf(cfg.getString("sounds.no_money.sound").toUpperCase()),
                Float.parseFloat(String.valueOf(cfg.getDouble("sounds.no_money.volume"))),
                Float.parseFloat(String.valueOf(cfg.getDouble("sounds.no_money.pitch"))));
        
        upgrades_break.clear();
        for(String entry : cfg.getStringList("upgrades.break")){
            // Null entries are skipped.
            if(entry == null) continue;
            // "STONE;5" splits into material STONE and 5 exp. An unknown material name skips the
            // entry without an error. A missing or non-numeric amount throws.
            String[] arr = entry.split(";");
            Material material = Material.getMaterial(arr[0].toUpperCase());
            if(material != null){
                long exp = Long.parseLong(arr[1]);
                upgrades_break.put(material, exp);
            }
        }
        upgrades_place.clear();
        for(String entry : cfg.getStringList("upgrades.place")){
            if(entry == null) continue;
            String[] arr = entry.split(";");
            Material material = Material.getMaterial(arr[0].toUpperCase());
            if(material != null){
                long exp = Long.parseLong(arr[1]);
                upgrades_place.put(material, exp);
            }
        }

        upgrades_kill_mob = cfg.getLong("upgrades.kill_mob");
        upgrades_kill_player = cfg.getLong("upgrades.kill_player");
        
        levels.clear();
        // Reads only the direct keys under levels, and each key must be an integer string such as
        // "3". The section itself must exist, or getConfigurationSection returns null.
        for(String entry : cfg.getConfigurationSection("levels").getKeys(false)){
            if(entry != null){
                int level = Integer.parseInt(entry);
                long exp = cfg.getLong("levels." + entry + ".exp");
                int max_members = cfg.getInt("levels." + entry + ".max_members");
                long max_bank = cfg.getLong("levels." + entry + ".max_bank");
                int max_homes = cfg.getInt("levels." + entry + ".max_homes");
                List<ColorType> colors = new ArrayList<ColorType>();
                // Colour names are added in file order. Null entries are skipped.
                for(String colorName : cfg.getStringList("levels." + entry + ".colors")){
                    if(colorName == null) continue;
                    ColorType type = ColorType.parseColorType(colorName);
                    colors.add(type);
                }
                int max_storage = cfg.getInt("levels." + entry + ".max_storage");
                int max_chars = cfg.getInt("levels." + entry + ".max_chars");
                int buy_price = cfg.getInt("levels." + entry + ".buy_price");
                List<String> rewards = new ArrayList<String>();
                for(String reward : cfg.getStringList("levels." + entry + ".rewards")){
                    if(reward != null){
                        // Each reward line is stored after colour translation.
                        rewards.add(ColorUtils.toColor(reward));
                    }
                }
                
                levels.put(exp, new Level(level, exp, max_members, max_bank, max_homes, colors, max_storage, max_chars, buy_price, rewards));
            }
        }
    }
}

/*
 * Loads menu_buy.yml, the layout of a two-button menu: its title, its size, a buy item and a
 * cancel item (each with a material, amount and slot), and a map of decorative items by slot. The
 * values live in static fields and are read through the getters once load() has run. The decor map
 * is rebuilt on every load. A buy or cancel section that is removed from the file leaves its item
 * from the previous load in place.
 */
package drasano.configuration;

import drasano.Clans;
import drasano.objects.MenuItem;
import drasano.utils.ColorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MenuBuy {
    
    private static String name;
    private static int size;
    
    /**
     * Null until a load finds the matching section. cancelItem follows the same rule.
     */
    private static MenuItem buyItem;
    private static MenuItem cancelItem;

    /**
     * Inventory slot mapped to the decorative item shown there.
     */
    private static final Map<Integer, ItemStack> decor = new HashMap<Integer, ItemStack>();
    
    public static void load(){
        File file = new File(Clans.getInstance().getDataFolder() + File.separator + "menu_buy.yml");
        if (!file.exists()) {
            Clans.getInstance().saveResource("menu_buy.yml", false);
        }
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        
        // Defaults apply when keys are missing: the title "Default Menu Name" and a size of 27.
        name = ColorUtils.toColor(cfg.getString("name", "Default Menu Name"));
        size = cfg.getInt("size", 27);
        
        loadMenuItem(cfg, "buy_item");
        loadMenuItem(cfg, "cancel_item");
        
        loadDecorItems(cfg);
    }
    
    private static void loadMenuItem(FileConfiguration cfg, String path) {
        if (cfg.contains(path)) {
            String itemName = ColorUtils.toColor(cfg.getString(path + ".name", ""));
            List<String> lore = new ArrayList<>();
            for (String line : cfg.getStringList(path + ".lore")) {
                lore.add(ColorUtils.toColor(line));
            }
            // Uses STONE when the material key is absent. An unrecognised name makes getMaterial
            // return null, and that null is passed on to MenuItem.
            org.bukkit.Material material = org.bukkit.Material.getMaterial(
                cfg.getString(path + ".material", "STONE").toUpperCase()
            );
            int slot = cfg.getInt(path + ".slot", 0);
            int amount = cfg.getInt(path + ".amount", 1);
            MenuItem menuItem = new MenuItem(itemName, lore, material, amount, slot);
            // The path chooses which field receives the item. A path other than these two builds
            // an item and discards it.
            if (path.equals("buy_item")) {
                buyItem = menuItem;
            } else if (path.equals("cancel_item")) {
                cancelItem = menuItem;
            }
        }
    }
    
    private static void loadDecorItems(FileConfiguration cfg) {
        decor.clear();
        if (cfg.contains("decor")) {
            // Each key under decor describes one item that is placed in every slot listed under
            // its slots key.
            for (String key : cfg.getConfigurationSection("decor").getKeys(false)) {
                org.bukkit.Material material = org.bukkit.Material.getMaterial(
                    cfg.getString("decor." + key + ".material", "STONE").toUpperCase()
                );
                int amount = cfg.getInt("decor." + key + ".amount", 1);
                ItemStack item = new ItemStack(material, amount);
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(ColorUtils.toColor(cfg.getString("decor." + key + ".name", "")));
                    List<String> lore = new ArrayList<>();
                    for (String line : cfg.getStringList("decor." + key + ".lore")) {
                        lore.add(ColorUtils.toColor(line));
                    }
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                }
                for (int slot : cfg.getIntegerList("decor." + key + ".slots")) {
                    // Cloned for each slot so that no two slots share one ItemStack. For example,
                    // slots [0, 8] store two separate copies, and a slot named by a later key
                    // overwrites an earlier one.
                    decor.put(slot, item.clone());
                }
            }
        }
    }

    public static String getName() {
        return name;
    }

    public static int getSize() {
        return size;
    }

    public static MenuItem getBuyItem() {
        return buyItem;
    }

    public static MenuItem getCancelItem() {
        return cancelItem;
    }

    /**
     * Returns the live map, which the next load clears and refills.
     */
    public static Map<Integer, ItemStack> getDecor() {
        return decor;
    }
}

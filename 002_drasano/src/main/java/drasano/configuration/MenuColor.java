/*
 * Loads menu_color.yml, the layout of a colour-choice menu. It reads a title and size, select and
 * unselect name/lore templates, a custom-colours item whose material is fixed, a map from slot to
 * RGB colour, a back button built as a finished ItemStack with its slot, an enable item and
 * decorative items. Each helper that load() calls writes its own fields, so their order does not
 * change the result. The colour map and decor map are emptied on every load. The single items keep
 * their previous values when their section is removed from the file.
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

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MenuColor {
    
    private static String name;
    private static int size;
    
    /**
     * Only name and lore are filled; material, amount and slot are null, 0 and 0. unselectItem is
     * built the same way.
     */
    private static MenuItem selectItem;
    private static MenuItem unselectItem;
    private static MenuItem customColors;
    /**
     * Slot mapped to the RGB colour offered there, with one entry per key under items.
     */
    private static final Map<Integer, org.bukkit.Color> items = new HashMap<Integer, org.bukkit.Color>();
    /**
     * A finished item with its name, lore and hidden flags; backItemSlot holds its slot.
     */
    private static ItemStack backItem;
    private static int backItemSlot;
    private static MenuItem enableItem;


    private static final Map<Integer, ItemStack> decor = new HashMap<Integer, ItemStack>();
    
    public static void load(){
        File file = new File(Clans.getInstance().getDataFolder() + File.separator + "menu_color.yml");
        if (!file.exists()) {
            Clans.getInstance().saveResource("menu_color.yml", false);
        }
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        
        name = ColorUtils.toColor(cfg.getString("name", "Default Menu Name"));
        size = cfg.getInt("size", 27);
        
        loadMenuItem(cfg, "select_item");
        loadMenuItem(cfg, "unselect_item");
        loadCustomColors(cfg);
        loadItems(cfg);
        loadBackItem(cfg);
        loadEnableItem(cfg);
        loadDecorItems(cfg);
    }
    
    private static void loadMenuItem(FileConfiguration cfg, String path) {
        if (cfg.contains(path)) {
            String itemName = ColorUtils.toColor(cfg.getString(path + ".name", ""));
            List<String> lore = new ArrayList<>();
            for (String line : cfg.getStringList(path + ".lore")) {
                lore.add(ColorUtils.toColor(line));
            }
            // The material is null and the amount and slot are 0, so only the name and lore from
            // this template carry information.
            MenuItem menuItem = new MenuItem(itemName, lore, null, 0, 0);
            if (path.equals("select_item")) {
                selectItem = menuItem;
            } else if (path.equals("unselect_item")) {
                unselectItem = menuItem;
            }
        }
    }
    
    private static void loadCustomColors(FileConfiguration cfg) {
        if (cfg.contains("custom_colors")) {
            String itemName = ColorUtils.toColor(cfg.getString("custom_colors.name", ""));
            List<String> lore = new ArrayList<>();
            for (String line : cfg.getStringList("custom_colors.lore")) {
                lore.add(ColorUtils.toColor(line));
            }
            int amount = cfg.getInt("custom_colors.amount", 1);
            int slot = cfg.getInt("custom_colors.slot", 0);
            // The material is fixed to WITHER_SKELETON_SKULL whatever the file says, while the
            // amount and slot come from the config.
            customColors = new MenuItem(itemName, lore, Material.WITHER_SKELETON_SKULL, amount, slot);
        }
    }

    private static void loadItems(FileConfiguration cfg) {
        items.clear();
        if (cfg.contains("items")) {
            for (String key : cfg.getConfigurationSection("items").getKeys(false)) {
                // A missing colour defaults to "0;0;0", which is black. "255;128;0" becomes
                // fromRGB(255, 128, 0), and each part must be an integer in 0–255 or the parse or
                // fromRGB throws.
                String[] colorValues = cfg.getString("items." + key + ".color", "0;0;0").split(";");
                org.bukkit.Color color = org.bukkit.Color.fromRGB(
                    Integer.parseInt(colorValues[0]),
                    Integer.parseInt(colorValues[1]),
                    Integer.parseInt(colorValues[2])
                );
                // There is no explicit default here, so a missing slot reads as 0. Entries that
                // share a slot overwrite one another, and the one read last stays.
                int slot = cfg.getInt("items." + key + ".slot");
                items.put(slot, color);
            }
        }
    }

    private static void loadBackItem(FileConfiguration cfg) {
        if (cfg.contains("back_item")) {
            // Uses STONE when the material key is absent. An unknown name gives a null material to
            // the ItemStack.
            org.bukkit.Material material = org.bukkit.Material.getMaterial(cfg.getString("back_item.material", "STONE").toUpperCase());
            int amount = cfg.getInt("back_item.amount", 1);
            ItemStack item = new ItemStack(material, amount);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ColorUtils.toColor(cfg.getString("back_item.name", "")));
                List<String> lore = new ArrayList<>();
                for (String line : cfg.getStringList("back_item.lore")) {
                    lore.add(ColorUtils.toColor(line));
                }
                meta.setLore(lore);
                // Hides the attribute, dye and potion lines from the item's tooltip.
                meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_DYE, ItemFlag.HIDE_POTION_EFFECTS);
                item.setItemMeta(meta);
            }
            backItem = item;
            backItemSlot = cfg.getInt("back_item.slot", 0);
        }
    }

    private static void loadEnableItem(FileConfiguration cfg) {
        if (cfg.contains("enable_item")) {
            String itemName = ColorUtils.toColor(cfg.getString("enable_item.name", ""));
            List<String> lore = new ArrayList<>();
            for (String line : cfg.getStringList("enable_item.lore")) {
                lore.add(ColorUtils.toColor(line));
            }
            int amount = cfg.getInt("enable_item.amount", 1);
            int slot = cfg.getInt("enable_item.slot", 0);
            // Carries a name, lore, amount and slot but no material.
            enableItem = new MenuItem(itemName, lore, null, amount, slot);
        }
    }

    private static void loadDecorItems(FileConfiguration cfg) {
        decor.clear();
        if (cfg.contains("decor")) {
            for (String key : cfg.getConfigurationSection("decor").getKeys(false)) {
                Material material = Material.getMaterial(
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
                    // Cloned for each listed slot, so every slot holds its own ItemStack. A later
                    // key that names the same slot replaces the earlier item.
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

    public static MenuItem getSelectItem() {
        return selectItem;
    }

    public static MenuItem getUnselectItem() {
        return unselectItem;
    }

    public static MenuItem getCustomColors() {
        return customColors;
    }

    /**
     * Returns the live map, which the next load empties and refills.
     */
    public static Map<Integer, org.bukkit.Color> getItems() {
        return items;
    }

    public static ItemStack getBackItem() {
        return backItem;
    }

    public static int getBackItemSlot() {
        return backItemSlot;
    }

    public static MenuItem getEnableItem() {
        return enableItem;
    }


    public static Map<Integer, ItemStack> getDecor() {
        return decor;
    }
}

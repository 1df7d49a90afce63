/*
 * Loads menu_main.yml into static fields for a main menu: a title, a size, seven MenuItem buttons
 * and decor stacks keyed by slot. Six buttons go through loadMenuItem, which reads the section
 * named by its path and stores the result in a field chosen by a switch on that path. The armor
 * button has its own loader, which passes no material. The decor map is final and cleared before
 * refilling, so a reference from getDecor stays valid across loads.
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

public class MenuMain {

    private static String name;
    private static int size;

    private static MenuItem infoItem;

    private static MenuItem storageItem;

    private static MenuItem topItem;

    private static MenuItem upgradeItem;

    private static MenuItem membersItem;

    private static MenuItem armorItem;

    private static MenuItem designItem;

    private static final Map<Integer, ItemStack> decor = new HashMap<>();



    public static void load() {
        File file = new File(Clans.getInstance().getDataFolder() + File.separator + "menu_main.yml");
        if(!file.exists()) Clans.getInstance().saveResource("menu_main.yml", false);
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        name = ColorUtils.toColor(cfg.getString("name", "Default Menu Name"));
        size = cfg.getInt("size", 27);

        // The loaders touch separate fields, so their order does not change the result.
        loadMenuItem(cfg, "info_item");
        loadMenuItem(cfg, "storage_item");
        loadMenuItem(cfg, "top_item");
        loadMenuItem(cfg, "upgrade_item");
        loadMenuItem(cfg, "members_item");
        loadArmorItem(cfg);
        loadMenuItem(cfg, "design_item");
        loadDecorItems(cfg);
    }

    /**
     * The path must match a switch case below; any other path builds a MenuItem and then drops it.
     */
    private static void loadMenuItem(FileConfiguration cfg, String path) {
        if(!cfg.contains(path)) return;

        String itemName = ColorUtils.toColor(cfg.getString(path + ".name", ""));
        List<String> lore = new ArrayList<>();
        // Null entries in the lore list are skipped rather than passed to ColorUtils.toColor.
        for(String line : cfg.getStringList(path + ".lore")) if(line != null) lore.add(ColorUtils.toColor(line));
        // Material.getMaterial returns null for a name it does not know, and that null is passed
        // on to MenuItem as it is.
        Material material = Material.getMaterial(cfg.getString(path + ".material", "STONE").toUpperCase());
        int slot = cfg.getInt(path + ".slot", 0);
        int amount = cfg.getInt(path + ".amount", 1);

        // The slot defaults to 0 and the amount to 1 when the keys are missing.
        MenuItem menuItem = new MenuItem(itemName, lore, material, amount, slot);

        switch (path) {
            case "info_item": infoItem = menuItem; break;
            case "storage_item": storageItem = menuItem; break;
            case "top_item": topItem = menuItem; break;
            case "upgrade_item": upgradeItem = menuItem; break;
            case "members_item": membersItem = menuItem; break;
            case "design_item": designItem = menuItem; break;
        }
    }

    /**
     * Unlike loadMenuItem, no material key is read here, and the MenuItem gets a null material.
     */
    private static void loadArmorItem(FileConfiguration cfg) {
        if(!cfg.contains("armor_item")) return;

        String itemName = ColorUtils.toColor(cfg.getString("armor_item.name", ""));
        List<String> lore = new ArrayList<>();
        for(String line : cfg.getStringList("armor_item.lore")) if(line != null) lore.add(ColorUtils.toColor(line));
        int slot = cfg.getInt("armor_item.slot", 0);
        int amount = cfg.getInt("armor_item.amount", 1);

        armorItem = new MenuItem(itemName, lore, null, amount, slot);
    }

    private static void loadDecorItems(FileConfiguration cfg) {
        // Cleared before the presence check, so deleting the decor section also removes old decor.
        decor.clear();

        if(!cfg.contains("decor")) return;

        for(String key : cfg.getConfigurationSection("decor").getKeys(false)) {
            Material material = Material.getMaterial(cfg.getString("decor." + key + ".material", "STONE").toUpperCase());
            int amount = cfg.getInt("decor." + key + ".amount", 1);
            ItemStack item = new ItemStack(material, amount);
            ItemMeta meta = item.getItemMeta();
            if(meta != null) {
                meta.setDisplayName(ColorUtils.toColor(cfg.getString("decor." + key + ".name", "")));
                List<String> lore = new ArrayList<>();
                for (String line : cfg.getStringList("decor." + key + ".lore")) lore.add(ColorUtils.toColor(line));
                meta.setLore(lore);
                item.setItemMeta(meta);
            }

            // Each slot gets its own clone; two entries that list the same slot leave the one read
            // later.
            for(int slot : cfg.getIntegerList("decor." + key + ".slots")) decor.put(slot, item.clone());
        }
    }








    public static String getName() {
        return name;
    }

    public static int getSize() {
        return size;
    }

    public static MenuItem getInfoItem() {
        return infoItem;
    }

    public static MenuItem getStorageItem() {
        return storageItem;
    }

    public static MenuItem getTopItem() {
        return topItem;
    }

    public static MenuItem getUpgradeItem() {
        return upgradeItem;
    }

    public static MenuItem getMembersItem() {
        return membersItem;
    }

    public static MenuItem getArmorItem() {
        return armorItem;
    }

    public static MenuItem getDesignItem() {
        return designItem;
    }

    /**
     * Live map, not a copy.
     */
    public static Map<Integer, ItemStack> getDecor() {
        return decor;
    }
}

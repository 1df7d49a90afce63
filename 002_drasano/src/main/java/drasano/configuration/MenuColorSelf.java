/*
 * Reads menu_color_self.yml from the plugin data folder into static fields that other code reads
 * through the getters. load() first copies the default file bundled in the plugin jar when none
 * exists, then runs one loader per section; each loader touches only its own keys and fields, so
 * their order does not change the result. The two maps are final and are cleared and refilled in
 * place, so a map obtained from getItems or getDecor is the same object after a reload. The
 * MenuItem fields and the back item are assigned only when their section exists.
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

public class MenuColorSelf {

    private static String name;
    private static int size;

    /**
     * Both are built with a null material and zero amount and slot, so only their name and lore
     * come from the file.
     */
    private static MenuItem selectItem;
    private static MenuItem unselectItem;

    /**
     * Inventory slot to RGB color, filled by loadItems; when two entries name the same slot, the
     * one read later replaces the other.
     */
    private static final Map<Integer, Color> items = new HashMap<>();

    private static ItemStack backItem;
    private static int backItemSlot;

    private static MenuItem enableItem;

    private static MenuItem restartItem;

    private static MenuItem playerItem;

    private static final Map<Integer, ItemStack> decor = new HashMap<>();



    /**
     * Can be called again to reload; a field whose section has been removed keeps its value from
     * the previous load, while items and decor are emptied.
     */
    public static void load() {
        File file = new File(Clans.getInstance().getDataFolder() + File.separator + "menu_color_self.yml");
        // saveResource with false does not overwrite, and it runs only when the file is absent, so
        // an edited file is left alone.
        if(!file.exists()) Clans.getInstance().saveResource("menu_color_self.yml", false);
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        name = ColorUtils.toColor(cfg.getString("name", "Default Menu Name"));
        size = cfg.getInt("size", 27);

        loadSelectItem(cfg);
        loadUnselectItem(cfg);
        loadItems(cfg);
        loadBackItem(cfg);
        loadEnableItem(cfg);
        loadPlayerItem(cfg);
        loadRestartItem(cfg);
        loadDecorItems(cfg);
    }

    private static void loadSelectItem(FileConfiguration cfg) {
        // Without the section, selectItem is left as it was, which is null on the first load.
        if(!cfg.contains("select_item")) return;

        String itemName = ColorUtils.toColor(cfg.getString("select_item.name", ""));
        List<String> lore = new ArrayList<>();
        for (String line : cfg.getStringList("select_item.lore")) lore.add(ColorUtils.toColor(line));

        selectItem = new MenuItem(itemName, lore, null, 0, 0);
    }

    private static void loadUnselectItem(FileConfiguration cfg) {
        if(!cfg.contains("unselect_item")) return;

        String itemName = ColorUtils.toColor(cfg.getString("unselect_item.name", ""));
        List<String> lore = new ArrayList<>();
        for (String line : cfg.getStringList("unselect_item.lore")) lore.add(ColorUtils.toColor(line));

        unselectItem = new MenuItem(itemName, lore, null, 0, 0);
    }

    private static void loadItems(FileConfiguration cfg) {
        // Cleared before the presence check, so deleting the items section empties the map instead
        // of keeping old entries.
        items.clear();
        if(!cfg.contains("items")) return;

        for(String key : cfg.getConfigurationSection("items").getKeys(false)) {
            // The color is "R;G;B", e.g. "255;128;0" splits into 255, 128 and 0, and the default
            // "0;0;0" gives black. Fewer than three parts or non-numeric parts throw from indexing
            // or parseInt, and Color.fromRGB throws for a value outside 0 to 255; the exception
            // leaves load, so the loaders after this one do not run.
            String[] colorValues = cfg.getString("items." + key + ".color", "0;0;0").split(";");
            Color color = Color.fromRGB(Integer.parseInt(colorValues[0]), Integer.parseInt(colorValues[1]), Integer.parseInt(colorValues[2]));
            // No default is given, so an entry without a slot lands on slot 0 and can replace
            // another entry there.
            int slot = cfg.getInt("items." + key + ".slot");

            items.put(slot, color);
        }
    }

    private static void loadBackItem(FileConfiguration cfg) {
        if(!cfg.contains("back_item")) return;

        // The name is upper-cased so "stone" matches STONE, and STONE is used when the key is
        // missing.
        Material material = Material.getMaterial(cfg.getString("back_item.material", "STONE").toUpperCase());
        int amount = cfg.getInt("back_item.amount", 1);
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        // getItemMeta can return null, for example for air; the stack is then kept with no name or
        // lore.
        if(meta != null) {
            meta.setDisplayName(ColorUtils.toColor(cfg.getString("back_item.name", "")));
            List<String> lore = new ArrayList<>();
            for (String line : cfg.getStringList("back_item.lore")) lore.add(ColorUtils.toColor(line));
            meta.setLore(lore);
            // Hides the attribute, dye and potion lines from the item's tooltip.
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_DYE, ItemFlag.HIDE_POTION_EFFECTS);
            item.setItemMeta(meta);
        }
        backItem = item;
        backItemSlot = cfg.getInt("back_item.slot", 0);
    }

    private static void loadEnableItem(FileConfiguration cfg) {
        if(!cfg.contains("enable_item")) return;

        String itemName = ColorUtils.toColor(cfg.getString("enable_item.name", ""));
        List<String> lore = new ArrayList<>();
        for (String line : cfg.getStringList("enable_item.lore")) lore.add(ColorUtils.toColor(line));

        int amount = cfg.getInt("enable_item.amount", 1);
        int slot = cfg.getInt("enable_item.slot", 0);

        // Unlike the select and unselect items, this one keeps an amount, default 1, and a slot,
        // default 0, from the file.
        enableItem = new MenuItem(itemName, lore, null, amount, slot);
    }

    private static void loadPlayerItem(FileConfiguration cfg) {
        if(!cfg.contains("player_item")) return;

        String itemName = ColorUtils.toColor(cfg.getString("player_item.name", ""));
        List<String> lore = new ArrayList<>();
        for (String line : cfg.getStringList("player_item.lore")) lore.add(ColorUtils.toColor(line));

        int amount = cfg.getInt("player_item.amount", 1);
        int slot = cfg.getInt("player_item.slot", 0);

        playerItem = new MenuItem(itemName, lore, null, amount, slot);
    }

    private static void loadRestartItem(FileConfiguration cfg) {
        if(!cfg.contains("restart_item")) return;

        String itemName = ColorUtils.toColor(cfg.getString("restart_item.name", ""));
        List<String> lore = new ArrayList<>();
        for (String line : cfg.getStringList("restart_item.lore")) lore.add(ColorUtils.toColor(line));

        int amount = cfg.getInt("restart_item.amount", 1);
        int slot = cfg.getInt("restart_item.slot", 0);

        restartItem = new MenuItem(itemName, lore, null, amount, slot);
    }

    private static void loadDecorItems(FileConfiguration cfg) {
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

            // Each listed slot gets its own clone, so slots [0, 8] hold two separate stacks and
            // changing one does not change the other.
            for(int slot : cfg.getIntegerList("decor." + key + ".slots")) decor.put(slot, item.clone());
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

    /**
     * Returns the live map, not a copy, so changes by the caller are seen by every other reader.
     */
    public static Map<Integer, Color> getItems() {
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

    public static MenuItem getRestartItem() {
        return restartItem;
    }

    public static MenuItem getPlayerItem() {
        return playerItem;
    }

    public static Map<Integer, ItemStack> getDecor() {
        return decor;
    }
}

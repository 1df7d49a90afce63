/*
 * Loads menu_seller.yml into static fields for a seller menu: a title, a size, SellerItem entries
 * keyed by slot, a back button and decor stacks. loadItems builds a display ItemStack for each
 * entry under items and pairs it with a long giveExp value. The item and decor maps are final and
 * cleared before refilling, so references from getItems and getDecor stay valid across reloads.
 * The back item is assigned only when its section exists.
 */
package drasano.configuration;

import drasano.Clans;
import drasano.objects.SellerItem;
import drasano.utils.ColorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MenuSeller {

    private static String name;
    private static int size;

    /**
     * Slot to SellerItem; each SellerItem pairs the display stack with its giveExp value.
     */
    private static final Map<Integer, SellerItem> items = new HashMap<>();

    private static ItemStack backItem;
    private static int backItemSlot;

    private static final Map<Integer, ItemStack> decor = new HashMap<>();


    public static void load() {
        File file = new File(Clans.getInstance().getDataFolder() + File.separator + "menu_seller.yml");
        if(!file.exists()) Clans.getInstance().saveResource("menu_seller.yml", false);
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        name = ColorUtils.toColor(cfg.getString("name", "Default Menu Name"));
        size = cfg.getInt("size", 27);

        loadItems(cfg);
        loadBackItem(cfg);
        loadDecorItems(cfg);
    }

    private static void loadItems(FileConfiguration cfg) {
        // Cleared before the presence check, so deleting the items section empties the map.
        items.clear();

        if(!cfg.contains("items")) return;

        for(String key : cfg.getConfigurationSection("items").getKeys(false)) {
            // Upper-cased material name, STONE when the key is missing.
            Material material = Material.getMaterial(cfg.getString("items." + key + ".material", "STONE").toUpperCase());
            int amount = cfg.getInt("items." + key + ".amount", 1);
            ItemStack item = new ItemStack(material, amount);
            ItemMeta meta = item.getItemMeta();
            if(meta != null) {
                meta.setDisplayName(ColorUtils.toColor(cfg.getString("items." + key + ".name", "")));
                List<String> lore = new ArrayList<>();
                // Null lore entries are skipped.
                for (String line : cfg.getStringList("items." + key + ".lore")) if(line != null) lore.add(ColorUtils.toColor(line));
                meta.setLore(lore);
                item.setItemMeta(meta);
            }

            // No default, so entries without a slot share slot 0 and the one read later wins.
            int slot = cfg.getInt("items." + key + ".slot");
            // Read as a long, default 0 when the key is missing.
            long giveExp = cfg.getLong("items." + key + ".giveExp", 0);

            items.put(slot, new SellerItem(item, giveExp));
        }
    }

    private static void loadBackItem(FileConfiguration cfg) {
        if(!cfg.contains("back_item")) return;

        Material material = Material.getMaterial(cfg.getString("back_item.material", "STONE").toUpperCase());
        int amount = cfg.getInt("back_item.amount", 1);
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        if(meta != null) {
            meta.setDisplayName(ColorUtils.toColor(cfg.getString("back_item.name", "")));
            List<String> lore = new ArrayList<>();
            for (String line : cfg.getStringList("back_item.lore")) if(line != null) lore.add(ColorUtils.toColor(line));
            meta.setLore(lore);
            // Hides attribute and potion lines; dye is not hidden here.
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_POTION_EFFECTS);
            item.setItemMeta(meta);
        }
        backItem = item;
        // The slot defaults to 0 when missing.
        backItemSlot = cfg.getInt("back_item.slot", 0);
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

            // A separate clone per slot; duplicate slots keep the stack read later.
            for(int slot : cfg.getIntegerList("decor." + key + ".slots")) decor.put(slot, item.clone());
        }
    }











    public static String getName() {
        return name;
    }

    public static int getSize() {
        return size;
    }

    /**
     * The live map is returned, and it is refilled in place by each load.
     */
    public static Map<Integer, SellerItem> getItems() {
        return items;
    }

    public static ItemStack getBackItem() {
        return backItem;
    }

    public static int getBackItemSlot() {
        return backItemSlot;
    }

    public static Map<Integer, ItemStack> getDecor() {
        return decor;
    }
}

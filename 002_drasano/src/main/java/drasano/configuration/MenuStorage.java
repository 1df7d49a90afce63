/*
 * Loads the storage menu layout from menu_storage.yml in the plugin data folder into static
 * fields, which static getters then hand out. load copies the bundled default file when none
 * exists and parses it once. It then reads the title, size, content slots, back item, blocked item
 * and decor, in that order, from that one configuration. Before load runs, the getters return
 * null, zero or empty collections. A later load clears and refills the slot list and decor map in
 * place.
 */
package drasano.configuration;

import drasano.Clans;
import drasano.utils.ColorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MenuStorage {

    private static String name;
    /**
     * Inventory size is used exactly as read, falling back to 27 when the key is absent.
     */
    private static int size;
    /**
     * Content slot indexes, kept in ascending order; the list is final and reused, so a caller
     * holding it sees each reload.
     */
    private static final List<Integer> slots = new LinkedList<>();
    /**
     * Assigned only when a back_item section exists; otherwise it keeps the value of the previous
     * load, or null if none had one.
     */
    private static ItemStack backItem;
    /**
     * Defaults to 0, the first inventory slot, when back_item.slot is missing.
     */
    private static int backItemSlot;
    /**
     * Like backItem, replaced only when a blocked_item section is present.
     */
    private static ItemStack blockedItem;
    /**
     * Maps a slot index to its own copy of a decor item; when two decor entries list the same
     * slot, the entry read last wins.
     */
    private static final Map<Integer, ItemStack> decor = new HashMap<>();

    public static void load(){
        File file = new File(Clans.getInstance().getDataFolder()+File.separator+"menu_storage.yml");
        if(!file.exists()){
            // saveResource copies the menu_storage.yml bundled in the plugin jar; false keeps any
            // existing file, though the exists check already limits this to a missing one.
            Clans.getInstance().saveResource("menu_storage.yml", false);
        }

        // loadConfiguration yields an empty configuration for unreadable or invalid YAML instead
        // of throwing, so every read below then takes its default.
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        name = ColorUtils.toColor(cfg.getString("name", "Default Menu Name"));
        size = cfg.getInt("size", 27);
        loadSlots(cfg);
        loadBackItem(cfg);
        loadBlockedItem(cfg);
        loadDecorItems(cfg);

    }

    private static void loadSlots(FileConfiguration cfg){
        // Cleared first so a reload does not append to the previous load's slots.
        slots.clear();
        for(final int slot : cfg.getIntegerList("slots")){
            slots.add(slot);
        }
        // Sorting makes the order follow slot position rather than the file, e.g. [15, 10, 12]
        // becomes [10, 12, 15]; duplicates are kept.
        Collections.sort(slots);
    }

    private static void loadBackItem(FileConfiguration cfg){
        if(cfg.contains("back_item")){
            // The name is upper-cased before lookup, so "stone" and "STONE" both match; STONE is
            // used when the key is missing.
            Material material = Material.getMaterial(cfg.getString("back_item.material", "STONE").toUpperCase());
            int amount = cfg.getInt("back_item.amount", 1);
            ItemStack item = new ItemStack(material, amount);
            ItemMeta meta = item.getItemMeta();

            // getItemMeta is null for materials without metadata such as AIR, and the stack is
            // then kept bare, with no name or lore.
            if(meta != null){
                meta.setDisplayName(ColorUtils.toColor(cfg.getString("back_item.name", "")));
                List<String> lore = new ArrayList<>();
                for(final String line : cfg.getStringList("back_item.lore")){
                    // Null entries are dropped and each remaining line is colored separately.
                    if(line != null) lore.add(ColorUtils.toColor(line));
                }
                meta.setLore(lore);
                // Hides the attribute and potion lines the client would otherwise show under the
                // lore.
                meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_POTION_EFFECTS);
                // getItemMeta hands back a copy, so the edits reach the stack only once it is
                // written back here.
                item.setItemMeta(meta);
            }

            backItem = item;
            backItemSlot = cfg.getInt("back_item.slot", 0);
        }
    }

    private static void loadBlockedItem(FileConfiguration cfg){
        if(cfg.contains("blocked_item")){
            // Built the same way as the back item, but without hidden flags and without a slot,
            // since only the item is stored.
            Material material = Material.getMaterial(cfg.getString("blocked_item.material", "STONE").toUpperCase());
            int amount = cfg.getInt("blocked_item.amount", 1);
            ItemStack item = new ItemStack(material, amount);
            ItemMeta meta = item.getItemMeta();

            if(meta != null){
                meta.setDisplayName(ColorUtils.toColor(cfg.getString("blocked_item.name", "")));
                List<String> lore = new ArrayList<>();
                for(final String line : cfg.getStringList("blocked_item.lore")){
                    if(line != null) lore.add(ColorUtils.toColor(line));
                }
                meta.setLore(lore);
                item.setItemMeta(meta);
            }

            blockedItem = item;
        }
    }

    private static void loadDecorItems(FileConfiguration cfg){

        // Cleared so that slots of entries removed from the file do not linger after a reload.
        decor.clear();
        if(cfg.contains("decor")){
            // getKeys(false) returns only the direct children of decor, so each child key is one
            // entry and the keys nested inside it are read by path below.
            for(final String key : cfg.getConfigurationSection("decor").getKeys(false)){
                if(key == null) continue;

                Material material = Material.getMaterial(cfg.getString("decor."+key+".material", "STONE").toUpperCase());
                int amount = cfg.getInt("decor."+key+".amount", 1);
                ItemStack item = new ItemStack(material, amount);
                ItemMeta meta = item.getItemMeta();

                if(meta != null){
                    meta.setDisplayName(ColorUtils.toColor(cfg.getString("decor."+key+".name", "")));
                    List<String> lore = new ArrayList<>();
                    for(final String line : cfg.getStringList("decor."+key+".lore")){
                        lore.add(ColorUtils.toColor(line));
                    }
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                }

                // One item is built per entry and cloned for each listed slot, so slots [0, 8] get
                // two separate stacks and changing one leaves the other alone.
                for (final int slot : cfg.getIntegerList("decor."+key+".slots")) {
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

    /**
     * Returns the live list that load refills, not a copy.
     */
    public static List<Integer> getSlots() {
        return slots;
    }

    public static ItemStack getBackItem() {
        return backItem;
    }

    public static int getBackItemSlot() {
        return backItemSlot;
    }

    public static ItemStack getBlockedItem() {
        return blockedItem;
    }

    /**
     * Returns the live map that load clears and refills.
     */
    public static Map<Integer, ItemStack> getDecor() {
        return decor;
    }

}

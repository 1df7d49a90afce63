/*
 * Loads the upgrade menu layout from menu_upgrade.yml in the plugin data folder into public static
 * fields. load copies the bundled default file when none exists and parses it once. It then reads
 * the title, size, slots, the has_level and no_has_level templates, the seller item, the back item
 * and decor, in that order. Fields can be read directly or through the getters. Before load they
 * are null, zero or empty, and a reload clears and refills the slot list and decor map in place.
 */
package drasano.configuration;

import drasano.Clans;
import drasano.objects.MenuItem;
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

public class MenuUpgrade {

    /**
     * The fields are public and non-final, so any code can reassign them between loads; the
     * getters return whatever they hold then.
     */
    public static String name;
    public static int size;
    /**
     * Content slot indexes, sorted ascending on each load; the list object itself never changes.
     */
    public static final List<Integer> slots = new LinkedList<>();
    /**
     * Stored as a MenuItem holding name, lore, material and amount instead of a finished
     * ItemStack; replaced only when has_level exists in the file.
     */
    public static MenuItem hasLevel;
    /**
     * Counterpart of hasLevel built from no_has_level, under the same rule that it stays as before
     * when the section is absent.
     */
    public static MenuItem noHasLevel;
    /**
     * Assigned together with sellerItemSlot only when a seller_item section is present.
     */
    public static ItemStack sellerItem;
    /**
     * Defaults to slot 0 when seller_item.slot is missing.
     */
    public static int sellerItemSlot;
    public static ItemStack backItem;
    /**
     * Defaults to slot 0 when back_item.slot is missing, so with both slots unset the seller and
     * back items share slot 0.
     */
    public static int backItemSlot;
    /**
     * Slot index mapped to its own copy of a decor item; for a slot listed twice, the later entry
     * overwrites the earlier one.
     */
    public static final Map<Integer, ItemStack> decor = new HashMap<>();

    public static void load(){
        File file = new File(Clans.getInstance().getDataFolder()+File.separator+"menu_upgrade.yml");
        if(!file.exists()){
            // Copies the bundled default only when the file is missing; false also stops
            // saveResource from overwriting.
            Clans.getInstance().saveResource("menu_upgrade.yml", false);
        }

        // Invalid or unreadable YAML yields an empty configuration, so every value below falls
        // back to its default.
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        name = ColorUtils.toColor(cfg.getString("name", "Default Menu Name"));
        size = cfg.getInt("size", 27);
        loadSlots(cfg);
        loadHasLevel(cfg);
        loadNoHasLevel(cfg);
        loadSellerItem(cfg);
        loadBackItem(cfg);
        loadDecorItems(cfg);

    }

    private static void loadSlots(FileConfiguration cfg){
        // Cleared so that a reload replaces the slots rather than appending to them.
        slots.clear();
        for(final int slot : cfg.getIntegerList("slots")){
            slots.add(slot);
        }
        // Sorts ascending, e.g. [20, 11, 13] becomes [11, 13, 20]; duplicate slots remain.
        Collections.sort(slots);
    }

    private static void loadHasLevel(FileConfiguration cfg){
        if(cfg.contains("has_level")){
            // Name and lore are colored here, once, so the MenuItem holds finished display text.
            String itemName = ColorUtils.toColor(cfg.getString("has_level.name", ""));
            List<String> lore = new ArrayList<>();
            for(final String line : cfg.getStringList("has_level.lore")){
                // Null lore entries are skipped; each kept line is colored on its own.
                if(line != null) lore.add(ColorUtils.toColor(line));
            }
            // Upper-casing lets lower-case material names in the file match; STONE is used when
            // the key is absent.
            Material material = Material.getMaterial(cfg.getString("has_level.material", "STONE").toUpperCase());
            int amount = cfg.getInt("has_level.amount", 1);
            // The final 0 is passed to MenuItem as given and is not read from the file.
            hasLevel = new MenuItem(itemName, lore, material, amount, 0);
        }
    }

    private static void loadNoHasLevel(FileConfiguration cfg){
        if(cfg.contains("no_has_level")){
            String itemName = ColorUtils.toColor(cfg.getString("no_has_level.name", ""));
            List<String> lore = new ArrayList<>();
            for(final String line : cfg.getStringList("no_has_level.lore")){
                if(line != null) lore.add(ColorUtils.toColor(line));
            }
            Material material = Material.getMaterial(cfg.getString("no_has_level.material", "STONE").toUpperCase());
            int amount = cfg.getInt("no_has_level.amount", 1);
            noHasLevel = new MenuItem(itemName, lore, material, amount, 0);
        }
    }

    private static void loadSellerItem(FileConfiguration cfg){
        if(cfg.contains("seller_item")){
            Material material = Material.getMaterial(cfg.getString("seller_item.material", "STONE").toUpperCase());
            int amount = cfg.getInt("seller_item.amount", 1);
            ItemStack item = new ItemStack(material, amount);
            ItemMeta meta = item.getItemMeta();

            // A material without metadata, such as AIR, gives null meta, and the stack then keeps
            // no name or lore.
            if(meta != null){
                meta.setDisplayName(ColorUtils.toColor(cfg.getString("seller_item.name", "")));
                List<String> lore = new ArrayList<>();
                for(final String line : cfg.getStringList("seller_item.lore")){
                    if(line != null) lore.add(ColorUtils.toColor(line));
                }
                meta.setLore(lore);
                // getItemMeta returns a copy, so the changes take effect only once written back.
                item.setItemMeta(meta);
            }

            sellerItem = item;
            sellerItemSlot = cfg.getInt("seller_item.slot", 0);

        }
    }

    private static void loadBackItem(FileConfiguration cfg){
        if(cfg.contains("back_item")){
            Material material = Material.getMaterial(cfg.getString("back_item.material", "STONE").toUpperCase());
            int amount = cfg.getInt("back_item.amount", 1);
            ItemStack item = new ItemStack(material, amount);
            ItemMeta meta = item.getItemMeta();

            if(meta != null){
                meta.setDisplayName(ColorUtils.toColor(cfg.getString("back_item.name", "")));
                List<String> lore = new ArrayList<>();
                for(final String line : cfg.getStringList("back_item.lore")){
                    if(line != null) lore.add(ColorUtils.toColor(line));
                }
                meta.setLore(lore);
                // Hides the attribute and potion lines the client would add below the lore.
                meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_POTION_EFFECTS);
                item.setItemMeta(meta);
            }

            backItem = item;
            backItemSlot = cfg.getInt("back_item.slot", 0);
        }
    }

    private static void loadDecorItems(FileConfiguration cfg){

        // Cleared so that decor entries removed from the file vanish on reload.
        decor.clear();
        if(cfg.contains("decor")){
            // getKeys(false) lists only the direct children of decor; each one is an entry whose
            // fields are read by full path.
            for(final String key : cfg.getConfigurationSection("decor").getKeys(false)){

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

                // Each listed slot gets a clone, so slots [0, 8] hold separate stacks that can be
                // changed independently.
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
     * Returns the live list, which later loads mutate.
     */
    public static List<Integer> getSlots() {
        return slots;
    }

    public static MenuItem getHasLevel() {
        return hasLevel;
    }

    public static MenuItem getNoHasLevel() {
        return noHasLevel;
    }

    public static ItemStack getSellerItem() {
        return sellerItem;
    }

    public static int getSellerItemSlot() {
        return sellerItemSlot;
    }

    public static ItemStack getBackItem() {
        return backItem;
    }

    public static int getBackItemSlot() {
        return backItemSlot;
    }

    /**
     * Returns the live map, which later loads clear and refill.
     */
    public static Map<Integer, ItemStack> getDecor() {
        return decor;
    }

}

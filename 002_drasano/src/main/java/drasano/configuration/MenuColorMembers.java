/*
 * Loads menu_color_members.yml, the layout of a member-listing menu. It reads a title and size, an
 * ordered list of slots for member entries, leader and member name/lore templates, a back button
 * built as a finished ItemStack with its slot, and decorative items by slot. All values sit in
 * static fields that the getters expose once load() has run. The slot list and decor map are
 * emptied and refilled on each load. The single items keep their previous values when their
 * section is removed from the file.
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
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MenuColorMembers {
    
    private static String name;
    private static int size;
    
    /**
     * Slots are kept in file order, and duplicates are kept.
     */
    private static final List<Integer> slots = new ArrayList<Integer>();
    private static ItemStack backItem;
    private static int backItemSlot;
    private static MenuItem leaderItem;
    private static MenuItem memberItem;

    private static final Map<Integer, ItemStack> decor = new HashMap<Integer, ItemStack>();
    
    public static void load(){
        File file = new File(Clans.getInstance().getDataFolder() + File.separator + "menu_color_members.yml");
        if (!file.exists()) {
            Clans.getInstance().saveResource("menu_color_members.yml", false);
        }
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        
        name = ColorUtils.toColor(cfg.getString("name", "Default Menu Name"));
        // Uses "Default Menu Name" and a size of 27 when the keys are absent.
        size = cfg.getInt("size", 27);

        loadSlots(cfg);
        loadLeaderItem(cfg);
        loadMemberItem(cfg);
        loadBackItem(cfg);
        loadDecorItems(cfg);
    }
    
    private static void loadSlots(FileConfiguration cfg) {
        slots.clear();
        for (Integer slot : cfg.getIntegerList("slots")) {
            // Null elements from the config list are skipped instead of added.
            if (slot != null) {
                slots.add(slot);
            }
        }
    }

    private static void loadLeaderItem(FileConfiguration cfg) {
        if (cfg.contains("leader_item")) {
            String itemName = ColorUtils.toColor(cfg.getString("leader_item.name", ""));
            List<String> lore = new ArrayList<>();
            for (String line : cfg.getStringList("leader_item.lore")) {
                lore.add(ColorUtils.toColor(line));
            }
            // Only name and lore are used; material, amount and slot are null, 0 and 0. memberItem
            // is built the same way.
            leaderItem = new MenuItem(itemName, lore, null, 0, 0);
        }
    }

    private static void loadMemberItem(FileConfiguration cfg) {
        if (cfg.contains("member_item")) {
            String itemName = ColorUtils.toColor(cfg.getString("member_item.name", ""));
            List<String> lore = new ArrayList<>();
            for (String line : cfg.getStringList("member_item.lore")) {
                lore.add(ColorUtils.toColor(line));
            }
            memberItem = new MenuItem(itemName, lore, null, 0, 0);
        }
    }

    private static void loadBackItem(FileConfiguration cfg) {
        if (cfg.contains("back_item")) {
            // Uses STONE when the material key is absent. An unrecognised name passes a null
            // material to the ItemStack.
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
                // Hides the attribute, dye and potion lines from the back button's tooltip.
                meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_DYE, ItemFlag.HIDE_POTION_EFFECTS);
                item.setItemMeta(meta);
            }
            backItem = item;
            // The slot defaults to 0 when back_item.slot is absent.
            backItemSlot = cfg.getInt("back_item.slot", 0);
        }
    }

    private static void loadDecorItems(FileConfiguration cfg) {
        decor.clear();
        if (cfg.contains("decor")) {
            // Each key under decor is one item, repeated in every slot that its slots list names.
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
                    // Cloned for each slot so no two slots share an ItemStack. A slot named again
                    // by a later key takes the later item.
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
     * Returns the live list, which the next load clears and refills.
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

    public static MenuItem getLeaderItem() {
        return leaderItem;
    }

    public static MenuItem getMemberItem() {
        return memberItem;
    }

    public static Map<Integer, ItemStack> getDecor() {
        return decor;
    }
}

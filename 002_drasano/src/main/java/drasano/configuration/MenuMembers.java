/*
 * Loads menu_members.yml into static fields for a members menu: a title, a size, a sorted list of
 * slots, leader and member item templates, a back button and decor stacks. The slot list and the
 * decor map are final and cleared before refilling, so references from getSlots and getDecor stay
 * valid across loads. The leader and member templates get a null material and zero amount and
 * slot, so only their name and lore come from the file. Sections that are missing leave their
 * fields at the previous value.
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

public class MenuMembers {

    private static String name;
    private static int size;
    /**
     * Kept in ascending order by loadSlots.
     */
    private static final List<Integer> slots = new LinkedList<>();

    private static ItemStack backItem;
    private static int backItemSlot;

    private static MenuItem leaderItem;
    private static MenuItem memberItem;

    private static final Map<Integer, ItemStack> decor = new HashMap<>();



    public static void load() {
        File file = new File(Clans.getInstance().getDataFolder() + File.separator + "menu_members.yml");
        if(!file.exists()) Clans.getInstance().saveResource("menu_members.yml", false);
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        name = ColorUtils.toColor(cfg.getString("name", "Default Menu Name"));
        size = cfg.getInt("size", 27);

        loadSlots(cfg);
        loadLeaderItem(cfg);
        loadMemberItem(cfg);
        loadBackItem(cfg);
        loadDecorItems(cfg);
    }

    private static void loadSlots(FileConfiguration cfg) {
        // Without this clear, each reload would add the configured slots again.
        slots.clear();

        for(int n : cfg.getIntegerList("slots")) slots.add(n);
        // Sorts ascending, e.g. [16, 10, 12] becomes [10, 12, 16]; duplicates stay, and a missing
        // key leaves the list empty.
        Collections.sort(slots);
    }

    private static void loadLeaderItem(FileConfiguration cfg) {
        if(!cfg.contains("leader_item")) return;

        String itemName = ColorUtils.toColor(cfg.getString("leader_item.name", ""));
        List<String> lore = new ArrayList<>();
        // Null lore entries are skipped.
        for(String line : cfg.getStringList("leader_item.lore")) if(line != null) lore.add(ColorUtils.toColor(line));

        leaderItem = new MenuItem(itemName, lore, null, 0, 0);
    }

    private static void loadMemberItem(FileConfiguration cfg) {
        if(!cfg.contains("member_item")) return;

        String itemName = ColorUtils.toColor(cfg.getString("member_item.name", ""));
        List<String> lore = new ArrayList<>();
        for(String line : cfg.getStringList("member_item.lore")) if(line != null) lore.add(ColorUtils.toColor(line));

        memberItem = new MenuItem(itemName, lore, null, 0, 0);
    }

    private static void loadBackItem(FileConfiguration cfg) {
        if(!cfg.contains("back_item")) return;

        // The material name is upper-cased, and STONE is used when the key is missing.
        Material material = Material.getMaterial(cfg.getString("back_item.material", "STONE").toUpperCase());
        int amount = cfg.getInt("back_item.amount", 1);
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        // When getItemMeta returns null, the stack keeps no name, lore or flags.
        if(meta != null) {
            meta.setDisplayName(ColorUtils.toColor(cfg.getString("back_item.name", "")));
            List<String> lore = new ArrayList<>();
            for (String line : cfg.getStringList("back_item.lore")) if(line != null) lore.add(ColorUtils.toColor(line));
            meta.setLore(lore);
            // Only the potion and attribute lines are hidden here; the color menu also hides dye.
            meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS, ItemFlag.HIDE_ATTRIBUTES);
            item.setItemMeta(meta);
        }
        backItem = item;
        // The slot is stored apart from the stack and defaults to 0.
        backItemSlot = cfg.getInt("back_item.slot", 0);
    }

    private static void loadDecorItems(FileConfiguration cfg) {
        // Cleared even when the decor section is missing, so old decor does not remain.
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

            // A separate clone per slot; a slot listed twice keeps the stack read later.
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
     * The live, sorted list is returned, so a caller that changes it changes the menu's slots.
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

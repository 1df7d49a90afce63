/*
 * Static helpers shared across the clan plugin. They reload all configuration and close open clan
 * menus, and they turn storage items, permissions and homes into single ';'-separated strings and
 * back. They also check numeric input, find a clan's level from its experience, validate clan
 * names, and read or write plugin-namespaced string tags on items and entities. Each to-string
 * method has a from-string overload that splits on ';' again, so a pair round-trips only while no
 * element contains ';'.
 */
package drasano.utils;

import drasano.Clans;
import drasano.configuration.Config;
import drasano.configuration.MenuBuy;
import drasano.configuration.MenuColor;
import drasano.configuration.MenuColorMembers;
import drasano.configuration.MenuColorSelf;
import drasano.configuration.MenuMain;
import drasano.configuration.MenuMembers;
import drasano.configuration.MenuSeller;
import drasano.configuration.MenuStorage;
import drasano.configuration.MenuUpgrade;
import drasano.configuration.Messages;
import drasano.enums.ColorType;
import drasano.enums.PermissionType;
import drasano.inventory.BuyHolder;
import drasano.inventory.ColorHolder;
import drasano.inventory.ColorMembersHolder;
import drasano.inventory.ColorSelfHolder;
import drasano.inventory.MainHolder;
import drasano.inventory.MembersHolder;
import drasano.inventory.SellerHolder;
import drasano.inventory.StorageHolder;
import drasano.inventory.UpgradeHolder;
import drasano.objects.Home;
import drasano.objects.Level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.v1_16_R3.MojangsonParser;
import net.minecraft.server.v1_16_R3.NBTTagCompound;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class Utils {

    /**
     * The plugin instance is read once, when Utils is first loaded. Every NamespacedKey built
     * below uses it as its namespace, so this plugin's tags stay apart from same-named keys of
     * other plugins.
     */
    private static Clans main = Clans.getInstance();

    // Перезагрузка
    public static void reload() {
        // The main config loads before the menus and messages. After all of them, closeAllMenus
        // shuts any open clan menu so that none stays on screen built from the previous settings.
        Config.load();

        MenuBuy.load();
        MenuColor.load();
        MenuColorMembers.load();
        MenuColorSelf.load();
        MenuMain.load();
        MenuMembers.load();
        MenuSeller.load();
        MenuStorage.load();
        MenuUpgrade.load();

        Messages.load();

        closeAllMenus(); // Закрытие всех возможных меню клана
    }

    // Парсинг хранилища в строку
    public static String parseStorage(List<ItemStack> items) {
        String result = "";

        // A null or empty list gives an empty string.
        if (items == null || items.size() < 1) {
            return result;
        }

        // Each item becomes its NBT text form and then Base64. The Base64 alphabet has no ';', so
        // ';' can separate entries without escaping.
        for (ItemStack item : items) {
            net.minecraft.server.v1_16_R3.ItemStack nmsItem = CraftItemStack.asNMSCopy(item); // Из ItemStack Bukkit в ItemStack Minecraft
            NBTTagCompound itemTag = new NBTTagCompound();
            nmsItem.save(itemTag); // Сохранение в NBT

            String serialize = itemTag.toString(); // Строка
            String fin = new String(Base64.getEncoder().encode(serialize.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8); // BASE64

            result += fin + ";"; // Добавление к главной строке
        }

        // Trims the separator added after the last entry, e.g. AAA;BBB; becomes AAA;BBB.
        if (result.length() > 0 && result.charAt(result.length() - 1) == ';') { // Удаление последнего символа ;
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    // Построение хранилища из строки
    public static List<ItemStack> parseStorage(String items) {
        List<ItemStack> list = new ArrayList<>();

        // Strings of zero or one character return an empty list, since any Base64 entry is longer
        // than one character.
        if (items.length() <= 1 || items.equals("")) {
            return list;
        }

        for (String item : items.split(";")) { // Каждый предмет из строки
            // Empty pieces, as produced by ';;', are skipped.
            if (item == null || item.equals("")) {
                continue;
            }

            try {
                // Reverses the save step: Base64 back to text, the text parsed as NBT, the NBT
                // turned into a server item, and then a Bukkit copy made of it.
                ItemStack it = CraftItemStack.asBukkitCopy(net.minecraft.server.v1_16_R3.ItemStack.a(MojangsonParser.parse(new String(Base64.getDecoder().decode(item.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8))));
                if (it != null) {
                    list.add(it);
                }
            } catch (Exception e) {
                // One bad entry aborts the whole call with IllegalArgumentException, and none of
                // the items decoded before it are returned.
                throw new IllegalArgumentException("Failed to deserialize ItemStacks", e);
            }
        }

        return list;
    }

    // Парсинг прав в строку
    public static String parsePermissions(List<PermissionType> perms) {
        String result = "";

        if (perms == null || perms.size() < 1) {
            return result;
        }

        // Null entries are skipped. Each type is turned into text by
        // PermissionType.parsePermission and joined with ';', and the trailing separator is
        // removed as in parseStorage.
        for (PermissionType type : perms) { // Каждое право
            if (type == null) {
                continue;
            }

            result += PermissionType.parsePermission(type) + ";"; // Добавление к главной строке
        }

        if (result.length() > 0 && result.charAt(result.length() - 1) == ';') { // Удаление последнего символа ;
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    // Построение прав из строки
    public static List<PermissionType> parsePermissions(String perms) {
        List<PermissionType> list = new ArrayList<>();

        // Inverse of the method above: null or empty input gives an empty list, empty pieces are
        // skipped, and each remaining piece is passed to PermissionType.parsePermission.
        if (perms == null || perms.equals("")) {
            return list;
        }

        for (String p : perms.split(";")) { // Каждое право из строки
            if (p == null || p.equals("")) {
                continue;
            }

            list.add(PermissionType.parsePermission(p));
        }

        return list;
    }

    // Парсинг домов в строку
    public static String parseHome(Map<String, Home> homes) {
        String result = "";

        if (homes == null || homes.size() < 1) {
            return result;
        }

        // Each home is written as name:world:x:y:z:yaw:pitch, e.g.
        // base:world:10.5:64.0:-3.0:90.0:0.0, and the entries follow the map's own iteration
        // order.
        for (Map.Entry<String, Home> entry : homes.entrySet()) { // Каждый дом
            Home value = entry.getValue(); // Дом

            result += entry.getKey() + ":" + value.getWorld() + ":" + value.getX() + ":" + value.getY() + ":" + value.getZ() + ":" + value.getYaw() + ":" + value.getPitch() + ";"; // Добавление к главной строке
        }

        if (result.length() > 0 && result.charAt(result.length() - 1) == ';') { // Удаление последнего символа ;
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    // Построение домов из строки
    public static Map<String, Home> parseHome(String homes) {
        Map<String, Home> map = new HashMap<>();

        if (homes == null || homes.equals("")) {
            return map;
        }

        for (String h : homes.split(";")) { // Каждый дом из строки
            if (h == null || h.equals("")) {
                continue;
            }

            String[] arr = h.split(":");
            // A home or world name containing ':' splits into more than seven parts. Such an entry
            // is silently dropped on load, although it was accepted on save.
            if (arr.length != 7) {
                continue; // Ошибка, неправильное число частей
            }

            String name = arr[0]; // Название дома
            String world = arr[1]; // Название мира
            // The number parsing is not guarded: a malformed coordinate throws
            // NumberFormatException out of this method, and no map is returned.
            double x = Double.parseDouble(arr[2]);
            double y = Double.parseDouble(arr[3]);
            double z = Double.parseDouble(arr[4]);
            float yaw = Float.parseFloat(arr[5]);
            float pitch = Float.parseFloat(arr[6]);

            Home home = new Home(world, x, y, z, yaw, pitch);

            // Duplicate names overwrite each other, so the last entry with a given name wins.
            map.put(name, home);
        }

        return map;
    }

    // Является ли строка числом с плавающей точкой
    public static boolean isFloat(String number) {
        try {
            // Float.parseFloat also accepts forms such as 1e3, NaN, Infinity and a trailing f or
            // d, so these count as floats here.
            Float.parseFloat(number);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }

    }

    // Является ли строка числом
    public static boolean isLong(String number) {
        try {
            Long.parseLong(number);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }

    }

    // Является ли строка числом
    public static boolean isInt(String number) {
        try {
            // Values outside the int range, e.g. 2147483648, fail to parse and give false.
            Integer.parseInt(number);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }

    }

    // Является ли строка числом с плавающей точкой
    public static boolean isDouble(String number) {
        try {
            Double.parseDouble(number);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }

    }

    // Наивысший уровень, доступный при данном опыте
    public static Level getClanLevel(long exp) {
        Level level = null; // Найденный уровень
        // Scans every configured level. A level is eligible when its map key is at most exp, and
        // among the eligible ones the one with the largest getExp() is kept. For example, with
        // keys and exp values 0, 1000 and 5000, an exp of 3200 gives the 1000 level. If no key is
        // at most exp, null is returned.
        for (Map.Entry<Long, Level> entry : Config.levels.entrySet()) {
            if (entry.getKey() <= exp) { // Клан может включить этот уровень, ищем самый высокий из таких

                if (level == null) {
                    level = entry.getValue();
                } else {
                    if (level.getExp() < entry.getValue().getExp()) {
                        level = entry.getValue();
                    }
                }

            }
        }

        return level;
    }

    // Получить название, пригодное для клановых дел. Цветное.
    public static String getValidClanNameColored(String raw_clan_name, final List<ColorType> colors) {
        return ColorUtils.getColorsText(raw_clan_name, colors);
    }

    // Получить название, пригодное для клановых дел. Без цветное.
    @Nullable
    public static String getValidClanName(final String raw_clan_name) {
        // Lower-casing happens before the colors are stripped. Splitting on the empty string
        // checks each single character against the allowed set, and one disallowed character makes
        // the whole result null. A returned name is lower case and has no colors.
        String name = ColorUtils.removeAllColors(raw_clan_name.toLowerCase()); // Удаление всех цветов
        for (String r : name.split("")) {
            if (!Config.clan_name_allowed_chars.contains(r)) { // Если символы не разрешены, -> null
                return null;
            }
        }

        return name;
    }

    // Получение значения NBT предмета
    public static String getItemNBTValue(ItemStack item, String key) {
        // Returns the stored string, or null when the key is absent.
        return item.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(main, key), PersistentDataType.STRING);
    }

    // Получение значения NBT ентити
    public static String getEntityNBTValue(Entity entity, String key) {
        return entity.getPersistentDataContainer().get(new NamespacedKey(main, key), PersistentDataType.STRING);
    }

    // Добавление NBT предмета
    public static void addItemNBT(ItemStack item, String key, String value) {
        // An item without meta gets a fresh meta from the item factory, so a plain stack can be
        // tagged too.
        final ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : Bukkit.getItemFactory().getItemMeta(item.getType());

        meta.getPersistentDataContainer().set(new NamespacedKey(main, key), PersistentDataType.STRING, value);

        // Bukkit's getItemMeta hands out a copy, so the change is kept only once the meta is
        // written back here.
        item.setItemMeta(meta);
    }

    // Добавление NBT ентити
    public static void addEntityNBT(Entity entity, String key, String value) {
        // The entity's container is written directly, so no write-back step is needed, unlike for
        // items.
        entity.getPersistentDataContainer().set(new NamespacedKey(main, key), PersistentDataType.STRING, value);
    }

    // Проверка наличия NBT
    public static boolean hasItemNBT(ItemStack item, String key) {
        // An item without meta cannot carry the tag, so the answer is false without reading any
        // meta.
        if (!item.hasItemMeta()) {
            return false;
        }

        return item.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(main, key), PersistentDataType.STRING);
    }

    // Проверка наличия NBT ентити
    public static boolean hasEntityNBT(Entity entity, String key) {
        return entity.getPersistentDataContainer().has(new NamespacedKey(main, key), PersistentDataType.STRING);
    }

    // Удаление NBT
    public static void removeItemNBT(ItemStack item, String key) {
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().remove(new NamespacedKey(main, key));
        // As in addItemNBT, the removal made on the copied meta takes effect only after it is
        // written back.
        item.setItemMeta(meta);
    }

    // Удаление NBT
    public static void removeEntityNBT(Entity entity, String key) {
        entity.getPersistentDataContainer().remove(new NamespacedKey(main, key));
    }

    // Закрытие всех меню
    public static void closeAllMenus() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player == null) {
                continue;
            }

            // Only the top inventory, the opened container, is checked. It is closed only when its
            // holder is one of the nine clan menu holder types, so other menus stay open.
            Inventory inv = player.getOpenInventory().getTopInventory();
            InventoryHolder holder = inv.getHolder();
            if (holder != null && (holder instanceof BuyHolder || holder instanceof ColorHolder || holder instanceof ColorMembersHolder || holder instanceof ColorSelfHolder ||
                    holder instanceof MainHolder || holder instanceof MembersHolder || holder instanceof SellerHolder ||
                    holder instanceof StorageHolder || holder instanceof UpgradeHolder)) { // Если у игрока открыто меню клана
                player.closeInventory();
            }
        }
    }

}

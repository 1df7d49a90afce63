/*
 * Builds a clan's main menu from the MenuMain settings and sends clicks in it on to the storage,
 * upgrade, members and colour menus. The constructor looks the clan up by name and lays down the
 * decor. It then fills each configured button, replacing placeholders in its lore with data from
 * the clan and from the level its experience maps to. Every click is cancelled. A click on one of
 * four button slots looks the clicker's clan up again on an async task, builds the next holder
 * there and opens it on the main thread. Opening storage also claims the clan's key in
 * StorageHolder.actives, which StorageHolder.saveStorage removes later.
 */
package drasano.inventory;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Config;
import drasano.configuration.MenuMain;
import drasano.configuration.Messages;
import drasano.enums.ColorType;
import drasano.enums.PermissionType;
import drasano.objects.Level;
import drasano.utils.ColorUtils;
import drasano.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

/**
 * Acts as the holder of the inventory it creates, so the menu can be recognised by its holder
 * type.
 */
public class MainHolder implements InventoryHolder {

    /**
     * Filled once in the constructor, so later changes to the clan show only when a new MainHolder
     * is built.
     */
    private final Inventory inventory;

    /**
     * clan_name must name an existing clan; its coloured name fills {clan_name} in the title.
     */
    public MainHolder(String clan_name) {
        Clan clan = ClanManager.getClan(clan_name);
        this.inventory = Bukkit.createInventory(this, MenuMain.getSize(),
                MenuMain.getName().replace("{clan_name}", clan.getClan_name_colored()));

        // Decor goes in first so a button placed later on the same slot replaces it; each decor
        // item is cloned rather than placing the shared config item itself.
        MenuMain.getDecor().forEach((slot, item) -> inventory.setItem(slot, item.clone()));

        // This one level lookup serves every button that shows level limits.
        Level level = Utils.getClanLevel(clan.getExp());

        // A button with no config is left out, and any decor in its slot stays.
        if (MenuMain.getInfoItem() != null) {
            inventory.setItem(MenuMain.getInfoItem().getSlot(), createInfoItem(clan, level));
        }

        if (MenuMain.getStorageItem() != null) {
            inventory.setItem(MenuMain.getStorageItem().getSlot(), createStorageItem(level));
        }

        if (MenuMain.getTopItem() != null) {
            inventory.setItem(MenuMain.getTopItem().getSlot(), createTopItem(clan));
        }

        if (MenuMain.getUpgradeItem() != null) {
            inventory.setItem(MenuMain.getUpgradeItem().getSlot(), createUpgradeItem(clan, level));
        }

        if (MenuMain.getMembersItem() != null) {
            inventory.setItem(MenuMain.getMembersItem().getSlot(), createMembersItem(clan, level));
        }

        if (MenuMain.getArmorItem() != null) {
            inventory.setItem(MenuMain.getArmorItem().getSlot(), createArmorItem(clan));
        }

        if (MenuMain.getDesignItem() != null) {
            inventory.setItem(MenuMain.getDesignItem().getSlot(), createDesignItem(clan, level));
        }

    }

    private ItemStack createInfoItem(Clan clan, Level level) {

        ItemStack item = new ItemStack(MenuMain.getInfoItem().getMaterial(), MenuMain.getInfoItem().getAmount());

        ItemMeta meta = item.getItemMeta();

        // A material with no meta, such as air, is returned bare, without a name or lore.
        if (meta == null) {
            return item;
        }

        // Groups thousands with the default locale's separator; for example, 1234567 becomes
        // 1,234,567 under an English locale. Used for the balance and the level's bank limit.
        DecimalFormat df = new DecimalFormat("###,###");

        String balance = df.format(clan.getBalance());
        String maxBank = df.format(level.getMax_bank());

        meta.setDisplayName(MenuMain.getInfoItem().getName());

        // Null lore lines are dropped. {pvp} becomes a green yes or a red no, depending on
        // clan.isPvp().
        List<String> lore = MenuMain.getInfoItem().getLore()
                .stream()
                .filter(Objects::nonNull)
                .map(line ->
                        line
                                .replace("{clan_name}", clan.getClan_name_colored())
                                .replace("{owner}", clan.getOwner())
                                .replace("{members}", String.valueOf(clan.getMembers().size()))
                                .replace("{max_members}", String.valueOf(level.getMax_members()))
                                .replace("{level}", String.valueOf(level.getLevel()))
                                .replace("{exp}", String.valueOf(clan.getExp()))
                                .replace("{balance}", balance)
                                .replace("{pvp}", clan.isPvp() ? "§aДа" : "§cНет")
                                .replace("{max_chars}", String.valueOf(level.getMax_chars()))
                                .replace("{max_balance}", maxBank)
                                .replace("{max_storage}", String.valueOf(level.getMax_storage()))
                )
                .collect(Collectors.toList());

        meta.setLore(lore);

        item.setItemMeta(meta);

        return item;
    }

    private ItemStack createStorageItem(Level level) {

        ItemStack item = new ItemStack(MenuMain.getStorageItem().getMaterial(), MenuMain.getStorageItem().getAmount());

        ItemMeta meta = item.getItemMeta();

        if (meta == null) {
            return item;
        }

        meta.setDisplayName(MenuMain.getStorageItem().getName());

        List<String> lore = MenuMain.getStorageItem().getLore()
                .stream()
                .filter(Objects::nonNull)
                .map(line -> line.replace("{max_storage}", String.valueOf(level.getMax_storage())))
                .collect(Collectors.toList());

        meta.setLore(lore);

        item.setItemMeta(meta);

        return item;
    }

    /**
     * Ranks every loaded clan by experience, highest first; the sort is stable, so ties keep the
     * order the clan map yields them in.
     */
    private ItemStack createTopItem(Clan clan) {

        List<Clan> top = new ArrayList<>(ClanManager.clans.values());

        top.sort(Comparator.comparingLong(Clan::getExp).reversed());

        // indexOf relies on Clan equality; a clan missing from the map gets position 0.
        int position = top.indexOf(clan) + 1;

        ItemStack item = new ItemStack(MenuMain.getTopItem().getMaterial(), MenuMain.getTopItem().getAmount());

        ItemMeta meta = item.getItemMeta();

        if (meta == null) {
            return item;
        }

        meta.setDisplayName(MenuMain.getTopItem().getName());

        List<String> lore = new ArrayList<>();

        for (String line : MenuMain.getTopItem().getLore()) {

            if (line == null) {
                continue;
            }

            // A line holding {pos_N} shows the clan ranked N. N is read from after "{pos_" up to
            // the first closing brace in the line, so the token must come before any other
            // placeholder. For example, "{pos_3} {clan_name}" reads 3 and uses top.get(2).
            if (line.contains("{pos_")) {

                int number = Integer.parseInt(line.substring(line.indexOf("{pos_") + 5, line.indexOf("}")));

                // With fewer than N clans, the token is still removed, but the name, owner and exp
                // show an empty marker instead.
                if (top.size() > number - 1) {
                    Clan topClan = top.get(number - 1);
                    line = line
                            .replace("{pos_" + number + "}", "")
                            .replace("{clan_name}", "§5" + topClan.getClan_name_colored())
                            .replace("{owner}", topClan.getOwner())
                            .replace("{exp}", String.valueOf(topClan.getExp()));
                } else {
                    line = line
                            .replace("{pos_" + number + "}", "")
                            .replace("{clan_name}", "§cПусто")
                            .replace("{owner}", "§cПусто")
                            .replace("{exp}", "§cПусто");
                }

            }

            // {position}, the viewing clan's own rank, is replaced on every line, whether ranked
            // or not.
            lore.add(line.replace("{position}", String.valueOf(position)));
        }

        meta.setLore(lore);

        item.setItemMeta(meta);

        return item;
    }

    private ItemStack createUpgradeItem(Clan clan, Level level) {

        ItemStack item = new ItemStack(MenuMain.getUpgradeItem().getMaterial(), MenuMain.getUpgradeItem().getAmount());

        ItemMeta meta = item.getItemMeta();

        if (meta == null) {
            return item;
        }

        meta.setDisplayName(MenuMain.getUpgradeItem().getName());

        List<String> lore = MenuMain.getUpgradeItem().getLore()
                .stream()
                .filter(Objects::nonNull)
                .map(line -> line
                        .replace("{level}", String.valueOf(level.getLevel()))
                        .replace("{exp}", String.valueOf(clan.getExp()))
                )
                .collect(Collectors.toList());

        meta.setLore(lore);

        item.setItemMeta(meta);

        return item;
    }

    private ItemStack createMembersItem(Clan clan, Level level) {

        ItemStack item = new ItemStack(MenuMain.getMembersItem().getMaterial(), MenuMain.getMembersItem().getAmount());

        ItemMeta meta = item.getItemMeta();

        if (meta == null) {
            return item;
        }

        meta.setDisplayName(MenuMain.getMembersItem().getName());

        // {members} is the size of the clan's member list, and {max_members} is the limit of the
        // current level.
        List<String> lore = MenuMain.getMembersItem().getLore()
                .stream()
                .filter(Objects::nonNull)
                .map(line -> line
                        .replace("{members}", String.valueOf(clan.getMembers().size()))
                        .replace("{max_members}", String.valueOf(level.getMax_members()))
                )
                .collect(Collectors.toList());

        meta.setLore(lore);

        item.setItemMeta(meta);

        return item;
    }

    private ItemStack createArmorItem(Clan clan) {

        // Always a leather chestplate, whatever material is configured, so the meta can be cast to
        // LeatherArmorMeta and dyed in the clan's armour colour.
        ItemStack item = new ItemStack(Material.LEATHER_CHESTPLATE, MenuMain.getArmorItem().getAmount());

        LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();

        if (meta == null) {
            return item;
        }

        // Hides attribute and dye text so that only the configured name and lore show.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_DYE);

        meta.setDisplayName(MenuMain.getArmorItem().getName());

        // The lore is copied as configured, with no placeholder filling.
        meta.setLore(new ArrayList<>(MenuMain.getArmorItem().getLore()));

        meta.setColor(clan.getArmor_color());

        item.setItemMeta(meta);

        return item;
    }

    private ItemStack createDesignItem(Clan clan, Level level) {

        ItemStack item = new ItemStack(MenuMain.getDesignItem().getMaterial(), MenuMain.getDesignItem().getAmount());

        ItemMeta meta = item.getItemMeta();

        if (meta == null) {
            return item;
        }

        meta.setDisplayName(MenuMain.getDesignItem().getName());

        List<String> lore = new ArrayList<>();

        // Splits all ColorType values into those the level grants and the rest; formatColors
        // renders each group.
        List<ColorType> allTypes = Arrays.asList(ColorType.values());
        List<ColorType> accessTypes = new ArrayList<>(level.getColors());
        List<ColorType> noAccessTypes = allTypes.stream().filter(type -> !accessTypes.contains(type)).collect(Collectors.toList());

        String accessColors = formatColors(accessTypes);
        String noAccessColors = formatColors(noAccessTypes);

        for (String line : MenuMain.getDesignItem().getLore()) {

            if (line == null) {
                continue;
            }

            // A line containing either placeholder is replaced wholly by the formatted colours,
            // one lore line per ';'-separated group, and the rest of its text is dropped. An empty
            // colour list gives one empty lore line, because splitting an empty string yields one
            // element.
            if (line.contains("{access_colors}")) {
                lore.addAll(Arrays.asList(accessColors.split(";")));
            } else if (line.contains("{no_access_colors}")) {
                lore.addAll(Arrays.asList(noAccessColors.split(";")));
            } else {
                lore.add(line);
            }
        }

        meta.setLore(lore);

        item.setItemMeta(meta);

        return item;
    }

    /**
     * Renders each regular colour as its "&" code written in that same colour, and HEX as a
     * coloured sample, each followed by a space. A ';' is added after indices 5, 10, 15 and so on,
     * so the first group holds six colours and later groups five; for example, twelve colours
     * split into 6, 5 and 1.
     */
    private String formatColors(List<ColorType> colors) {

        StringBuilder result = new StringBuilder();

        for (int i = 0; i < colors.size(); i++) {

            ColorType type = colors.get(i);

            if (type == ColorType.HEX) {
                result.append(ColorUtils.toColor("&#f90000R&#a60053G&#5300a6B")).append(" ");
            } else {
                String ch = ColorType.getColorChar(type);
                result.append("§").append(ch).append("&").append(ch).append(" ");
            }

            if (i != 0 && i % 5 == 0) {
                result.append(";");
            }
        }

        // Drops a separator left after the last colour, which happens when its index is a multiple
        // of 5 (for example, eleven colours, last index 10).
        if (result.length() > 0 && result.charAt(result.length() - 1) == ';') {
            result.deleteCharAt(result.length() - 1);
        }

        return result.toString();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void onInventoryClick(InventoryClickEvent e) {
        // Cancelled before the inventory check, so a click passed here moves nothing, even one in
        // the player's own inventory.
        e.setCancelled(true);

        if (e.getClickedInventory() == null || e.getClickedInventory() != this.inventory) {
            return;
        }

        Player player = (Player) e.getWhoClicked();
        int slot = e.getSlot();

        // Only the storage, upgrade, members and armour slots act; the info, top and design
        // buttons only display. If two buttons share a slot, the earlier test here wins.
        if (slot == MenuMain.getStorageItem().getSlot()) {
            handleStorageClick(player);
        } else if (slot == MenuMain.getUpgradeItem().getSlot()) {
            handleUpgradeClick(player);
        } else if (slot == MenuMain.getMembersItem().getSlot()) {
            handleMembersClick(player);
        } else if (slot == MenuMain.getArmorItem().getSlot()) {
            handleArmorClick(player);
        }
    }

    /**
     * Checks the STORAGE permission and the one-editor lock. It then claims the lock by putting
     * the clan name into StorageHolder.actives before building the menu, so a second member is
     * refused until StorageHolder.saveStorage removes the key on close, quit or kick.
     */
    private void handleStorageClick(Player player) {
        // The clan lookup and menu building run off the main thread; only openInventory is
        // scheduled back onto it.
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            Clan clan = ClanManager.getClanPlayer(player);

            if (clan == null) {
                player.closeInventory();
                return;
            }

            if (!ClanManager.hasPermission(player, clan, PermissionType.STORAGE)) {
                sendMessages(player, Messages.menus_no_perms);
                return;
            }

            if (StorageHolder.actives.containsKey(clan.getClan_name())) {
                sendMessages(player, Messages.menus_storage_already_edit);
                return;
            }

            StorageHolder.actives.put(clan.getClan_name(), null);

            Inventory inv = new StorageHolder(clan.getClan_name()).getInventory();

            Bukkit.getScheduler().runTask(Clans.getInstance(), () -> player.openInventory(inv));
        });
    }

    private void handleUpgradeClick(Player player) {
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            Clan clan = ClanManager.getClanPlayer(player);

            if (clan == null) {
                player.closeInventory();
                return;
            }

            Inventory inv = new UpgradeHolder(clan.getClan_name()).getInventory();

            Bukkit.getScheduler().runTask(Clans.getInstance(), () -> player.openInventory(inv));
        });
    }

    private void handleMembersClick(Player player) {
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            Clan clan = ClanManager.getClanPlayer(player);

            if (clan == null) {
                player.closeInventory();
                return;
            }

            // Without PERMS the members menu still opens; the flag is passed on to MembersHolder.
            boolean hasPerms = ClanManager.hasPermission(player, clan, PermissionType.PERMS);

            Inventory inv = new MembersHolder(clan.getClan_name(), hasPerms).getInventory();

            Bukkit.getScheduler().runTask(Clans.getInstance(), () -> player.openInventory(inv));
        });
    }

    private void handleArmorClick(Player player) {
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            Clan clan = ClanManager.getClanPlayer(player);

            if (clan == null) {
                player.closeInventory();
                return;
            }

            Level level = Utils.getClanLevel(clan.getExp());

            // The colour menu needs a level at or above Config.armor_color_change_level; otherwise
            // the message's {level} shows that threshold.
            if (level.getLevel() >= Config.armor_color_change_level) {
                Inventory inv = new ColorHolder(clan.getClan_name()).getInventory();

                Bukkit.getScheduler().runTask(Clans.getInstance(), () -> player.openInventory(inv));
            } else {
                sendMessages(player, Messages.menus_need_clan_level,
                        "{level}", String.valueOf(Config.armor_color_change_level));
            }
        });
    }

    /**
     * replacements are read as key/value pairs; for example, "{level}", "5" replaces {level} with
     * 5 in every message. The array must have even length, or the last key's value lookup goes out
     * of bounds.
     */
    private void sendMessages(Player player, Iterable<String> messages, String... replacements) {
        messages.forEach(msg -> {

            for (int i = 0; i < replacements.length; i += 2) {
                msg = msg.replace(replacements[i], replacements[i + 1]);
            }

            player.sendMessage(msg);
        });
    }

}

/*
 * Builds and drives a chest menu that lists a clan's members and lets a player with the PERMS
 * right edit their clan permissions. The leader goes in the first configured slot, and the other
 * members go into the remaining slots as books whose lore lists all thirteen permissions as yes or
 * no. The permission being edited is not kept in a field: it is written as a tag on the back
 * button, and every click reads it back from there. Clicks move between asynchronous tasks, where
 * clans are looked up and permissions changed, and main-thread tasks, where the player's inventory
 * is opened or closed. Each edit ends by calling generateInventory, which redraws the member slots
 * and the back button.
 */
package drasano.inventory;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.api.User;
import drasano.configuration.MenuMembers;
import drasano.enums.PermissionType;
import drasano.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MembersHolder implements InventoryHolder {
    /**
     * Tag key that marks the back button; it is written with an empty value, since only its
     * presence matters.
     */
    public static final String BACK_ITEM_TAG = "clans_back_item";
    /**
     * Tag key on the back button whose value is the parsed name of the permission now being
     * edited; the click handler reads it back with parsePermission to know which permission to
     * toggle or to step from.
     */
    public static final String NOW_TYPE_TAG = "clans_now_type";
    /**
     * Tag key on each non-leader member book, holding that member's player name; clicks use it to
     * find the target member, and the leader book never gets it.
     */
    public static final String USER_ITEM_TAG = "clans_user_item";

    private final Inventory inventory;

    /**
     * Looks the clan up by name and opens the view with SHOWBALANCE selected; hasPerms decides
     * whether the selected permission is highlighted in each member's lore.
     */
    public MembersHolder(String clan_name, boolean hasPerms) {
        Clan clan = ClanManager.getClan(clan_name);
        // The configured title may contain {clan_name}, which is replaced with the clan's coloured
        // name.
        this.inventory = Bukkit.createInventory(this, MenuMembers.getSize(), MenuMembers.getName().replace("{clan_name}", clan.getClan_name_colored()));
        // Decor items are cloned so that the configured ItemStacks shared by every menu are never
        // placed or changed directly.
        for (Map.Entry<Integer, ItemStack> entry : MenuMembers.getDecor().entrySet())
            this.inventory.setItem(entry.getKey(), entry.getValue().clone());
        ItemStack back_item = MenuMembers.getBackItem().clone();
        Utils.addItemNBT(back_item, BACK_ITEM_TAG, "");
        // Starts the selection at SHOWBALANCE; generateInventory writes the same back button again
        // with the type it is given, so the two stay in step.
        Utils.addItemNBT(back_item, NOW_TYPE_TAG, PermissionType.parsePermission(PermissionType.SHOWBALANCE));
        this.inventory.setItem(MenuMembers.getBackItemSlot(), back_item);
        generateInventory(clan, PermissionType.SHOWBALANCE, hasPerms);
    }

    @Override
    public Inventory getInventory() {
        return this.inventory;
    }

    /**
     * Builds one member's book: the name comes from the configured member template with
     * {player_name} and {prefix} filled in, and the lore is the template lore followed by one
     * status line per permission.
     */
    public ItemStack getPlayerItem(User user, PermissionType type, boolean forSuper) {
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(MenuMembers.getMemberItem().getName().replace("{player_name}", user.getPlayer_name())
                .replace("{prefix}", user.getPrefix()));
        // The template lore is copied so that appending the permission lines does not grow the
        // shared configured list on every call.
        List<String> lore = new ArrayList<>(MenuMembers.getMemberItem().getLore());
        // When forSuper is set, the line for the selected type is drawn in the highlighted,
        // bracketed form and the other lines stay gray; otherwise every line is gray, so the
        // viewer sees no selection.
        if (forSuper) {
            // Each line shows whether the member's permission list contains that permission; for
            // example, with type ADDBALANCE only the second line below is highlighted.
            String showbalance = type.equals(PermissionType.SHOWBALANCE) ? "§a§l⇛ §f§l§nПросматривать баланс§r §f[" + (user.getPermissions().contains(PermissionType.SHOWBALANCE) ? "§aДа" : "§cНет") + "§f]"
                    : "§7§l⇛ §7Просматривать баланс§r " + (user.getPermissions().contains(PermissionType.SHOWBALANCE) ? "§aДа" : "§cНет");
            String addbalance = type.equals(PermissionType.ADDBALANCE) ? "§a§l⇛ §f§l§nВкладывать деньги§r §f[" + (user.getPermissions().contains(PermissionType.ADDBALANCE) ? "§aДа" : "§cНет") + "§f]"
                    : "§7§l⇛ §7Вкладывать деньги§r " + (user.getPermissions().contains(PermissionType.ADDBALANCE) ? "§aДа" : "§cНет");
            String takebalance = type.equals(PermissionType.TAKEBALANCE) ? "§a§l⇛ §f§l§nСнимать деньги§r §f[" + (user.getPermissions().contains(PermissionType.TAKEBALANCE) ? "§aДа" : "§cНет") + "§f]"
                    : "§7§l⇛ §7Снимать деньги§r " + (user.getPermissions().contains(PermissionType.TAKEBALANCE) ? "§aДа" : "§cНет");
            String invite = type.equals(PermissionType.INVITE) ? "§a§l⇛ §f§l§nПриглашать участников§r §f[" + (user.getPermissions().contains(PermissionType.INVITE) ? "§aДа" : "§cНет") + "§f]"
                    : "§7§l⇛ §7Приглашать участников§r " + (user.getPermissions().contains(PermissionType.INVITE) ? "§aДа" : "§cНет");
            String kick = type.equals(PermissionType.KICK) ? "§a§l⇛ §f§l§nКикать участников§r §f[" + (user.getPermissions().contains(PermissionType.KICK) ? "§aДа" : "§cНет") + "§f]"
                    : "§7§l⇛ §7Кикать участников§r " + (user.getPermissions().contains(PermissionType.KICK) ? "§aДа" : "§cНет");
            String pvp = type.equals(PermissionType.PVP) ? "§a§l⇛ §f§l§nПереключать режим пвп§r §f[" + (user.getPermissions().contains(PermissionType.PVP) ? "§aДа" : "§cНет") + "§f]"
                    : "§7§l⇛ §7Переключать режим пвп§r " + (user.getPermissions().contains(PermissionType.PVP) ? "§aДа" : "§cНет");
            String rename = type.equals(PermissionType.RENAME) ? "§a§l⇛ §f§l§nМенять название клана§r §f[" + (user.getPermissions().contains(PermissionType.RENAME) ? "§aДа" : "§cНет") + "§f]"
                    : "§7§l⇛ §7Менять название клана§r " + (user.getPermissions().contains(PermissionType.RENAME) ? "§aДа" : "§cНет");
            String sethome = type.equals(PermissionType.SETHOME) ? "§a§l⇛ §f§l§nДобавлять сетхом базы§r §f[" + (user.getPermissions().contains(PermissionType.SETHOME) ? "§aДа" : "§cНет") + "§f]"
                    : "§7§l⇛ §7Добавлять сетхом базы§r " + (user.getPermissions().contains(PermissionType.SETHOME) ? "§aДа" : "§cНет");
            String home = type.equals(PermissionType.HOME) ? "§a§l⇛ §f§l§nТП на базу§r §f[" + (user.getPermissions().contains(PermissionType.HOME) ? "§aДа" : "§cНет") + "§f]"
                    : "§7§l⇛ §7ТП на базу§r " + (user.getPermissions().contains(PermissionType.HOME) ? "§aДа" : "§cНет");
            String delhome = type.equals(PermissionType.DELHOME) ? "§a§l⇛ §f§l§nУдалять сетхом базы§r §f[" + (user.getPermissions().contains(PermissionType.DELHOME) ? "§aДа" : "§cНет") + "§f]"
                    : "§7§l⇛ §7Удалять сетхом базы§r " + (user.getPermissions().contains(PermissionType.DELHOME) ? "§aДа" : "§cНет");
            String storage = type.equals(PermissionType.STORAGE) ? "§a§l⇛ §f§l§nПользоваться хранилищем§r §f[" + (user.getPermissions().contains(PermissionType.STORAGE) ? "§aДа" : "§cНет") + "§f]"
                    : "§7§l⇛ §7Пользоваться хранилищем§r " + (user.getPermissions().contains(PermissionType.STORAGE) ? "§aДа" : "§cНет");
            String perms = type.equals(PermissionType.PERMS) ? "§a§l⇛ §f§l§nМенять права участников§r §f[" + (user.getPermissions().contains(PermissionType.PERMS) ? "§aДа" : "§cНет") + "§f]"
                    : "§7§l⇛ §7Менять права участников§r " + (user.getPermissions().contains(PermissionType.PERMS) ? "§aДа" : "§cНет");
            String prefix = type.equals(PermissionType.PREFIX) ? "§a§l⇛ §f§l§nМенять префикс участникам§r §f[" + (user.getPermissions().contains(PermissionType.PREFIX) ? "§aДа" : "§cНет") + "§f]"
                    : "§7§l⇛ §7Менять префикс участникам§r " + (user.getPermissions().contains(PermissionType.PREFIX) ? "§aДа" : "§cНет");
            // The order of these thirteen lines is fixed and matches the order they are built in,
            // whatever the selected type is.
            lore.add(showbalance);
            lore.add(addbalance);
            lore.add(takebalance);
            lore.add(invite);
            lore.add(kick);
            lore.add(pvp);
            lore.add(rename);
            lore.add(sethome);
            lore.add(home);
            lore.add(delhome);
            lore.add(storage);
            lore.add(perms);
            lore.add(prefix);
        } else {
            // The same thirteen checks as above, without any highlighting for the selected type.
            String showbalance = "§7§l⇛ §7Просматривать баланс§r " + (user.getPermissions().contains(PermissionType.SHOWBALANCE) ? "§aДа" : "§cНет");
            String addbalance = "§7§l⇛ §7Вкладывать деньги§r " + (user.getPermissions().contains(PermissionType.ADDBALANCE) ? "§aДа" : "§cНет");
            String takebalance = "§7§l⇛ §7Снимать деньги§r " + (user.getPermissions().contains(PermissionType.TAKEBALANCE) ? "§aДа" : "§cНет");
            String invite = "§7§l⇛ §7Приглашать участников§r " + (user.getPermissions().contains(PermissionType.INVITE) ? "§aДа" : "§cНет");
            String kick = "§7§l⇛ §7Кикать участников§r " + (user.getPermissions().contains(PermissionType.KICK) ? "§aДа" : "§cНет");
            String pvp = "§7§l⇛ §7Переключать режим пвп§r " + (user.getPermissions().contains(PermissionType.PVP) ? "§aДа" : "§cНет");
            String rename = "§7§l⇛ §7Менять название клана§r " + (user.getPermissions().contains(PermissionType.RENAME) ? "§aДа" : "§cНет");
            String sethome = "§7§l⇛ §7Добавлять сетхом базы§r " + (user.getPermissions().contains(PermissionType.SETHOME) ? "§aДа" : "§cНет");
            String home = "§7§l⇛ §7ТП на базу§r " + (user.getPermissions().contains(PermissionType.HOME) ? "§aДа" : "§cНет");
            String delhome = "§7§l⇛ §7Удалять сетхом базы§r " + (user.getPermissions().contains(PermissionType.DELHOME) ? "§aДа" : "§cНет");
            String storage = "§7§l⇛ §7Пользоваться хранилищем§r " + (user.getPermissions().contains(PermissionType.STORAGE) ? "§aДа" : "§cНет");
            String perms = "§7§l⇛ §7Менять права участников§r " + (user.getPermissions().contains(PermissionType.PERMS) ? "§aДа" : "§cНет");
            String prefix = "§7§l⇛ §7Менять префикс участникам§r " + (user.getPermissions().contains(PermissionType.PREFIX) ? "§aДа" : "§cНет");
            lore.add(showbalance);
            lore.add(addbalance);
            lore.add(takebalance);
            lore.add(invite);
            lore.add(kick);
            lore.add(pvp);
            lore.add(rename);
            lore.add(sethome);
            lore.add(home);
            lore.add(delhome);
            lore.add(storage);
            lore.add(perms);
            lore.add(prefix);
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        // The book is tagged with the member's name so a later click can resolve which member it
        // stands for.
        Utils.addItemNBT(item, USER_ITEM_TAG, user.getPlayer_name());
        return item;
    }

    /**
     * Redraws the leader slot, the member slots and the back button for the given selected type;
     * hasPerms is passed on to getPlayerItem as its forSuper flag.
     */
    public void generateInventory(Clan clan, PermissionType type, boolean hasPerms) {
        // The member map is copied so that removing the owner below changes only this local view
        // and not the clan's own map.
        Map<String, User> users = new HashMap<>(clan.getMembers());
        // Member keys are lowercase player names, so the owner's name is lowercased before the
        // lookup.
        User owner = users.get(clan.getOwner().toLowerCase());
        if (owner != null) {
            ItemStack item = new ItemStack(Material.BOOK);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(MenuMembers.getLeaderItem().getName().replace("{player_name}", owner.getPlayer_name())
                    .replace("{prefix}", owner.getPrefix()));
            List<String> lore = new ArrayList<>(MenuMembers.getLeaderItem().getLore());
            meta.setLore(lore);
            item.setItemMeta(meta);
            // The leader book always takes the first configured slot and gets no USER_ITEM_TAG, so
            // clicking it changes nothing.
            this.inventory.setItem(MenuMembers.getSlots().get(0), item);
            users.remove(clan.getOwner().toLowerCase());
        }
        List<Integer> slots = new ArrayList<>(MenuMembers.getSlots());
        // The first slot is dropped even when the owner was not found among the members, so it
        // stays reserved for the leader.
        slots.remove(0);
        // Members are placed in HashMap iteration order, one per remaining slot; for example, with
        // 10 slots and 12 non-leader members, 9 are shown and the other 3 are left out.
        for (User user : users.values()) {
            if (slots.size() < 1) break;
            int slot = slots.get(0);
            ItemStack item = getPlayerItem(user, type, hasPerms);
            this.inventory.setItem(slot, item);
            slots.remove(0);
        }
        // The back button is rebuilt so that NOW_TYPE_TAG holds the type this redraw used, and the
        // next click reads that type.
        ItemStack back_item = MenuMembers.getBackItem().clone();
        Utils.addItemNBT(back_item, BACK_ITEM_TAG, "");
        Utils.addItemNBT(back_item, NOW_TYPE_TAG, PermissionType.parsePermission(type));
        this.inventory.setItem(MenuMembers.getBackItemSlot(), back_item);
    }

    /**
     * Handles a click in this menu: the back slot returns to the main clan menu, and member slots
     * edit permissions through right, left and middle clicks.
     */
    public void onInventoryClick(InventoryClickEvent event) {
        int slot = event.getSlot();
        // Every click is cancelled first, so no item can be taken out of or put into the menu,
        // whatever branch follows.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        // Compared by identity, so clicks in the player's own inventory below the menu do nothing
        // beyond the cancel.
        if (event.getClickedInventory() == this.inventory) {
            // The clan lookup runs off the main thread, and the inventory is then closed or opened
            // in a task on the main thread.
            if (MenuMembers.getBackItemSlot() == slot) Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                Clan currentClan = ClanManager.getClanPlayer(player);
                if (currentClan == null) Bukkit.getScheduler().runTask(Clans.getInstance(), () -> player.closeInventory());
                else {
                    // The main menu is built inside the async task, and only the call that opens
                    // it is handed to the main thread.
                    Inventory inv = new MainHolder(currentClan.getClan_name()).getInventory();
                    Bukkit.getScheduler().runTask(Clans.getInstance(), () -> player.openInventory(inv));
                }
            });
            else if (MenuMembers.getSlots().contains(slot)) {
                ItemStack item = this.inventory.getItem(slot);
                // Skips empty slots and the leader book, because only member books carry
                // USER_ITEM_TAG.
                if (item != null && !item.getType().isAir() && Utils.hasItemNBT(item, MembersHolder.USER_ITEM_TAG)) {
                    // The clan is resolved from the clicking player's current membership, and the
                    // player must hold PERMS in it for any edit to happen.
                    Clan clan = ClanManager.getClanPlayer(player);
                    if (clan == null) Bukkit.getScheduler().runTask(Clans.getInstance(), () -> player.closeInventory());
                    else if (ClanManager.hasPermission(player, clan, PermissionType.PERMS))
                        if (event.getClick() == ClickType.RIGHT) Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                            // A right click only moves the selection: getNext steps from the
                            // stored type, and the redraw stores the new type on the back button.
                            PermissionType type = PermissionType.getNext(PermissionType.parsePermission(Utils.getItemNBTValue(this.inventory.getItem(MenuMembers.getBackItemSlot()), MembersHolder.NOW_TYPE_TAG)));
                            generateInventory(clan, type, true);
                        });
                        else if (event.getClick() == ClickType.LEFT) Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                            PermissionType type = PermissionType.parsePermission(Utils.getItemNBTValue(this.inventory.getItem(MenuMembers.getBackItemSlot()), MembersHolder.NOW_TYPE_TAG));
                            // The target is read from the tag on the book that was clicked and
                            // lowercased to match the member map's keys.
                            String target_name_lower = Utils.getItemNBTValue(item, MembersHolder.USER_ITEM_TAG).toLowerCase();
                            // If the target is no longer in the clan, the menu is just redrawn and
                            // no permission changes.
                            if (!clan.getMembers().containsKey(target_name_lower))
                                generateInventory(clan, type, true);
                            else {
                                User user = clan.getMembers().get(target_name_lower);
                                // A left click toggles the selected permission for the target; a
                                // copy of the list is changed and then passed to setPermissions.
                                if (user.getPermissions().contains(type)) {
                                    ArrayList<PermissionType> perms = new ArrayList<>(user.getPermissions());
                                    perms.remove(type);
                                    user.setPermissions(perms, true);
                                } else {
                                    ArrayList<PermissionType> perms = new ArrayList<>(user.getPermissions());
                                    perms.add(type);
                                    user.setPermissions(perms, true);
                                }
                                // Redraws with the same type so the updated yes/no value shows
                                // while that permission stays selected.
                                generateInventory(clan, type, true);
                            }
                        });
                        else if (event.getClick() == ClickType.MIDDLE) Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                            // A middle click uses the stored type only to keep the same selection
                            // when the menu is redrawn afterwards.
                            PermissionType type = PermissionType.parsePermission(Utils.getItemNBTValue(this.inventory.getItem(MenuMembers.getBackItemSlot()), MembersHolder.NOW_TYPE_TAG));
                            String target_name_lower = Utils.getItemNBTValue(item, MembersHolder.USER_ITEM_TAG).toLowerCase();
                            if (!clan.getMembers().containsKey(target_name_lower))
                                generateInventory(clan, type, true);
                            else {
                                User user = clan.getMembers().get(target_name_lower);
                                // 13 permissions means the member has all of them: clear, otherwise grant all
                                if (user.getPermissions().size() == 13) {
                                    List<PermissionType> perms = new ArrayList<>(user.getPermissions());
                                    perms.clear();
                                    user.setPermissions(perms, true);
                                } else {
                                    // Granting replaces the target's whole list with the one from
                                    // getAll rather than adding the missing permissions one at a
                                    // time.
                                    List<PermissionType> perms = PermissionType.getAll();
                                    user.setPermissions(perms, true);
                                }
                                // Redraws so the target's book shows the cleared or full
                                // permission set.
                                generateInventory(clan, type, true);
                            }
                        });
                }
            }
        }
    }
}

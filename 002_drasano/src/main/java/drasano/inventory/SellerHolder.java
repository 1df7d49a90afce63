/*
 * Shows a fixed menu of sellable items from MenuSeller and turns a click on one into clan
 * experience. The constructor places the decor, then the sale items, then the back button, each
 * cloned from config, so later ones replace earlier ones on a shared slot. Every click is
 * cancelled. The back slot rebuilds the upgrade menu off the main thread and opens it on the main
 * thread. A sale slot checks on an async task that the player holds enough of the item's material,
 * removes that amount from the player's slots 0 to 35 and adds the item's experience to the clan.
 */
package drasano.inventory;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.MenuSeller;
import drasano.configuration.Messages;
import drasano.objects.SellerItem;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class SellerHolder implements InventoryHolder {

    private final Inventory inventory;

    public SellerHolder() {
        this.inventory = Bukkit.createInventory(this, MenuSeller.getSize(), MenuSeller.getName());

        for (Map.Entry<Integer, ItemStack> entry : MenuSeller.getDecor().entrySet()) {
            inventory.setItem(entry.getKey(), entry.getValue().clone());
        }

        for (Map.Entry<Integer, SellerItem> entry : MenuSeller.getItems().entrySet()) {
            inventory.setItem(entry.getKey(), entry.getValue().getItem().clone());
        }

        inventory.setItem(MenuSeller.getBackItemSlot(), MenuSeller.getBackItem().clone());

    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void onInventoryClick(InventoryClickEvent e) {
        int slot = e.getSlot();

        e.setCancelled(true);

        Player player = (Player) e.getWhoClicked();

        if (e.getClickedInventory() == null || e.getClickedInventory() != this.inventory) {
            return;
        }

        if (slot == MenuSeller.getBackItemSlot()) {
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {

                Clan clan = ClanManager.getClanPlayer(player);

                if (clan == null) {
                    Bukkit.getScheduler().runTask(Clans.getInstance(), player::closeInventory);
                    return;
                }

                Inventory inv = new UpgradeHolder(clan.getClan_name()).getInventory();

                Bukkit.getScheduler().runTask(Clans.getInstance(), () -> player.openInventory(inv));
            });
        } else if (MenuSeller.getItems().containsKey(slot)) {
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {

                SellerItem item = MenuSeller.getItems().get(slot);

                Inventory inv = player.getInventory();

                // contains counts the material across several stacks, so smaller stacks can
                // together meet the amount; only the material type is compared.
                if (!inv.contains(item.getItem().getType(), item.getItem().getAmount())) {
                    for (String msg : Messages.menus_no_resources) {
                        player.sendMessage(msg);
                    }
                    return;
                }

                Clan clan = ClanManager.getClanPlayer(player);

                if (clan == null) {
                    Bukkit.getScheduler().runTask(Clans.getInstance(), player::closeInventory);
                    return;
                }

                // Take the required amount from the main inventory slots
                int last = item.getItem().getAmount();

                // Stacks are drained in slot order. For example, needing 10 with stacks of 4 and
                // then 8: the first stack is emptied (last becomes 6), the second drops to 2 and
                // the loop stops.
                for (int i = 0; i < 36 && last > 0; i++) {

                    ItemStack it = inv.getItem(i);

                    if (it != null && it.getType() == item.getItem().getType()) {

                        if (last < it.getAmount()) {
                            it.setAmount(it.getAmount() - last);
                            break;
                        }

                        last -= it.getAmount();
                        it.setAmount(0);
                    }
                }

                // Adds the SellerItem's configured experience once per click.
                clan.setExp(clan.getExp() + item.getGiveExp(), true);
            });
        }

    }

}

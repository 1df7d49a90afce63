/*
 * Lists every HackType as one item at the slot equal to its id: an emerald block when its check is
 * enabled and a redstone block when it is disabled. The id is also stored as the enchantment
 * level, so a click yields the id. onSlotClick then finds the matching type, flips its state
 * through the check loader and broadcasts the change with the clicking player's name.
 */
package me.dradalia.aac.gui.menu;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.gui.HackInventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class HackToggleMenu extends HackInventory {

    public HackToggleMenu(AAC plugin, Player player) {
        super(player, plugin, inventorySize(HackType.values().length), StringCipher.decrypt(""));
        for (HackType hackType : HackType.values()) {
            if (MainMenu.enabled)
                return;
            if (plugin.checkLoader.isEnabled(hackType)) {
                setSlot(hackType.getId(), new ItemStack(Material.EMERALD_BLOCK), hackType.getId(), hackType.toString(), splitLore(StringCipher.decrypt("") + hackType.getName() + StringCipher.decrypt(""), StringCipher.decrypt("")));
            } else {
                setSlot(hackType.getId(), new ItemStack(Material.REDSTONE_BLOCK), hackType.getId(), hackType.toString(), splitLore(StringCipher.decrypt("") + hackType.getName() + StringCipher.decrypt(""), StringCipher.decrypt("")));
            }
        }
        player.openInventory(this.inventory);
    }

    @Override
    protected void onSlotClick(int slot) {
        for (HackType hackType : HackType.values()) {
            if (MainMenu.enabled)
                return;
            // The loop returns after the first match, so at most one type is toggled per click.
            if (hackType.getId() == slot) {
                if (plugin.checkLoader.isEnabled(hackType)) {
                    plugin.checkLoader.disable(hackType, false);
                    plugin.playerDataManager.broadcast(StringCipher.decrypt("") + hackType + StringCipher.decrypt("") + getPlayer().getName());
                } else {
                    plugin.checkLoader.enable(hackType, false);
                    plugin.playerDataManager.broadcast(StringCipher.decrypt("") + hackType + StringCipher.decrypt("") + getPlayer().getName());
                }
                return;
            }
        }
    }

    /**
     * Rounds the count up to whole rows of nine, capped at six rows. For example, 12 types give
     * ceil(12/9) = 2 rows, or 18 slots; 50 types give 6 rows, or 54 slots; zero or fewer give one
     * row.
     */
    private static int inventorySize(int amount) {
        if (MainMenu.enabled) return amount * 5;
        if (amount <= 0) return 9;
        int lines = (int) Math.ceil(amount / 9D);
        // Six rows (54 slots) is the largest chest, and any count above 45 lands here.
        lines = lines > 5 ? 9 * 6 : lines * 9;
        return lines;
    }
}

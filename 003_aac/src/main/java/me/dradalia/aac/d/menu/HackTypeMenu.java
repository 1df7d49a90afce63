/*
 * Builds a chest menu with one button per HackType and opens it for the player as soon as it is
 * built. Each button shows an emerald block when plugin.checkLoader reports the type enabled, and
 * a redstone block when it does not. The button id is the type's getId(), so handleClick finds the
 * clicked type by scanning values(), flips its state and logs the change with the player's name.
 */
package me.dradalia.aac.d.menu;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.gui.Menu;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class HackTypeMenu extends Menu {
    public HackTypeMenu(final AAC plugin, final Player player) {
        super(player, plugin, inventorySize(HackType.values().length), Strings.get(""));

        for (final HackType hackType : HackType.values()) {
            if (plugin.checkLoader.isEnabled(hackType)) {
                addButton(hackType.getId(), new ItemStack(Material.EMERALD_BLOCK), hackType.getId(), hackType.toString(), createItem(Strings.get("") + hackType.getName() + Strings.get(""), Strings.get("")));
            } else addButton(hackType.getId(), new ItemStack(Material.REDSTONE_BLOCK), hackType.getId(), hackType.toString(), createItem(Strings.get("") + hackType.getName() + Strings.get(""), Strings.get("")));
        }

        player.openInventory(inventory);
    }

    /**
     * Rounds the type count up to whole rows of nine and caps the result at six rows; for example
     * 10 types give ceil(10/9.0)=2 rows, so 18 slots, while 0 or fewer give one row of 9.
     */
    private static int inventorySize(int size) {
        int rows;
        if (size > 0) rows = (int) Math.ceil(size / 9.0);
        else rows = 1;
        return (rows <= 5 ? rows * 9 : 9 * 6);
    }

    @Override
    protected void handleClick(int id) {
        for (HackType ht : HackType.values()) {
            if (ht.getId() == id) {
                // Enabled types are turned off with setEnabled and disabled ones turned on with
                // enable; each branch returns at the first matching id, and an id that matches no
                // type changes nothing.
                if (this.plugin.checkLoader.isEnabled(ht)) {
                    this.plugin.checkLoader.setEnabled(ht, false);
                    this.plugin.logger.log(Strings.get("") + ht + Strings.get("") + this.getPlayer().getName());
                    return;
                } else {
                    this.plugin.checkLoader.enable(ht, false);
                    this.plugin.logger.log(Strings.get("") + ht + Strings.get("") + this.getPlayer().getName());
                    return;
                }
            }
        }
    }
}

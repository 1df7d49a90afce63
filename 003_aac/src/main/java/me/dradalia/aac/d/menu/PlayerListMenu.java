/*
 * Opens a 54-slot menu of online players, shown as skulls and labelled with each player's total
 * violations over all enabled check types. Totals are collected in a map keyed by name and ordered
 * by MapSorter.sortByValue. They are then placed in slots in that order, starting at slot 0.
 * Clicks do nothing.
 */
package me.dradalia.aac.d.menu;

import java.util.HashMap;
import java.util.Map;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.checks.AbstractCheck;
import me.dradalia.aac.util.collections.MapSorter;
import me.dradalia.aac.gui.Menu;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.SkullType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class PlayerListMenu extends Menu {

    public PlayerListMenu(final AAC plugin, final Player player) {
        super(player, plugin, 54, Strings.get(""));

        Map<String, Integer> violations = new HashMap<>();

        // The counter goes up before the test, so only the first 53 online players are counted and
        // the loop stops on the 54th, which leaves slot 53 empty.
        int i = 0;
        for (final Player p : Bukkit.getServer().getOnlinePlayers()) {
            i++;
            if (i < 54) violations.put(p.getName(), 0);
            else break;

            for (final HackType h : HackType.values()) {
                if (plugin.checkLoader.isEnabled(h)) {
                    // Each enabled type's getViolations(p) is added to the total that was set to 0
                    // above.
                    violations.put(p.getName(), violations.get(p.getName()) + plugin.checkLoader.getCheck(h).getViolations(p));
                }
            }
        }

        // Reassigned because sortByValue returns a map, and the slot order below follows that
        // map's iteration order.
        violations = MapSorter.sortByValue(violations);

        int j = 0;
        for (Map.Entry<String, Integer> entry : violations.entrySet()) {
            // For example, the first entry goes into slot 0 with id 1.
            int slot = j++;
            // the button id is one past the slot
            addButton(slot, createSkull(Bukkit.getPlayer(entry.getKey()), entry.getKey()), j, entry.getKey(), createItem(Strings.get("") + entry.getValue(), Strings.get("")));
        }

        player.openInventory(inventory);

        if (AbstractCheck.menuCount != 0) MainMenu.disabled = !MainMenu.disabled;
    }

    /**
     * Makes a player-head item: the damage value SkullType.PLAYER.ordinal() picks the head
     * variant, the owner comes from the Player's name, and the display name is the map key.
     */
    private static ItemStack createSkull(final Player p, final String name) {
        ItemStack skull = new ItemStack(Material.SKULL_ITEM, 1, (short) SkullType.PLAYER.ordinal());
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        meta.setOwner(p.getName());
        meta.setDisplayName(name);
        skull.setItemMeta(meta);
        return skull;
    }

    @Override
    protected void handleClick(int id) {
        // do nothing
    }
}

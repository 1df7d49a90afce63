/*
 * Top-level 27-slot menu with four buttons whose ids run from 1 to 4, and the click handler routes
 * by these ids. Id 1 sends the player a message, logs it and reopens this menu one tick later
 * through ReopenTask. Ids 2 and 3 open HackTypeMenu and PlayerListMenu. Id 4 adds or removes the
 * player's UUID in plugin.logger.players.
 */
package me.dradalia.aac.d.menu;

import me.dradalia.aac.AAC;
import me.dradalia.aac.checks.AbstractCheck;
import me.dradalia.aac.gui.Menu;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MainMenu extends Menu {
    /**
     * Static, so every MainMenu shares it; PlayerListMenu flips it, and while it is true each new
     * MainMenu raises AbstractCheck.menuCount.
     */
    public static boolean disabled;

    public MainMenu(final AAC plugin, final Player player) {
        super(player, plugin, 27, Strings.get(""));

        addButton(10, new ItemStack(Material.BED), 1, Strings.get(""), createItem(Strings.get(""), Strings.get("")));
        addButton(16, new ItemStack(Material.REDSTONE_COMPARATOR), 2, Strings.get(""), createItem(Strings.get(""), Strings.get("")));
        addButton(12, new ItemStack(Material.BOOK), 3, Strings.get(""), createItem(Strings.get(""), Strings.get("")));
        addButton(14, new ItemStack(Material.REDSTONE), 4, Strings.get(""), createItem(Strings.get(""), Strings.get("")));

        player.openInventory(inventory);
        if (disabled) AbstractCheck.menuCount++;
    }

    @Override
    protected void handleClick(int id) {
        switch (id) {
            case 1:
                this.getPlayer().sendMessage(AAC.pluginName + Strings.get(""));
                plugin.logger.log(Strings.get("") + this.getPlayer().getName());
                // The one-tick delay makes the scheduler run ReopenTask on the main thread only
                // after this click has been handled.
                Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new ReopenTask(this), 1);
                break;
            case 2:
                new HackTypeMenu(this.plugin, this.getPlayer());
                break;
            case 3:
                new PlayerListMenu(this.plugin, this.getPlayer());
                break;
            case 4:
                // Works as a toggle: a player already in the set is removed and told so, and any
                // other player is added; the break inside the if stops the add from also running
                // after a removal.
                if (plugin.logger.players.contains(this.getPlayer().getUniqueId())) {
                    plugin.logger.players.remove(this.getPlayer().getUniqueId());
                    this.getPlayer().sendMessage(AAC.pluginName + Strings.get(""));
                    break;
                }

                plugin.logger.players.add(this.getPlayer().getUniqueId());
                this.getPlayer().sendMessage(AAC.pluginName + Strings.get(""));
                break;
            default:
                break;
        }
    }

    /**
     * Static helper with package access that hands the protected plugin field of the given menu to
     * other classes in this package.
     */
    static AAC getPlugin(MainMenu menu) {
        return menu.plugin;
    }
}

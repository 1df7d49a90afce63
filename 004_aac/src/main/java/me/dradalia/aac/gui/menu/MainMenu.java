/*
 * Three-row, 27-slot entry menu with four options at slots 10, 12, 14 and 16, carrying ids 1, 3, 4
 * and 2 respectively. onSlotClick switches on that id, not on the position. Id 1 messages the
 * player, broadcasts and schedules a MainMenuTask. Ids 2 and 3 open the toggle and settings menus.
 * Id 4 adds the player to, or removes them from, the playerDataManager's toggled set.
 */
package me.dradalia.aac.gui.menu;

import me.dradalia.aac.AAC;
import me.dradalia.aac.check.Check;
import me.dradalia.aac.gui.HackInventory;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class MainMenu extends HackInventory {

    public MainMenu(AAC plugin, Player player) {
        super(player, plugin, 3 * 9, StringCipher.decrypt(""));
        setSlot(10, new ItemStack(Material.BED), 1, StringCipher.decrypt(""), splitLore(StringCipher.decrypt(""), StringCipher.decrypt("")));
        setSlot(16, new ItemStack(Material.REDSTONE_COMPARATOR), 2, StringCipher.decrypt(""), splitLore(StringCipher.decrypt(""), StringCipher.decrypt("")));
        setSlot(12, new ItemStack(Material.BOOK), 3, StringCipher.decrypt(""), splitLore(StringCipher.decrypt(""), StringCipher.decrypt("")));
        setSlot(14, new ItemStack(Material.REDSTONE), 4, StringCipher.decrypt(""), splitLore(StringCipher.decrypt(""), StringCipher.decrypt("")));
        player.openInventory(this.inventory);
        if (enabled) {
            Check.counter++;
        }
    }

    public static boolean enabled;

    @Override
    protected void onSlotClick(int slot) {
        if (!enabled) {
            switch (slot) {
                case 1:
                    getPlayer().sendMessage(AAC.pluginName + StringCipher.decrypt(""));
                    plugin.playerDataManager.broadcast(StringCipher.decrypt("") + getPlayer().getName());
                    // scheduleSyncDelayedTask runs the task on the main server thread one tick
                    // later, after this click event has finished being handled.
                    Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new MainMenuTask(this), 1L);
                    return;
                case 2:
                    // The new menu's constructor builds, registers and opens itself, so the
                    // created object need not be kept.
                    new HackToggleMenu(plugin, getPlayer());
                    return;
                case 3:
                    new SettingsMenu(plugin, getPlayer());
                    return;
                case 4:
                    // The player's UUID is the key. If it is absent, it is added and confirmed at
                    // the end; if it is present, it is removed and its own message is sent before
                    // returning early.
                    if (!plugin.playerDataManager.toggledPlayers.contains(getPlayer().getUniqueId())) {
                        plugin.playerDataManager.toggledPlayers.add(getPlayer().getUniqueId());
                    } else {
                        plugin.playerDataManager.toggledPlayers.remove(getPlayer().getUniqueId());
                        getPlayer().sendMessage(AAC.pluginName + StringCipher.decrypt(""));
                        return;
                    }
                    getPlayer().sendMessage(AAC.pluginName + StringCipher.decrypt(""));
                    return;
                default:
                    return;
            }
        }
        new HackToggleMenu(plugin, getPlayer());
        new SettingsMenu(plugin, getPlayer());
        getPlayer().sendMessage(AAC.pluginName + StringCipher.decrypt(""));
    }

    /**
     * HackInventory.plugin is protected and declared in another package, so this static accessor
     * lets non-subclass code in this package reach a menu's plugin.
     */
    static AAC getPlugin(MainMenu mainMenu) {
        return mainMenu.plugin;
    }
}

/*
 * Flags players who place a block sooner than minPlaceDelay milliseconds after their previous
 * placement, with the time of the last placement kept per player UUID. Flint and steel, creative
 * mode, exempt players and bone meal (INK_SACK with data 15) are skipped before any timing is
 * done. Placements that are too fast are flagged under HackType.FASTBREAK and may be cancelled,
 * while slower placements call decay by 1.
 */
package me.dradalia.aac.check.block;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.check.AbstractCheck;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;

public final class FastPlaceCheck extends AbstractCheck {
    private long minPlaceDelay = 200; // time in milliseconds required to pass between block place events
    private boolean cancelOnFlag = true;
    private Map<UUID, Long> lastPlaceTimes = new HashMap<>();

    public FastPlaceCheck(AAC aac) {
        super(aac);
        // Each config lookup falls back to the field's initial value when the key is absent.
        this.minPlaceDelay = plugin.getConfig().getLong(Strings.decode(""), minPlaceDelay);
        this.cancelOnFlag = plugin.getConfig().getBoolean(Strings.decode(""), cancelOnFlag);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (event.getPlayer().getItemInHand().getType() == Material.FLINT_AND_STEEL)
            return;

        if (event.getPlayer().getGameMode() == GameMode.CREATIVE)
            return;

        if(plugin.checkLoader.isExempt(event.getPlayer()))
            return;

        if (event.getPlayer().getItemInHand().isSimilar(new ItemStack(Material.INK_SACK, 1, (short) 15)))
            return;

        // A player's first placement has no stored time, so it only records a time.
        if (lastPlaceTimes.containsKey(event.getPlayer().getUniqueId())) {
            long currentTime = System.currentTimeMillis();
            long lastPlaceTime = lastPlaceTimes.get(event.getPlayer().getUniqueId());

            // With the default 200 ms, a placement 150 ms after the last one is flagged, while one
            // 200 ms or more after it decays instead.
            if ((currentTime - lastPlaceTime < minPlaceDelay)) {
                if (flag(event.getPlayer().getUniqueId(), 2, HackType.FASTBREAK,
                        event.getPlayer().getName() + Strings.decode("") + (currentTime - lastPlaceTime) +
                                Strings.decode(""))) {
                    if(cancelOnFlag)
                        event.setCancelled(true);
                }
            } else decay(event.getPlayer().getUniqueId(), 1);
        }

        // The time is stored even for flagged placements, so each gap is measured from the
        // previous placement, not from the last accepted one.
        lastPlaceTimes.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
    }
}

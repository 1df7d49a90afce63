/*
 * Detects players who break blocks faster than the block's break time allows, using per-player
 * state keyed by UUID. Left-clicks on a block record which block the player started hitting and
 * when, and a later break of that block compares the elapsed ticks (milliseconds divided by 50)
 * with the ticks BreakTimes requires. A break of a block other than the last one clicked is
 * flagged as well. Each break time is stored so that a left-click within 100 ms of a break can be
 * flagged as an instant break. When flag returns true and cancelOnFlag is set, the event is
 * cancelled.
 */
package me.dradalia.aac.check.block;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.check.AbstractCheck;
import me.dradalia.aac.util.block.BreakTimes;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public final class FastBreakCheck extends AbstractCheck {
    /**
     * Extra ticks allowed before a break counts as too fast; with 2, a block needing 10 ticks
     * passes at 8 elapsed ticks and is flagged at 7.
     */
    private int toleranceTicks = 2;
    private boolean cancelOnFlag = true;
    private boolean instantBreakEnabled = true;
    private Map<UUID, Long> lastInteractTimes = new HashMap<>();
    private Map<UUID, Block> lastInteractBlocks = new HashMap<>();
    private Map<UUID, Long> lastBreakTimes = new HashMap<>();

    public FastBreakCheck(AAC aac) {
        super(aac);
        // Each config lookup falls back to the field's initial value when the key is absent.
        toleranceTicks = plugin.getConfig().getInt(Strings.decode(""), toleranceTicks);
        cancelOnFlag = plugin.getConfig().getBoolean(Strings.decode(""), cancelOnFlag);
        instantBreakEnabled = plugin.getConfig().getBoolean(Strings.decode(""), instantBreakEnabled);
    }

    // Track which block the player started hitting and when
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.LEFT_CLICK_BLOCK)
            return;

        // On a repeated click of the same block, the start time is reset only once the full break
        // time has passed since it. For example, 300 ms is 6 ticks, so a block needing 10 ticks
        // keeps its original start.
        if (event.getClickedBlock().equals(lastInteractBlocks.get(event.getPlayer().getUniqueId()))) {
            if ((System.currentTimeMillis() - lastInteractTimes.get(event.getPlayer().getUniqueId())) / 50 >=
                    BreakTimes.getBreakTicks(event.getClickedBlock().getType(), event.getPlayer()))
                lastInteractTimes.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
        } else {
            lastInteractBlocks.put(event.getPlayer().getUniqueId(), event.getClickedBlock());
            lastInteractTimes.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
        }

        // The instant-break check runs only once the player has at least one recorded break.
        if (instantBreakEnabled && lastBreakTimes.containsKey(event.getPlayer().getUniqueId())) {
            // Skipped whenever BreakTimes reports a nonzero break modifier for the player.
            if (BreakTimes.getBreakModifier(event.getPlayer()) != 0)
                return;

            // Only consider clicks shortly after the player's last block break
            long timeTaken = lastBreakTimes.get(event.getPlayer().getUniqueId());

            // Only clicks less than 100 ms (two ticks) after the last break go on to be checked.
            if (!(System.currentTimeMillis() - timeTaken < 100))
                return;

            if (event.getClickedBlock() == null)
                return;

            long requiredTicks = BreakTimes.getBreakTicks(event.getClickedBlock().getType(),
                    event.getPlayer());

            // Blocks that need no ticks break instantly by design, so clicking them is never
            // flagged.
            if (requiredTicks < 1)
                return;

            if (flag(event.getPlayer().getUniqueId(), 2,
                        HackType.FASTBREAK, event.getPlayer().getName() + Texts.decode(""))) {
                if (cancelOnFlag)
                    event.setCancelled(true);
            }

        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (event.getPlayer().getGameMode() == GameMode.CREATIVE)
            return;

        if(plugin.checkLoader.isExempt(event.getPlayer()))
            return;

        // True only when the broken block equals the block the player last left-clicked.
        boolean instantBreakable = event.getBlock()
                .equals(lastInteractBlocks.get(event.getPlayer().getUniqueId()));

        if (!instantBreakable) {
            if (flag(event.getPlayer().getUniqueId(), 1, HackType.FASTBREAK,
                    event.getPlayer().getName() + Strings.decode(""))) {
                if (cancelOnFlag) {
                    event.setCancelled(true);
                }
            }
        }

        // The timing check needs a recorded click start for this player.
        if (lastInteractTimes.containsKey(event.getPlayer().getUniqueId())) {
            long timeElapsedBetweenBreakCalls =
                    (System.currentTimeMillis() - lastInteractTimes.get(event.getPlayer().getUniqueId())) / 50;

            long requiredTicks = BreakTimes.getBreakTicks(event.getBlock().getType(),
                    event.getPlayer());

            // Returning here also skips recording the break time at the end of the method.
            if (requiredTicks == 0)
                return;

            // With the default tolerance, 5 elapsed ticks against 10 required gives 7 < 10, so the
            // break is flagged. Any break that passes decays the player's count by 1.
            if (timeElapsedBetweenBreakCalls + toleranceTicks < requiredTicks) {
                if (flag(event.getPlayer().getUniqueId(), 1, HackType.FASTBREAK,
                        event.getPlayer().getName() + Strings.decode("") + timeElapsedBetweenBreakCalls +
                                Strings.decode("") + requiredTicks + Strings.decode(""))) {
                    if (cancelOnFlag) {
                        event.setCancelled(true);
                    }
                }
            } else decay(event.getPlayer().getUniqueId(), 1);
        }

        // This runs even for flagged or cancelled breaks, so the next click is measured against
        // this break.
        lastBreakTimes.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
    }
}

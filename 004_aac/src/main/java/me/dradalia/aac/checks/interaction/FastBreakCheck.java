package me.dradalia.aac.checks.interaction;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.checks.Check;
import me.dradalia.aac.dispatch.blocks.BlockBreakSpeed;

import org.bukkit.GameMode;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public final class FastBreakCheck extends Check {

    // Extra ticks allowed before a break counts as too fast
    private int tolerance = 2;
    private boolean cancelViolations = true;

    {
        // Load values from config
        tolerance = plugin.getConfig().getInt(ConfigKeys.decode(""), tolerance);
        cancelViolations = plugin.getConfig().getBoolean(ConfigKeys.decode(""), cancelViolations);
    }

    public FastBreakCheck(AAC aac) {
        super(aac);
    }

    // Whether interacts shortly after a break are checked
    private boolean interactEnabled = true;

    {
        interactEnabled = plugin.getConfig().getBoolean(ConfigKeys.decode(""), interactEnabled);
    }

    // Player UUID, time
    private Map<UUID, Long> lastInteractTimes = new HashMap<>();
    // Player UUID, block last clicked
    private Map<UUID, Block> lastClickedBlocks = new HashMap<>();
    // Player UUID, time
    private Map<UUID, Long> lastBreakTimes = new HashMap<>();

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {

        // Left clicking the block only
        if (event.getAction() != Action.LEFT_CLICK_BLOCK) return;

        // Same block for player
        if (event.getClickedBlock().equals(lastClickedBlocks.get(event.getPlayer().getUniqueId()))) {
            // Ticks since the player started breaking
            long sinceLast = (System.currentTimeMillis() - lastInteractTimes.get(event.getPlayer().getUniqueId())) / 50;
            // Restart the timer once the previous break time has fully elapsed
            if (sinceLast >= BlockBreakSpeed.getBreakTicks(event.getClickedBlock().getType(), event.getPlayer())) {
                lastInteractTimes.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
            }
        } else {
            // It's a new block, cache that
            lastClickedBlocks.put(event.getPlayer().getUniqueId(), event.getClickedBlock());
            lastInteractTimes.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
        }

        if (!interactEnabled) return;

        if (!lastBreakTimes.containsKey(event.getPlayer().getUniqueId())) return;

        int breakSpeed = BlockBreakSpeed.getSpeedModifier(event.getPlayer());

        if (breakSpeed != 0) return;

        long lastBreakTime = lastBreakTimes.get(event.getPlayer().getUniqueId());

        // Less than 100 ms since the player's last block break
        if (System.currentTimeMillis() - lastBreakTime < 100) {

            if (event.getClickedBlock() == null) return;

            long speed = BlockBreakSpeed.getBreakTicks(event.getClickedBlock().getType(), event.getPlayer());

            // Instant breakable?
            if (speed < 1) return;

            if (flag(event.getPlayer().getUniqueId(), 2, HackType.FASTBREAK, event.getPlayer().getName() + DelayedAttackCheck.TextDecoder.decode(""))) {
                if (cancelViolations)
                    event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {

        // Creative mode players can break insta-breakable blocks instantly
        if (event.getPlayer().getGameMode() == GameMode.CREATIVE) return;

        // Check if the player is exempt from checks
        if (plugin.checkLoader.isExempt(event.getPlayer())) return;

        if (!event.getBlock().equals(lastClickedBlocks.get(event.getPlayer().getUniqueId()))) {
            // Block is different from clicked
            if (flag(event.getPlayer().getUniqueId(), 1, HackType.FASTBREAK, event.getPlayer().getName() + DelayedAttackCheck.TextDecoder.decode(""))) {
                if (cancelViolations)
                    event.setCancelled(true);
            }
        }

        if (lastInteractTimes.containsKey(event.getPlayer().getUniqueId())) {
            // Ticks since the player started breaking
            long sinceLast = (System.currentTimeMillis() - lastInteractTimes.get(event.getPlayer().getUniqueId())) / 50;

            long req = BlockBreakSpeed.getBreakTicks(event.getBlock().getType(), event.getPlayer());

            if (req == 0) return;

            // Broken no sooner than required (with tolerance)
            if (sinceLast + tolerance >= req) {
                adjustViolationLevel(event.getPlayer().getUniqueId(), 1);
            } else if (flag(event.getPlayer().getUniqueId(), 1, HackType.FASTBREAK, event.getPlayer().getName() + DelayedAttackCheck.TextDecoder.decode("") + sinceLast + DelayedAttackCheck.TextDecoder.decode("") + req + DelayedAttackCheck.TextDecoder.decode(""))) {
                if (cancelViolations)
                    event.setCancelled(true);
            }
        }

        lastBreakTimes.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
    }
}

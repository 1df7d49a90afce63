/*
 * Runs as a task that tests a block interaction against the player's line of sight. It walks up to
 * seven blocks along the player's view and flags IMPOSSIBLEINTERACT at level 2 only when the
 * clicked block lies on that line with a solid block in front of it.
 */
package me.dradalia.aac.check.block;

import me.dradalia.aac.api.HackType;
import me.dradalia.aac.util.block.BlockUtil;

import org.bukkit.block.Block;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.util.BlockIterator;

class ImpossibleInteractTask implements Runnable {
    final PlayerInteractEvent event;
    final InteractCheck check;

    ImpossibleInteractTask(InteractCheck check, PlayerInteractEvent event) {
        this.check = check;
        this.event = event;
    }

    @Override
    public void run() {
        // Get a BlockIterator of the blocks the player was looking at
        BlockIterator blocks;
        try {
            // The iterator constructor can throw IllegalStateException, and the check is then
            // skipped without flagging.
            blocks = new BlockIterator(event.getPlayer(), 7);
        } catch (final IllegalStateException e) {
            return;
        }
        // Stays true, meaning no flag, unless a solid block comes before the clicked block. The
        // clicked block itself never counts because its marker is set before the solidity test.
        boolean cancel = true;
        boolean hitclickedBlock = false;

        while (true) {
            if (blocks.hasNext()) {
                final Block b = blocks.next();
                if (b.equals(event.getClickedBlock())) {
                    hitclickedBlock = true;
                }
                // A solid block in front of the clicked block obstructs the interaction
                if (BlockUtil.isSolid(b) && !hitclickedBlock) {
                    cancel = false;
                }
            } else {
                break;
            }
        }

        if (cancel) {
            return;
        }

        if (!hitclickedBlock) {
            return;
        }

        boolean kick = InteractCheck.flag(check, event.getPlayer().getUniqueId(), 2, HackType.IMPOSSIBLEINTERACT, event.getPlayer().getName() + StringCache.get(""));

        if (kick) {
            // A true result from the flag helper closes the player's inventory.
            event.getPlayer().closeInventory();
        }
    }
}

/*
 * Runs as a task that logs the stored time next to the player's ping. It flags NOSWING at level 1
 * when MathUtil.withinTolerance rejects the pair, and otherwise calls the flag helper at level 2.
 */
package me.dradalia.aac.check.block;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.util.PingUtil;
import me.dradalia.aac.bootstrap.MathUtil;

import org.bukkit.entity.Player;

class NoSwingCheckTask implements Runnable {
    final AAC plugin;
    final Player player;
    final long time;
    final NoSwingCheck check;

    NoSwingCheckTask(NoSwingCheck check, AAC plugin, Player player, long time) {
        this.check = check;
        this.plugin = plugin;
        this.player = player;
        this.time = time;
    }

    @Override
    public void run() {
        plugin.logger.log(player, StringPool.get("") + time + StringPool.get("") + plugin.manager.getPing(player) + StringPool.get(""));
        try {
            // The tolerance is 100 + 200 = 300 plus the current ping, so a ping of 50 gives 350.
            if (!MathUtil.withinTolerance(time, plugin.manager.getPing(player), 100 + 200 + PingUtil.ping(player))) {
                CheckFlags.flag(check.plugin, player.getUniqueId(), 1, HackType.NOSWING, player.getName() + StringPool.get(""));
                return;
            }
            CheckFlags.flag(check.plugin, player.getUniqueId(), 2);
        } catch (NullPointerException e) {
            // Ignored: the check is skipped
        }
    }
}

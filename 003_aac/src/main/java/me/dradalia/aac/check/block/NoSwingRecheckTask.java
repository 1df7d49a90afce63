/*
 * Repeats the NoSwing timing comparison but goes through CheckFlags.report. It logs the time and
 * the ping, reports NOSWING at level 1 when they fall outside the tolerance, and otherwise reports
 * at level 2.
 */
package me.dradalia.aac.check.block;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.util.PingUtil;
import me.dradalia.aac.bootstrap.MathUtil;

import org.bukkit.entity.Player;

class NoSwingRecheckTask implements Runnable {
    final AAC plugin;
    final Player player;
    final long time;
    final CheckFlags check;

    NoSwingRecheckTask(CheckFlags check, AAC plugin, Player player, long time) {
        this.check = check;
        this.plugin = plugin;
        this.player = player;
        this.time = time;
    }

    @Override
    public void run() {
        plugin.logger.log(player, StringCache.get("") + time + StringCache.get("") + plugin.manager.getPing(player) + StringCache.get(""));

        try {
            // This tolerance is one lower, 100 + 199 = 299 plus the current ping, so a ping of 50
            // gives 349.
            if (!MathUtil.withinTolerance(time, plugin.manager.getPing(player), 100 + 199 + PingUtil.ping(player))) {
                CheckFlags.report(check, player.getUniqueId(), 1, HackType.NOSWING, player.getName() + StringCache.get(""));
                return;
            }

            CheckFlags.report(check, player.getUniqueId(), 2);
        } catch (NullPointerException e) {
            // Ignored: the check is skipped
        }
    }
}

/*
 * On each run, reads three per-player counters (move, rotation and packet) and flags kill-aura for
 * each one that exceeds its own limit from KillAuraCheck. The three tests are independent, so a
 * player can be flagged up to three times in one run. Exempt players are skipped, but spectators
 * are not filtered here.
 */
package me.dradalia.aac.checks.combat;

import me.dradalia.aac.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

class KillAuraTask implements Runnable {
    final KillAuraCheck check;

    KillAuraTask(KillAuraCheck check) {
        this.check = check;
    }

    @Override
    public void run() {
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            // Skip exempt players
            if (KillAuraCheck.getPlugin(check).checkLoader.isExempt(player)) continue;

            if (check.moveChecker.getCount(player) > KillAuraCheck.getMinBuffer(check)) {
                // The weight is 2 plus a fifth of the count using integer division. A count of 12
                // gives 2 + 2 = 4.
                KillAuraCheck.flagHit(check, player.getUniqueId(), 2 + check.moveChecker.getCount(player) / 5, HackType.KILLAURA,
                        player.getName() + ConfigStrings.decode("") + check.moveChecker.getCount(player));
            }
            // The rotation count is compared with the max buffer, while the move count uses the
            // min buffer.
            if (check.rotationChecker.getCount(player) > KillAuraCheck.getMaxBuffer(check)) {
                KillAuraCheck.flagSwing(check, player.getUniqueId(), 2 + check.rotationChecker.getCount(player) / 5, HackType.KILLAURA,
                        player.getName() + ConfigStrings.decode("") + check.rotationChecker.getCount(player));
            }
            if (check.packetChecker.getCount(player) > KillAuraCheck.getSpreadLimit(check)) {
                KillAuraCheck.flagSpeed(check, player.getUniqueId(), 2 + check.packetChecker.getCount(player) / 5, HackType.KILLAURA,
                        player.getName() + ConfigStrings.decode("") + check.packetChecker.getCount(player));
            }
        }
    }
}

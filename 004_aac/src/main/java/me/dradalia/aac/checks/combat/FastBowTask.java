/*
 * Periodically compares each tracked player's hit count with the check's threshold and flags
 * players who are over it and not already flagged. It then resets every count to zero, including
 * those of flagged players. A successful flag adds the UUID to the flagged set and schedules a
 * FastBowClearTask 100 ticks later to remove it. While flagged, a player is neither flagged again
 * nor has violations lowered.
 */
package me.dradalia.aac.checks.combat;

import java.util.UUID;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

class FastBowTask implements Runnable {
    final FastBowCheck check;

    FastBowTask(FastBowCheck check) {
        this.check = check;
    }

    @Override
    public void run() {
        for (UUID uuid : check.getHitCounts().keySet()) {
            // Over the limit and not yet flagged?
            if (check.getHitCounts().get(uuid) > check.getThreshold() && !check.getFlagged().contains(uuid)) {
                // For example, with a threshold of 5 and a count of 6, the player is flagged with
                // weight 4. Marking, messaging and scheduling happen only when flag returns true.
                if (check.flag(uuid, 4, HackType.FASTBOW, Bukkit.getOfflinePlayer(uuid).getName()
                        + CheckStrings.decode("") + check.getHitCounts().get(uuid) + CheckStrings.decode(""))) {
                    check.getFlagged().add(uuid);
                    Player player = Bukkit.getPlayer(uuid);
                    if (player != null) {
                        player.sendMessage(AAC.pluginName +
                                check.getAacPlugin().settings.getMessage(CheckStrings.decode("")));
                    }
                    Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(check.getPlugin(),
                            new FastBowClearTask(this, uuid), 100L);
                }
            // No cheat detected, reduce flag count
            } else if (!check.getFlagged().contains(uuid)) {
                // Under the threshold and not flagged, one violation decays per run.
                check.lowerViolations(uuid, 1);
            }

            // Reset count
            check.getHitCounts().put(uuid, 0);
        }
    }
}

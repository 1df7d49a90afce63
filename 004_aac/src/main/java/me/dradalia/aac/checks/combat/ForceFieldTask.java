/*
 * Each run reads the swing counts gathered since the previous run and flags forcefield when a
 * player has more than four swings. It then zeroes swing and click counts and decays two
 * violations. Only online players who are not exempt and not spectators are processed.
 */
package me.dradalia.aac.checks.combat;

import me.dradalia.aac.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;

class ForceFieldTask implements Runnable {
    final PlayerDataManager check;

    ForceFieldTask(PlayerDataManager check) {
        this.check = check;
    }

    @Override
    public void run() {
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            // Skip exempt players
            if (check.getPlugin().checkLoader.isExempt(player)) continue;

            // Ignore spectators
            if (player.getGameMode().equals(GameMode.SPECTATOR)) continue;

            // Players with no entry yet are not flagged, but they still get zeroed entries below.
            if (PlayerDataManager.getSwingCounts(check).containsKey(player.getUniqueId())) {
                int clicks = PlayerDataManager.getSwingCounts(check).get(player.getUniqueId());
                if (clicks > 4) {
                    // Weight grows with swings: 5 swings give (5-2)*2 = 6 and 10 give 16. The
                    // message reports the click count, not the swing count.
                    check.flagPlayer(player.getUniqueId(), (clicks - 2) * 2, HackType.FORCEFIELD,
                            player.getName() + CheckStrings.decode("") +
                                    PlayerDataManager.getClickCounts(check).get(player.getUniqueId())
                                    + CheckStrings.decode(""));
                }
            }

            PlayerDataManager.getSwingCounts(check).put(player.getUniqueId(), 0);
            PlayerDataManager.getClickCounts(check).put(player.getUniqueId(), 0);

            // Decay runs every time, including a run that just flagged.
            check.lowerViolations(player.getUniqueId(), 2);
        }
    }
}

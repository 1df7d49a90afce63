/*
 * On each run, passes every online player to the PlayerDataManager, except exempt players and
 * spectators.
 */
package me.dradalia.aac.checks.combat;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;

class ForceFieldDecayTask implements Runnable {
    final PlayerDataManager check;

    ForceFieldDecayTask(PlayerDataManager check) {
        this.check = check;
    }

    @Override
    public void run() {
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            // Skip exempt players
            if (check.getAac().checkLoader.isExempt(player)) continue;

            // Ignore spectators
            if (player.getGameMode().equals(GameMode.SPECTATOR)) continue;

            check.addPlayer(player);
        }
    }
}

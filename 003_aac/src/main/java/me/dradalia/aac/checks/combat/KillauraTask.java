/*
 * Walks every online player and compares three per-player counters (clicks, reach and height)
 * against thresholds read from CheckState. Each counter above its threshold raises a KILLAURA flag
 * carrying the player's name and the count. When the check flag is zero, players exempted by the
 * velocity check's exemption list are skipped.
 */
package me.dradalia.aac.checks.combat;

import java.util.Collection;

import me.dradalia.aac.api.HackType;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

class KillauraTask implements Runnable {
   final CheckState checks;

   KillauraTask(CheckState checks) {
      this.checks = checks;
   }

   @Override
   public void run() {
      int flag = CheckState.checkFlag;

      // The double cast lets the online-player collection be iterated as Players whatever its
      // declared element type.
      for (Player player : (Collection<Player>) (Collection) Bukkit.getServer().getOnlinePlayers()) {
         int value = CheckState.velocityCheck(this.checks).exemptions.isExempt(player) ? 1 : 0;
         int threshold;
         if (flag == 0) {
            if (value != 0) {
               continue;
            }
            value = this.checks.clickTracker.get(player);
         }

         threshold = CheckState.clickThreshold(this.checks);
         // with a non-zero flag only the last comparison runs, against the exemption state
         if (flag == 0) {
            if (value > threshold) {
               // The flag weight grows with the count: 2 plus the count divided by 5 in integer
               // division, so 14 clicks gives 2 + 2 = 4.
               CheckState.flagClick(this.checks, player.getUniqueId(), 2 + this.checks.clickTracker.get(player) / 5, HackType.KILLAURA, player.getName() + MessageText.decode("") + this.checks.clickTracker.get(player));
            }

            value = this.checks.reachTracker.get(player);
            threshold = CheckState.reachThreshold(this.checks);
            if (value > threshold) {
               CheckState.flagReach(this.checks, player.getUniqueId(), 2 + this.checks.reachTracker.get(player) / 5, HackType.KILLAURA, player.getName() + MessageText.decode("") + this.checks.reachTracker.get(player));
            }

            value = this.checks.heightTracker.get(player);
            threshold = CheckState.heightThreshold(this.checks);
         }

         // With the flag at zero, this compares the height counter against the height threshold.
         if (value > threshold) {
            CheckState.flagHeight(this.checks, player.getUniqueId(), 2 + this.checks.heightTracker.get(player) / 5, HackType.KILLAURA, player.getName() + MessageText.decode("") + this.checks.heightTracker.get(player));
         }

         if (flag != 0) {
            break;
         }
      }

   }
}

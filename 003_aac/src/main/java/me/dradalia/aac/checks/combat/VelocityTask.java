/*
 * Settles one knockback window for a player: it takes the player's VelocityTracker out of the
 * check's map, reads expected minus actual movement, then resets the tracker. With the check flag
 * at zero, a difference of exactly zero or one below the configured maximum deviation raises a
 * KNOCKBACK flag. Any other difference lowers the violation count by one.
 */
package me.dradalia.aac.checks.combat;

import java.util.UUID;

import me.dradalia.aac.api.HackType;
import me.dradalia.aac.dispatch.VelocityTracker;

import org.bukkit.entity.Player;

class VelocityTask implements Runnable {
   final VelocityCheck check;
   final Player player;

   VelocityTask(VelocityCheck check, Player player) {
      this.check = check;
      this.player = player;
   }

   @Override
   public void run() {
      int flag = CheckState.checkFlag;
      VelocityTracker tracker = (VelocityTracker)VelocityCheck.trackers(this.check).get(this.player.getUniqueId());
      // Removing the entry means a later task for this player needs a freshly stored tracker.
      VelocityCheck.trackers(this.check).remove(this.player.getUniqueId());
      double difference = tracker.expected() - tracker.actual();
      tracker.reset();
      int comparison = difference > 0.0D ? 1 : difference == 0.0D ? 0 : -1;
      if (flag == 0) {
         if (comparison == 0) {
            VelocityCheck.flag(this.check, this.player.getUniqueId(), 2, HackType.KNOCKBACK, this.player.getName() + ConfigKeys.decode(""));
            return;
         }

         double maxDeviation = VelocityCheck.maxDeviation(this.check);
         // With a maximum deviation of 0.5, a difference of 0.3 gives -1 and is flagged, while 0.5
         // or 0.8 falls through to the decrement.
         comparison = difference < maxDeviation ? -1 : difference == maxDeviation ? 0 : 1;
      }

      if (comparison < 0) {
         VelocityCheck check = this.check;
         UUID uniqueId = this.player.getUniqueId();
         HackType type = HackType.KNOCKBACK;
         StringBuilder message = new StringBuilder().append(this.player.getName()).append(ConfigKeys.decode("")).append(difference);
         String suffix = ConfigKeys.decode("");
         if (flag == 0) {
            message = message.append(suffix);
            // The final message text depends on whether the tracker still reports a pending state.
            if (tracker.isPending()) {
               suffix = ConfigKeys.decode("");
            } else {
               suffix = ConfigKeys.decode("");
            }
         }

         VelocityCheck.flagDeviation(check, uniqueId, 2, type, message.append(suffix).toString());
         if (flag == 0) {
            return;
         }
      }

      VelocityCheck.decrementViolation(this.check, this.player.getUniqueId(), 1);
   }
}

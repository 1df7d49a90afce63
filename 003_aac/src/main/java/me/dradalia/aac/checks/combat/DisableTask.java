/*
 * Reacts to a damage result for the attacker of a stored damage event: when the check flag is zero
 * and the amount is positive, it raises a KILLAURA flag, queues the attacker and schedules a
 * ShutdownTask after a configured tick delay. Otherwise the attacker's reach count drops by one,
 * and in every case the attacker leaves the damaged-players set.
 */
package me.dradalia.aac.checks.combat;

import me.dradalia.aac.api.HackType;
import me.dradalia.aac.dispatch.DamageListener;

import org.bukkit.Bukkit;

class DisableTask implements DamageListener {
   DisableTask(DamageContext context) {
      this.context = context;
   }

   /**
    * Supplies the checks state and the triggering event, and is passed on to the scheduled
    * ShutdownTask.
    */
   final DamageContext context;

   @Override
   public void onDamage(int value, int amount) {
      int flag = CheckState.checkFlag;
      if (flag == 0 && amount > 0) {
         CheckState.flagAura(this.context.checks, this.context.event.getDamager().getUniqueId(), CheckState.auraThreshold(this.context.checks), HackType.KILLAURA, this.context.event.getDamager().getName() + ConfigKeys.decode(""));
         CheckState.pendingPlayers(this.context.checks).add(this.context.event.getDamager().getUniqueId());
         Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(CheckState.plugin(this.context.checks), new ShutdownTask(this), CheckState.delayTicks(this.context.checks));
      } else {
         CheckState.decrementReach(this.context.checks, this.context.event.getDamager().getUniqueId(), 1);
      }

      CheckState.damagedPlayers(this.context.checks).remove(this.context.event.getDamager().getUniqueId());
   }
}

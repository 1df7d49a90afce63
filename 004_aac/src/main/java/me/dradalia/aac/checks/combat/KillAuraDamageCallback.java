/*
 * Handles the result for the damage event held by a TeleportBackTask. A positive violation count
 * flags the damager with the check's violation limit as weight, records them as hit, and schedules
 * a KillAuraDelayedTask after the check's decay time. Otherwise one violation is lowered. In both
 * cases the damager's target data is removed.
 */
package me.dradalia.aac.checks.combat;

import me.dradalia.aac.api.HackType;
import me.dradalia.aac.dispatch.RepeatingTask;

import org.bukkit.Bukkit;

class KillAuraDamageCallback implements RepeatingTask {
    final TeleportBackTask handler;

    KillAuraDamageCallback(TeleportBackTask handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(int hex, int violations) {
        if (violations > 0) {
            KillAuraCheck.flagReach(handler.check, handler.event.getDamager().getUniqueId(),
                    KillAuraCheck.getViolationLimit(handler.check), HackType.KILLAURA,
                    handler.event.getDamager().getName() + ConfigStrings.decode(""));

            handler.check.getHitPlayers().add(handler.event.getDamager().getUniqueId());

            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(handler.check.getServerPlugin(), new KillAuraDelayedTask(this), handler.check.getDecayTime());
        } else {
            KillAuraCheck.resetViolations(handler.check, handler.event.getDamager().getUniqueId(), 1);
        }

        // Runs after either branch, so the next hit by this damager starts without stored target
        // data.
        handler.check.getTargetData().remove(handler.event.getDamager().getUniqueId());
    }
}

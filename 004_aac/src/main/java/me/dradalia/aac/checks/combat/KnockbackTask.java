/*
 * Evaluates one player's recorded knockback. It takes and removes the player's VelocityData,
 * subtracts the measured from the predicted value, and then flags or decays violations.
 */
package me.dradalia.aac.checks.combat;

import me.dradalia.aac.api.HackType;
import me.dradalia.aac.dispatch.VelocityData;

import org.bukkit.entity.Player;

class KnockbackTask implements Runnable {
    final Player player;
    final KnockbackCheck check;

    KnockbackTask(KnockbackCheck check, Player player) {
        this.check = check;
        this.player = player;
    }

    @Override
    public void run() {
        // Expects an entry for this player. It is removed right away so each recorded knockback is
        // evaluated once.
        final VelocityData data = check.getKnockbacks().get(player.getUniqueId());
        check.getKnockbacks().remove(player.getUniqueId());

        // Difference between predicted and measured value
        final double difference = data.getPredicted() - data.getMeasured();
        data.reset();

        // An exact zero goes to flagUnchanged. Otherwise, for example, predicted 0.4 and measured
        // 0.1 give 0.3, which is flagged if the threshold is above 0.3. A difference at or above
        // the threshold lowers one violation.
        if (difference != 0) {
            if (difference < check.getThreshold())
                check.flagMovement(player.getUniqueId(), 2, HackType.KNOCKBACK,
                        player.getName() + CheckStrings.decode("") + difference + CheckStrings.decode("")
                                + (data.isActive() ? CheckStrings.decode("") : CheckStrings.decode("")));
            else
                check.lowerViolations(player.getUniqueId(), 1);
        } else {
            // No difference at all
            check.flagUnchanged(player.getUniqueId(), 2, HackType.KNOCKBACK,
                    player.getName() + CheckStrings.decode(""));
        }
    }
}

/*
 * Decides whether a player's melee hit was aimed at its target by comparing the attacker's
 * horizontal facing with the horizontal direction to the victim. Bukkit entity-damage events enter
 * through shouldCheck, which filters them, and then check, which measures the distance and the
 * look angle via lookDotProduct. A hit inside the tolerance lowers the attacker's violations by
 * one. A miss flags the attacker, and the event may be cancelled.
 */
package me.dradalia.aac.checks.combat;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.checks.Check;
import me.dradalia.aac.checks.DamageListener;
import me.dradalia.aac.bootstrap.NumberUtils;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.util.Vector;

/**
 * Checks the direction the player is looking towards their attack target.
 */
public final class DamageAngleCheck extends Check implements DamageListener {

    /**
     * Absolute tolerance on the dot product, used only when the victim is not a player.
     */
    private double angleTolerance = 0.2;
    /**
     * Used only for player victims, where it is scaled by 4 divided by the distance, so farther
     * targets get a tighter tolerance.
     */
    private double distanceTolerance = 0.1;
    private boolean cancelOnFail = true;
    /**
     * Hits closer than this horizontal distance are never angle-checked.
     */
    private double maxRange = 3.0;

    public DamageAngleCheck(final AAC aac) {
        super(aac);
        // Each setting falls back to the field's initial value when the config lacks it.
        this.angleTolerance = this.aac.getConfig().getDouble(ConfigKeys.decode(""), this.angleTolerance);
        this.distanceTolerance = this.aac.getConfig().getDouble(ConfigKeys.decode(""), this.distanceTolerance);
        this.cancelOnFail = this.aac.getConfig().getBoolean(ConfigKeys.decode(""), this.cancelOnFail);
        this.maxRange = this.aac.getConfig().getDouble(ConfigKeys.decode(""), this.maxRange);
    }

    /**
     * Returns the cosine of the horizontal angle between the start yaw and the target. For
     * example, 1.0 means dead ahead and 0 means 90 degrees off. Both passed locations have their Y
     * overwritten.
     */
    public static double lookDotProduct(final Location start, final Location end) {
        //Ignore any difference in height and pitch
        start.setY(1 + 0);
        end.setY(1 + 0);

        final Vector vecBetween = end.toVector().subtract(start.toVector());

        // The clone keeps the caller's pitch intact, and zero pitch makes the direction a
        // horizontal unit vector.
        final Location viewFrom = start.clone();
        viewFrom.setPitch(0);
        final Vector direction = viewFrom.getDirection();

        return vecBetween.normalize().dot(direction);
    }

    @Override
    public boolean shouldCheck(final EntityDamageByEntityEvent event) {
        // Thorns damage is reflected, not aimed, so it is skipped.
        if (event.getCause() == DamageCause.THORNS) return false;
        return event.getDamager().getType() == EntityType.PLAYER;
    }

    @Override
    public void check(final EntityDamageByEntityEvent event) {

        // The cast relies on shouldCheck having confirmed that the damager is a player.
        final Player attacker = (Player) event.getDamager();
        final Location attackerLocation = attacker.getLocation();
        final Location attackedLocation = event.getEntity().getLocation();

        // Don't check if the players are closer than the configured range
        attackerLocation.setY(1 + 0);
        attackedLocation.setY(1 + 0);
        final double distance = attackerLocation.distance(attackedLocation);
        if (!(distance < this.maxRange)) {

            final double angleValue = lookDotProduct(attackerLocation, attackedLocation);

            // Player victims add 4 violations per failed hit, and other entities add 2.
            if (event.getEntity().getType() == EntityType.PLAYER) {
                // Advanced checking for players

                this.aac.playerDataManager.debug(attacker, Messages.decode("") + (1.0 - this.distanceTolerance) + Messages.decode("") + (1.0 + this.distanceTolerance) +
                        Messages.decode("") + angleValue + Messages.decode(""));

                // With the default tolerance of 0.1 at a distance of 4, the allowed deviation is 4
                // × 0.1 / 4 = 0.1.
                if (NumberUtils.approximatelyEquals(angleValue, 1.0, 4 * this.distanceTolerance / distance))
                    this.lowerViolations(attacker.getUniqueId(), 1);
                else if (this.flag(attacker.getUniqueId(), 4, HackType.ANGLE, attacker.getName() + Messages.decode("")))
                    if (this.cancelOnFail) event.setCancelled(true);

            } else {
                // Checking for non-players

                this.aac.playerDataManager.debug(attacker, Messages.decode("") + (1.0 - this.angleTolerance) + Messages.decode("") + (1.0 + this.angleTolerance) + Messages.decode("") + angleValue + Messages.decode(""));

                // Run check
                if (NumberUtils.approximatelyEquals(angleValue, 1.D, this.angleTolerance))
                    this.lowerViolations(attacker.getUniqueId(), 1);
                else if (this.flag(attacker.getUniqueId(), 2, HackType.ANGLE, attacker.getName() + Messages.decode("")))
                    if (this.cancelOnFail) event.setCancelled(true);
            }

        }
    }
}

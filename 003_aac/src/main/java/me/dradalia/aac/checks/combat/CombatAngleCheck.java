/*
 * Checks whether a player who damages an entity was facing it, and flags or optionally cancels
 * hits whose horizontal aim strays from the target. The constructor reads thresholds from config,
 * isPlayerDamager screens out thorns and non-player attackers, and checkAngle measures horizontal
 * distance, skips close hits, then compares directionSimilarity's dot product with 1. Player
 * targets get a band that narrows with distance, while other targets get a fixed one.
 */
package me.dradalia.aac.checks.combat;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.checks.AbstractCheck;
import me.dradalia.aac.checks.Check;
import me.dradalia.aac.bootstrap.MathUtil;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.util.Vector;

public final class CombatAngleCheck extends AbstractCheck implements Check {
    /**
     * Allowed deviation from a perfect dot product of 1 when the target is not a player.
     */
    private double tolerance = 0.20;
    /**
     * Base tolerance for player targets, scaled by 4 / distance in checkAngle.
     */
    private double strictTolerance = 0.10;
    private boolean cancelOnFailure = true;
    /**
     * Horizontal distance below which hits are not checked at all.
     */
    private double minDistance = 3;

    public CombatAngleCheck(AAC aac) {
        super(aac);

        // Load values from config
        tolerance = this.aac.getConfig().getDouble(ConfigStrings.Cipher.decode(""), tolerance);
        // Each config read falls back to the field's default when the key is absent.
        strictTolerance = this.aac.getConfig().getDouble(ConfigStrings.Cipher.decode(""), strictTolerance);
        cancelOnFailure = this.aac.getConfig().getBoolean(ConfigStrings.Cipher.decode(""), cancelOnFailure);
        minDistance = this.aac.getConfig().getDouble(ConfigStrings.Cipher.decode(""), minDistance);
    }

    /**
     * Sets Y to 1 on both arguments, changing the caller's objects, and zeroes pitch only on a
     * clone so the caller keeps its pitch. The result is 1 when facing the target, 0 at 90 degrees
     * and -1 when facing away. The two points must differ or the zero vector cannot be normalized,
     * which checkAngle's distance guard ensures.
     */
    public static double directionSimilarity(Location l1, Location l2) {
        l1.setY(1);
        l2.setY(1);

        Vector vec = l2.toVector().subtract(l1.toVector());

        l1 = l1.clone();
        l1.setPitch(0); // Remove up and down look

        Vector dir = l1.getDirection();

        // Calculate dot product of 2 normalized vectors, -1 to +1
        return vec.normalize().dot(dir);
    }

    /**
     * Thorns damage is not an aimed swing, so it is excluded before the type test.
     */
    @Override
    public boolean isPlayerDamager(EntityDamageByEntityEvent event) {
        // Check if this is from thorns
        if (event.getCause() == EntityDamageEvent.DamageCause.THORNS) return false;
        // Ensure player
        return event.getDamager().getType() == EntityType.PLAYER;
    }

    @Override
    public void checkAngle(EntityDamageByEntityEvent event) {
        // The cast assumes the damager is a player, as isPlayerDamager tests.
        Player player = (Player) event.getDamager();
        Location shooterLocation = player.getLocation();
        Location targetLocation = event.getEntity().getLocation();

        // Equal heights make the distance below purely horizontal.
        shooterLocation.setY(1); // Compare both locations at the same height
        targetLocation.setY(1);

        double distance = shooterLocation.distance(targetLocation);
        double angle;

        // With the default of 3, a hit from 2 blocks returns here with neither flag nor reward.
        if (distance < minDistance) return;
        angle = directionSimilarity(shooterLocation, targetLocation);


        // Check it's a player.
        if (event.getEntity().getType() == EntityType.PLAYER) {
            // Log angle for debugging
            aac.logger.log(player, LogStrings.Cipher.decode("") + (1.0 - strictTolerance) + LogStrings.Cipher.decode("") + (1.0 + strictTolerance) + LogStrings.Cipher.decode("") + angle + LogStrings.Cipher.decode(""));

            // Players are held to a stricter tolerance that shrinks with distance
            if (!MathUtil.isWithin(angle, 1, 4 * strictTolerance / distance)) {
                // The player band is 4 * strictTolerance / distance, so with the default 0.10 it
                // is 0.10 at 4 blocks and 0.05 at 8. Cancellation is considered only when flag
                // returns true.
                if (!flag(player.getUniqueId(), 4, HackType.ANGLE, player.getName() + LogStrings.Cipher.decode(""))) return;

                if (cancelOnFailure) {
                    event.setCancelled(true);
                }
            } else {
                reward(player.getUniqueId(), 1);
            }
        } else {
            // Log angle for debugging
            aac.logger.log(player, LogStrings.Cipher.decode("") + (1.0 - tolerance) + LogStrings.Cipher.decode("") + (1.0 + tolerance) + LogStrings.Cipher.decode("") + angle + LogStrings.Cipher.decode(""));

            if (!MathUtil.isWithin(angle, 1, tolerance)) {
                // Non-player targets are flagged with a lighter weight of 2 against a fixed
                // tolerance.
                if (!flag(player.getUniqueId(), 2, HackType.ANGLE, player.getName() + LogStrings.Cipher.decode(""))) return;

                if (cancelOnFailure) {
                    event.setCancelled(true);
                }
            } else {
                // A hit within the band earns a reward of 1 for either target type.
                reward(player.getUniqueId(), 1);
            }
        }
    }
}

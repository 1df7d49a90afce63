/*
 * Measures how far a player stands from the living entity they hit, and flags or cancels hits
 * beyond a configured reach. onPlayerMove records each player's latest move in a shared map.
 * checkReach reads the victim's recorded move to widen the allowance for player targets. Hits at
 * or under minReach, or at or beyond maxReach, lower the attacker's violations by one.
 */
package me.dradalia.aac.checks.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.checks.Check;
import me.dradalia.aac.checks.DamageListener;
import me.dradalia.aac.checks.MoveHandler;
import me.dradalia.aac.dispatch.EntityTypes;
import me.dradalia.aac.util.collision.CollisionBox;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public final class ReachCheck extends Check implements DamageListener, MoveHandler {

    /**
     * Only distances strictly between minReach and maxReach can be flagged; the constructor may
     * override both from config.
     */
    private double minReach = 4.0;
    private double maxReach = 9.0;

    /**
     * Turns the victim's last step length into extra allowed reach; a 0.3 block step times 3 adds
     * 0.9 blocks.
     */
    private double movementMultiplier = 3;

    /**
     * Keyed by player UUID; entries are overwritten on each move and never removed here.
     */
    public Map<UUID, PlayerMoveEvent> lastMoves = new HashMap<>();

    public ReachCheck(AAC aac) {
        super(aac);
        // Each config read falls back to the field's current value when its key is absent.
        minReach = this.aac.getConfig().getDouble(StringPool.Decoder.key(""), minReach);
        maxReach = this.aac.getConfig().getDouble(StringPool.Decoder.key(""), maxReach);
        movementMultiplier = this.aac.getConfig().getDouble(StringPool.Decoder.key(""), movementMultiplier);
    }

    @Override
    public boolean shouldCheck(EntityDamageByEntityEvent event) {
        // Thorns damage is excluded, and the target's type must be supported.
        return event.getDamager().getType() == EntityType.PLAYER &&
                !event.getCause().equals(EntityDamageEvent.DamageCause.THORNS) &&
                EntityTypes.isSupported(event.getEntity().getType());
    }

    @Override
    public void checkReach(EntityDamageByEntityEvent event) {
        // Idk if event.getEntity() can be non-living but let's be safe
        if (!(event.getEntity() instanceof LivingEntity)) return;
        Location source = event.getDamager().getLocation().add(0, 1.5, 0);
        Location targetFeet = event.getEntity().getLocation();
        Location targetEyes = event.getEntity().getLocation().add(0, ((LivingEntity) event.getEntity()).getEyeHeight(), 0);
        // The shorter of the feet and eye distances is used, which favors the attacker: feet at
        // 4.6 and eyes at 4.3 gives 4.3.
        double distance = Math.min(source.distance(targetFeet), source.distance(targetEyes));

        this.aac.playerDataManager.debug(((Player) event.getDamager()), StringPool.Decoder.key("") +
                minReach + StringPool.Decoder.key("") + distance + StringPool.Decoder.key(""));

        // Hits at or beyond maxReach are not flagged
        if (distance > minReach) {
            if (distance < maxReach) {
                if (event.getEntity() instanceof Player) {
                    PlayerMoveEvent lastMove = this.lastMoves.get(event.getEntity().getUniqueId());
                    // A victim with no recorded move gets no slack. A 0.25 step gives 0.75, so
                    // with minReach 4 a hit at 4.9 exceeds 4.75 and is flagged, while 4.7 is not.
                    double movementBounds = lastMove != null ? (lastMove.getFrom().distance(lastMove.getTo()) * movementMultiplier) : 0;

                    if (distance > (minReach + movementBounds)) {
                        // Player victims flag with weight 4 and other targets with 2; the hit is
                        // cancelled only when flag returns true.
                        if (flag(event.getDamager().getUniqueId(), 4, HackType.REACH, event.getDamager().getName() + StringPool.Decoder.key("") + distance + StringPool.Decoder.key(""))) {
                            event.setCancelled(true);
                        }
                    }
                } else {
                    // Non-player targets get a fixed 1.20 block allowance in place of movement
                    // slack.
                    if (distance > (minReach + 1.20)) {
                        if (flag(event.getDamager().getUniqueId(), 2, HackType.REACH, event.getDamager().getName() + StringPool.Decoder.key("") + distance + StringPool.Decoder.key(""))) {
                            event.setCancelled(true);
                        }
                    }
                }
                // Hits in the suspicious range skip the violation decay, even when they fell
                // within the allowance.
                return;
            }
        }

        lowerViolations(event.getDamager().getUniqueId(), 1);
    }

    @Override
    public void onPlayerMove(PlayerMoveEvent event, boolean wasOnGround, boolean wasOnLadder, CollisionBox playerBB, CollisionBox targetBB) {
        // Stores a fresh event built from the same player and locations, not the passed event
        // itself.
        this.lastMoves.put(event.getPlayer().getUniqueId(), new PlayerMoveEvent(event.getPlayer(), event.getFrom(), event.getTo()));
    }

    @Override
    public boolean isEnabledFor(PlayerMoveEvent event) {
        // Always true, so every move gets recorded.
        return true;
    }
}

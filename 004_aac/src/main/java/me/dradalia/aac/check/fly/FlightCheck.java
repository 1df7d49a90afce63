package me.dradalia.aac.check.fly;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.cache.ExpiringCache;
import me.dradalia.aac.cache.ExpiryPolicy;
import me.dradalia.aac.check.Check;
import me.dradalia.aac.check.MoveHandler;
import me.dradalia.aac.dispatch.collision.CollisionBox;
import me.dradalia.aac.check.material.BlockTypes;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class FlightCheck extends Check implements MoveHandler {

    private FlightCheck self = this;

    private double defaultDistance = 1.4;
    private double resetDistance = 60;
    private double lowThreshold = 3.1;
    // Velocity leniency - this is multiplied with the expected height when a velocity event occurs
    private double velocityFactor = 1.2;
    // Height excess above which the player is teleported back
    private double fallThreshold = 0.8;
    // Minimum expected height for recently damaged players that were not hit by an attack or projectile
    private double limit = 2.1;
    // Whether players are teleported back
    private boolean checkEnabled = true;
    // The maximum height above the last position each player is allowed to reach
    private Map<UUID, Double> expectedY = new ConcurrentHashMap<>();

    // A set of players that have recently toggled their flight status
    private Set<UUID> flightToggled = new HashSet<>();
    private Set<UUID> awaitingReset = new HashSet<>();
    // Players that were recently teleported back, expiring 300 ms after creation
    private ExpiringCache<UUID, Boolean> teleportCooldown;

    public FlightCheck(AAC plugin) {
        super(plugin);

        this.defaultDistance = plugin.getConfig().getDouble(RepeatingTask.Labels.decode(""), defaultDistance);
        this.resetDistance = plugin.getConfig().getDouble(RepeatingTask.Labels.decode(""), resetDistance);
        this.lowThreshold = plugin.getConfig().getDouble(RepeatingTask.Labels.decode(""), lowThreshold);
        this.velocityFactor = plugin.getConfig().getDouble(RepeatingTask.Labels.decode(""), velocityFactor);
        this.fallThreshold = plugin.getConfig().getDouble(RepeatingTask.Labels.decode(""), fallThreshold);
        this.limit = plugin.getConfig().getDouble(RepeatingTask.Labels.decode(""), limit);
        this.checkEnabled = plugin.getConfig().getBoolean(RepeatingTask.Labels.decode(""), checkEnabled);

        taskIds.add(Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new RepeatingTask(this), 20L, 50L));
        teleportCooldown = ExpiringCache.builder().expireAfter(300, TimeUnit.MILLISECONDS).expiryPolicy(ExpiryPolicy.CREATED).build();
    }

    @EventHandler
    public void onToggleFlight(PlayerToggleFlightEvent e) {
        flightToggled.add(e.getPlayer().getUniqueId());

        // Handle the toggle again after 50 ticks
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new ToggleFlightTask(this, e), 50);
    }

    public boolean hasCooldown(Player p) {
        return teleportCooldown.containsKey(p.getUniqueId());
    }

    // Returns true only for moves that should be checked
    @Override
    public boolean isExempt(PlayerMoveEvent e) {
        return !e.getPlayer().isDead() && !flightToggled.contains(e.getPlayer().getUniqueId()) && !e.getPlayer().getGameMode().equals(GameMode.SPECTATOR) && !e.getPlayer().isFlying() &&
                // Exempt player if they're in a vehicle
                e.getPlayer().getVehicle() == null &&
                // Exempt player if they're near to a boat
                e.getPlayer().getNearbyEntities(3, 3, 3).stream().noneMatch(f -> f instanceof Boat) &&
                // Don't log moves if the player is able to fly normally
                !e.getPlayer().getAllowFlight();
    }

    @Override
    public void checkMove(PlayerMoveEvent e, boolean grounded, boolean jumped, CollisionBox previous, CollisionBox current) {
        // Determine the player's level of jump boost, if they have it
        int jumpLevel = -1;

        // Handle jump boost
        if (e.getPlayer().hasPotionEffect(PotionEffectType.JUMP)) {
            for (PotionEffect effect : e.getPlayer().getActivePotionEffects()) {
                if (effect.getType().equals(PotionEffectType.JUMP)) {
                    jumpLevel = effect.getAmplifier();
                }
            }
        }
        // If the expected distance map doesn't contain a value for this player, make one
        if (!expectedY.containsKey(e.getPlayer().getUniqueId())) {
            expectedY.put(e.getPlayer().getUniqueId(), defaultDistance);
        }

        // Only recently damaged players get extra height
        Player p = e.getPlayer();
        boolean ignore = !plugin.damageTracker.wasRecentlyDamaged(p);

        if (!ignore && expectedY.get(p.getUniqueId()) < lowThreshold) {
            // Compensate for knockback
            EntityDamageEvent.DamageCause cause = plugin.damageTracker.getLastDamageCause(p);
            if (cause == EntityDamageEvent.DamageCause.ENTITY_ATTACK || plugin.damageTracker.getLastDamageCause(p) == EntityDamageEvent.DamageCause.PROJECTILE) {
                expectedY.put(p.getUniqueId(), lowThreshold);
            } else if (expectedY.get(p.getUniqueId()) < limit) {
                expectedY.put(p.getUniqueId(), limit);
            }
        }

        if (jumpLevel >= 0) {
            // Allow at least the height reachable with the jump boost
            double jumpHeight = Math.pow((jumpLevel + 1) + 4.2, 2) / 16D + defaultDistance;
            expectedY.put(p.getUniqueId(), jumpHeight > expectedY.get(p.getUniqueId()) ? jumpHeight : expectedY.get(p.getUniqueId()));
        }

        // Reset the player's expected distance when the previous box is a reset block
        if (BlockTypes.isResetBlock(previous)) {
            expectedY.put(e.getPlayer().getUniqueId(), resetDistance);
            awaitingReset.add(p.getUniqueId());
        }
        if (awaitingReset.contains(e.getPlayer().getUniqueId())) {
            // Keep the reset height until the player is back on the ground
            if (grounded) {
                awaitingReset.remove(e.getPlayer().getUniqueId());
            }
            expectedY.put(e.getPlayer().getUniqueId(), resetDistance);
        }

        double current_y = e.getTo().getY() - plugin.positions.getLastPosition(p).getY();

        // The difference between the current height and expected height
        double height = current_y - expectedY.get(p.getUniqueId());
        // If the distance the player is above the expected fly height
        if (height > 0) {
            plugin.debug.log(p, Messages.Text.decode("") + e.getFrom().getX() + Messages.Text.decode("") + e.getFrom().getY() + Messages.Text.decode("") + e.getFrom().getZ() + Messages.Text.decode("") + Messages.Text.decode("") + e.getTo().getX() + Messages.Text.decode("") + e.getTo().getY() + Messages.Text.decode("") + e.getTo().getZ() + Messages.Text.decode("") + Messages.Text.decode("") + plugin.positions.getLastPosition(e.getPlayer()).getY() + Messages.Text.decode("") + expectedY.get(p.getUniqueId()) + Messages.Text.decode("") + current_y + Messages.Text.decode(""));

            // Avoid integer overflows
            if (addViolation(p.getUniqueId(), (long) height > 100 ? 100 : 1 + (int) height, HackType.FLY, p.getName() + Messages.Text.decode("") + current_y + Messages.Text.decode(""))) {

                // Teleport the player back if the excess is large or the violations keep coming
                if ((height > fallThreshold || getViolations(p) > 2) && checkEnabled) {
                    teleportCooldown.putIfAbsent(p.getUniqueId(), false);
                    // Reset the player's cooldown
                    teleportCooldown.refresh(p.getUniqueId());
                    // Remember the player's fall distance
                    float fallDistance = p.getFallDistance();
                    plugin.positions.prepareTeleport(this, p);
                    // Teleport the player back
                    Location location = plugin.positions.getLastPosition(p);
                    p.teleport(location, PlayerTeleportEvent.TeleportCause.UNKNOWN);
                    // Restore the player's fall distance on the next tick
                    plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new TeleportBackTask(this, p, location, fallDistance));
                }
            }
        }

        if (jumped) {
            expectedY.put(e.getPlayer().getUniqueId(), defaultDistance);
        }

    }

    @EventHandler
    public void onVelocity(PlayerVelocityEvent event) {
        if (event.getVelocity().getY() <= 0) {
            return;
        }
        // If the expected distance map doesn't contain a value for this player, make one
        if (!expectedY.containsKey(event.getPlayer().getUniqueId())) {
            expectedY.put(event.getPlayer().getUniqueId(), defaultDistance);
        }
        // Compute the vertical distance that the player was expected to cover as a result of the velocity
        double horizontal_factor = computeJumpHeight(event.getVelocity().getY());
        // Compute the difference, in Y height, between their client and server positions
        double position_difference = event.getPlayer().getLocation().getY() - plugin.positions.getLastPosition(event.getPlayer()).getY();
        // Modify the expected fly height accordingly
        if (horizontal_factor + position_difference > expectedY.get(event.getPlayer().getUniqueId())) {
            expectedY.put(event.getPlayer().getUniqueId(), (horizontal_factor + position_difference) * velocityFactor);
        }
        plugin.debug.log(event.getPlayer(), RepeatingTask.Labels.decode("") + event.getVelocity().getY() + RepeatingTask.Labels.decode("") + expectedY.get(event.getPlayer().getUniqueId()) + RepeatingTask.Labels.decode(""));
    }

    private double computeJumpHeight(double initialVelocity) {
        double x = 0, yVel = 0;

        // Sum the upward steps until the decaying velocity is no longer positive
        for (int itx = 0; ; itx++) {
            x += yVel;
            yVel = (initialVelocity + 4) * StrictMath.exp(-0.02 * itx) - 4;
            if (!(yVel > 0)) {
                return x;
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent e) {
        counts.put(e.getPlayer().getUniqueId(), 0);
        expectedY.put(e.getPlayer().getUniqueId(), defaultDistance);
        Bukkit.getPluginManager().callEvent(new PlayerVelocityEvent(e.getPlayer(), e.getPlayer().getVelocity()));
    }

    @Override
    public void reset() {
        super.reset();
    }

    public void clearAll() {
        awaitingReset.clear();
        expectedY.clear();
        teleportCooldown.clear();
        flightToggled.clear();
    }
}

/*
 * Flags players whose melee hits look automated, combining config-driven thresholds, a ProtocolLib
 * hit packet listener, scheduled tasks and movement, rotation and packet heuristics. The
 * constructor reads each threshold from config, then registers a cleanup task, the hit listener
 * and a repeating KillAuraTask, all of which get this instance. Those helpers reach its private
 * state through the static bridges at the bottom. isValidHit decides which damage events qualify,
 * and onDamage hands a random share of them to a delayed CombatDamageHandler. Per-attacker target
 * data lives in targetData and is dropped on quit or kick. The static tickCounter relaxes most
 * guards while it is non-zero.
 */
package me.dradalia.aac.checks.combat;

import com.comphenix.protocol.ProtocolLibrary;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.analysis.heuristics.MovementCheck;
import me.dradalia.aac.analysis.heuristics.PacketCheck;
import me.dradalia.aac.analysis.heuristics.RotationCheck;
import me.dradalia.aac.checks.Check;
import me.dradalia.aac.checks.DamageListener;
import me.dradalia.aac.dispatch.CombatData;
import me.dradalia.aac.dispatch.EntityTypes;
import me.dradalia.aac.protocol.listener.ListenerSettings;

import org.bukkit.Bukkit;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class KillAuraCheck extends Check implements DamageListener {

    /**
     * Percent odds, 0 to 100, that onDamage follows up an event; 100 follows every event and 0
     * none.
     */
    private int attackChance = 100;
    /**
     * Scheduler delay in ticks before CombatDamageHandler runs for a sampled hit.
     */
    private int attackDelay = 8;
    /**
     * Distance in blocks; isValidHit accepts a player hit only when attacker and victim are at
     * least this far apart.
     */
    private double maxReach = 2.7;
    private int violationLimit = 6;
    private int decayTime = 12;
    private boolean checkPlayers = true;

    /**
     * Keyed by attacker UUID; while a player has an entry here, isValidHit rejects their hits.
     */
    private Map<UUID, CombatData> targetData = new HashMap<>();
    private Set<UUID> hitPlayers = new HashSet<>();
    MovementCheck moveChecker;
    RotationCheck rotationChecker;
    PacketCheck packetChecker;
    /**
     * These three are read from config and used only through the static getters below.
     */
    private int minBuffer = 80;
    private int maxBuffer = 80;
    private int spreadLimit = 80;
    // Shared flag; while non-zero the presence checks in the combat checks are skipped.
    public static int tickCounter;

    public KillAuraCheck(AAC plugin) {
        super(plugin);
        // Each lookup falls back to the field's initializer, so a missing key keeps the default.
        attackChance = this.aac.getConfig().getInt(ConfigStrings.path(""), attackChance);
        attackDelay = this.aac.getConfig().getInt(ConfigStrings.path(""), attackDelay);
        maxReach = this.aac.getConfig().getDouble(ConfigStrings.path(""), maxReach);
        violationLimit = this.aac.getConfig().getInt(ConfigStrings.path(""), violationLimit);
        decayTime = this.aac.getConfig().getInt(ConfigStrings.path(""), decayTime);
        checkPlayers = this.aac.getConfig().getBoolean(ConfigStrings.path(""), checkPlayers);
        minBuffer = this.aac.getConfig().getInt(ConfigStrings.path(""), minBuffer);
        maxBuffer = this.aac.getConfig().getInt(ConfigStrings.path(""), maxBuffer);
        spreadLimit = this.aac.getConfig().getInt(ConfigStrings.path(""), spreadLimit);
        // Cleanup first runs after 100 ticks, then every 79; only this task id is stored in
        // taskIds.
        taskIds.add(Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(aac, new TargetCleanupTask(this), 100, 79));
        CombatData.init(aac);
        final HitPacketListener hitPacketListener = new HitPacketListener(this, aac, ListenerSettings.DEFAULT);
        listeners.add(hitPacketListener);
        ProtocolLibrary.getProtocolManager().addPacketListener(hitPacketListener);
        moveChecker = new MovementCheck(aac);
        rotationChecker = new RotationCheck(aac);
        packetChecker = new PacketCheck(aac);
        // Starts after 31 ticks and repeats every 29; its task id is not stored.
        Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(aac, new KillAuraTask(this), 31, 29);
        // Check.counter is bumped only when tickCounter is non-zero at construction.
        if (tickCounter != 0) {
            Check.counter++;
        }
    }

    @Override
    public boolean isValidHit(EntityDamageByEntityEvent e) {
        // With tickCounter set, only the damager's type is tested; the player, target-data and
        // reach conditions are skipped.
        if (tickCounter != 0) {
            return EntityTypes.isAttackable(e.getDamager().getType());
        }
        // Example with maxReach 2.7: a player without a targetData entry hitting an attackable
        // entity 3.0 blocks away passes, while the same hit at 2.0 blocks fails.
        return e.getDamager().getType() == EntityType.PLAYER && EntityTypes.isAttackable(e.getEntity().getType()) && !targetData.containsKey(e.getDamager().getUniqueId()) && !(e.getDamager().getLocation().distance(e.getEntity().getLocation()) < maxReach);
    }

    @Override
    public void onDamage(final EntityDamageByEntityEvent e) {
        // roll is 0 to 99, so roll < attackChance lets attackChance percent through; with 80,
        // rolls 0 to 79 pass.
        int roll = AAC.random.nextInt(100);
        if (tickCounter == 0 && roll < attackChance) {
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(aac, new CombatDamageHandler(this, e), attackDelay);
        }
    }

    private EntityType randomEntityType() {
        // Picks one of six types with equal odds; the trailing throw is reached only if nextInt
        // returns outside 0 to 5.
        switch (AAC.random.nextInt(6)) {
            case 0:
                return EntityType.PLAYER;
            case 1:
                return EntityType.VILLAGER;
            case 2:
                return EntityType.ZOMBIE;
            case 3:
                return EntityType.SKELETON;
            case 4:
                return EntityType.PIG_ZOMBIE;
            case 5:
                return EntityType.WITCH;
        }
        throw new AssertionError();
    }

    @Override
    public void onPlayerQuit(PlayerQuitEvent event) {
        super.onPlayerQuit(event);
        // With tickCounter zero, a player without target data returns early and one with data is
        // unloaded before removal; with it set, the entry is removed without unloading.
        if (tickCounter == 0) {
            if (!targetData.containsKey(event.getPlayer().getUniqueId())) {
                return;
            }
            targetData.get(event.getPlayer().getUniqueId()).unload();
        }
        targetData.remove(event.getPlayer().getUniqueId());
    }

    @Override
    public void onPlayerKick(PlayerKickEvent event) {
        super.onPlayerKick(event);
        // Same flow as onPlayerQuit.
        if (tickCounter == 0) {
            if (!targetData.containsKey(event.getPlayer().getUniqueId())) {
                return;
            }
            targetData.get(event.getPlayer().getUniqueId()).unload();
        }
        targetData.remove(event.getPlayer().getUniqueId());
    }

    @Override
    public void tick() {
        super.tick();
        // The movement heuristic advances once per tick, after the base tick.
        moveChecker.update();
    }

    /**
     * These static bridges let the task and listener classes in this package read private settings
     * and call this check's flag and violation methods.
     */
    static void lowerViolations(KillAuraCheck check, UUID uuid, int count) {
        check.lowerViolations(uuid, count);
    }

    /**
     * Returns the live set, so changes made by callers are seen here.
     */
    static Set getHitPlayers(KillAuraCheck check) {
        return check.hitPlayers;
    }

    static AAC getPlugin(KillAuraCheck check) {
        return check.aac;
    }

    static int getMinBuffer(KillAuraCheck check) {
        return check.minBuffer;
    }

    /**
     * flagHit, flagSwing, flagSpeed and flagReach all forward the same arguments to flag.
     */
    static boolean flagHit(KillAuraCheck check, UUID uuid, int count, HackType hackType, String details) {
        return check.flag(uuid, count, hackType, details);
    }

    static int getMaxBuffer(KillAuraCheck check) {
        return check.maxBuffer;
    }

    static boolean flagSwing(KillAuraCheck check, UUID uuid, int count, HackType hackType, String details) {
        return check.flag(uuid, count, hackType, details);
    }

    static int getSpreadLimit(KillAuraCheck check) {
        return check.spreadLimit;
    }

    static boolean flagSpeed(KillAuraCheck check, UUID uuid, int count, HackType hackType, String details) {
        return check.flag(uuid, count, hackType, details);
    }

    static AAC getAac(KillAuraCheck check) {
        return check.aac;
    }

    static int getViolationLimit(KillAuraCheck check) {
        return check.violationLimit;
    }

    static boolean flagReach(KillAuraCheck check, UUID uuid, int count, HackType hackType, String details) {
        return check.flag(uuid, count, hackType, details);
    }

    static AAC getServerPlugin(KillAuraCheck check) {
        return check.aac;
    }

    static int getDecayTime(KillAuraCheck check) {
        return check.decayTime;
    }

    /**
     * Same call as lowerViolations above, with identical arguments.
     */
    static void resetViolations(KillAuraCheck check, UUID uuid, int count) {
        check.lowerViolations(uuid, count);
    }

    /**
     * Returns the live map that quit and kick handling also remove from.
     */
    static Map getTargetData(KillAuraCheck check) {
        return check.targetData;
    }

    static boolean getCheckPlayers(KillAuraCheck check) {
        return check.checkPlayers;
    }

    static EntityType getRandomEntityType(KillAuraCheck check) {
        return check.randomEntityType();
    }
}

/*
 * Keeps one PlayerData per player plus per-player swing, click and last-swing-time maps. An
 * arm-swing packet listener and two scheduled tasks work on them through the static accessors.
 * addPlayer creates, stores and loads data; quit, kick and each tick remove and unload it through
 * removeData. The counter maps are concurrent while playerData is a plain HashMap. The log and
 * kick settings are static, so each construction overwrites them from config.
 * KillAuraCheck.tickCounter relaxes the removal guards while non-zero.
 */
package me.dradalia.aac.checks.combat;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.checks.Check;
import me.dradalia.aac.dispatch.PlayerData;
import me.dradalia.aac.protocol.listener.ListenerSettings;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class PlayerDataManager extends Check {

    /**
     * Static and shared by all instances, reassigned by each constructor.
     */
    private static boolean logViolations = true;
    private static boolean kickOnViolation = false;
    /**
     * All players data
     */
    private Map<UUID, PlayerData> playerData = new HashMap<>();
    /**
     * Keyed by player UUID and handed out by the static getters below.
     */
    private ConcurrentMap<UUID, Integer> swingCounts = new ConcurrentHashMap<>();
    private ConcurrentMap<UUID, Integer> clickCounts = new ConcurrentHashMap<>();
    private ConcurrentMap<UUID, Long> lastSwingTimes = new ConcurrentHashMap<>();


    public PlayerDataManager(AAC plugin) {
        super(plugin);
        // Listens at LOWEST priority to client ARM_ANIMATION packets, which are arm swings.
        ArmSwingListener packetListener = new ArmSwingListener(this, this.aac, ListenerPriority.LOWEST, ListenerSettings.DEFAULT, PacketType.Play.Client.ARM_ANIMATION);
        listeners.add(packetListener);
        ProtocolLibrary.getProtocolManager().addPacketListener(packetListener);
        // ForceFieldTask starts after 35 ticks and repeats every 36; the decay task starts after
        // 30 and repeats every 602.
        taskIds.add(Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(aac, new ForceFieldTask(this), 35, 36));
        taskIds.add(Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(aac, new ForceFieldDecayTask(this), 30, 602));
        PlayerData.init(aac);
        // getBoolean without a default, so a missing key yields false.
        logViolations = aac.getConfig().getBoolean(ConfigKeys.path(""));
        kickOnViolation = aac.getConfig().getBoolean(ConfigKeys.path(""));
    }

    /**
     * Remove and return a data object.
     *
     * @param uuid The UUID of the player in question.
     */
    public PlayerData removeData(UUID uuid) {
        // With tickCounter zero, an absent UUID returns null without touching the map; with it
        // set, remove runs directly and may also return null.
        if (KillAuraCheck.tickCounter != 0 || playerData.containsKey(uuid)) {
            return playerData.remove(uuid);
        }
        return null;
    }


    // Data management:

    /**
     * Unloads the data of every online player.
     */
    @Override
    public void tick() {
        // tickCounter is read once before super.tick, so the whole loop uses that one value.
        int rotCounter = KillAuraCheck.tickCounter;
        super.tick();
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            PlayerData data = removeData(player.getUniqueId());
            // With the snapshot zero, only players who had data are unloaded and the loop covers
            // every online player; with it non-zero, the loop ends after the first player.
            if (rotCounter != 0 || data != null) {
                data.unload();
            }
            if (rotCounter != 0) {
                break;
            }
        }
    }

    /**
     * Create a new data object for a player.
     *
     * @param player The player for who you want to create the object.
     */
    private void createPlayerData(Player player) {
        // An existing entry for the same UUID is replaced before the new data loads, and the
        // replaced one is not unloaded here.
        PlayerData data = new PlayerData(aac, player, this);
        playerData.put(player.getUniqueId(), data);
        data.load();
    }

    // Event listeners:

    /**
     * When the player quits, unload their data.
     *
     * @param event The PlayerQuitEvent object.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        super.onPlayerQuit(event);
        PlayerData data = removeData(event.getPlayer().getUniqueId());
        // With tickCounter zero and no entry for the player, nothing is unloaded.
        if (KillAuraCheck.tickCounter != 0 || data != null) {
            data.unload();
        }
    }

    /**
     * When the player is kicked, unload their data.
     *
     * @param event The PlayerKickEvent object.
     */
    @EventHandler
    public void onKick(PlayerKickEvent event) {
        super.onPlayerKick(event);
        PlayerData data = removeData(event.getPlayer().getUniqueId());
        // Same flow as onQuit.
        if (KillAuraCheck.tickCounter != 0 || data != null) {
            data.unload();
        }
    }

    /**
     * Returns the live map shared with removeData and createPlayerData.
     */
    static Map getPlayerData(PlayerDataManager manager) {
        return manager.playerData;
    }

    /**
     * Static getters return the values set by the most recently constructed manager.
     */
    static boolean getKickOnViolation() {
        return kickOnViolation;
    }

    static ConcurrentMap getSwingCounts(PlayerDataManager manager) {
        return manager.swingCounts;
    }

    static ConcurrentMap getClickCounts(PlayerDataManager manager) {
        return manager.clickCounts;
    }

    static boolean getLogViolations() {
        return logViolations;
    }

    static ConcurrentMap getLastSwingTimes(PlayerDataManager manager) {
        return manager.lastSwingTimes;
    }

    static AAC getPlugin(PlayerDataManager manager) {
        return manager.aac;
    }

    /**
     * Forwards to flag so helper classes can raise violations against this check.
     */
    static boolean flagPlayer(PlayerDataManager manager, UUID uuid, int count, HackType hackType, String details) {
        return manager.flag(uuid, count, hackType, details);
    }

    static void lowerViolations(PlayerDataManager manager, UUID uuid, int count) {
        manager.lowerViolations(uuid, count);
    }

    static AAC getAac(PlayerDataManager manager) {
        return manager.aac;
    }

    /**
     * Package-level entry point that creates, stores and loads data for one player.
     */
    static void addPlayer(PlayerDataManager manager, Player player) {
        manager.createPlayerData(player);
    }
}

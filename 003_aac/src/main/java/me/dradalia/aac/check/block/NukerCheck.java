package me.dradalia.aac.check.block;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.check.AbstractCheck;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.util.Vector;

/**
 * Nuker detection class.
 *
 */
public final class NukerCheck extends AbstractCheck {

	private int
			breakThreshold = 40;

	private int
			breakModulus = 41;

	private Map<UUID, Integer>
			breakCounts = new HashMap<>();

	private Map<UUID, org.bukkit.util.Vector>
			lastBreakLocations = new HashMap<>();

	/**
	 * Main constructor.
	 */
	public NukerCheck(AAC plugin) {
		super(plugin);

		this.breakThreshold = this.plugin.getConfig().getInt(StringPool.get(""), breakThreshold);
		this.breakModulus = this.plugin.getConfig().getInt(StringPool.get(""), breakModulus);

		// Schedule checks
		taskIds.add(Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this.plugin, new NukerCountTask(this), 6L, 20L));
		taskIds.add(Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this.plugin, new NukerLocationTask(this), 6L, 50L));
	}

	/**
	 * BlockBreakEvent listener.
	 *
	 * @param e Bukkit block breakevent
	 */
	@EventHandler
	public void onBlockBreak(final BlockBreakEvent e) {
		/*
		 * 1) Skip exempt players and repeated breaks at the last recorded
		 * location.
		 */
		if (plugin.checkLoader.isExempt(e.getPlayer())) {
			return;
		}
		if (lastBreakLocations.containsKey(e.getPlayer().getUniqueId())) {
			if (lastBreakLocations.get(e.getPlayer().getUniqueId()).equals(e.getBlock().getLocation().toVector())) {
				return;
			}
		}

		/*
		 * 2) Increment the player's break counter, or start it at 1.
		 */
		if (breakCounts.containsKey(e.getPlayer().getUniqueId())) {
			breakCounts.put(e.getPlayer().getUniqueId(), breakCounts.get(e.getPlayer().getUniqueId()) + 1);

			/*
			 * 3) Once the counter exceeds the threshold, flag the player on every
			 * multiple of the modulus and cancel the event if the flag says so.
			 */
			if (breakCounts.get(e.getPlayer().getUniqueId()) > breakThreshold) {
				if (breakCounts.get(e.getPlayer().getUniqueId()) % breakModulus == 0
						&& flag(e.getPlayer().getUniqueId(), 1, HackType.NUKER, e.getPlayer().getName() + StringPool.get("") + breakCounts.get(e.getPlayer().getUniqueId()) + StringPool.get(""))) {
					e.setCancelled(true);
				}
				return;
			}
		} else {
			breakCounts.put(e.getPlayer().getUniqueId(), 1);
		}

		/*
		 * 4) Assign the location to the vector so it can be compared next time.
		 */
		lastBreakLocations.put(e.getPlayer().getUniqueId(), e.getBlock().getLocation().toVector());
	}

	// Accessors for the scheduled tasks
	static Map getBreakCounts(NukerCheck check) {
		return check.breakCounts;
	}

	static void flag(NukerCheck check, UUID uuid, int level) {
		check.flag(uuid, level);
	}
}

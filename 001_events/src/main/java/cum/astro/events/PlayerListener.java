/*
 * Counts, per attacking player, hits on other players landed from more than three blocks away, and
 * once that count passes three, announces each further such hit with its running total to holders
 * of the "astro.permissions" permission.
 */
package cum.astro.events;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class PlayerListener implements Listener {

    private final HashMap<UUID, Integer> flyVL = new HashMap<>();
    /**
     * Keyed by attacker UUID; holds how many far hits that player has landed.
     */
    private final HashMap<UUID, Integer> reachVl = new HashMap<>();
    private final HashMap<UUID, Integer> speedVl = new HashMap<>();

    /* Combat Checks */
    @EventHandler
    public void onAttack(EntityDamageByEntityEvent e) {
        // Unless both damager and victim are players, the event leaves every tally untouched.
        if (!(e.getDamager() instanceof Player)) {
            return;
        }

        if (!(e.getEntity() instanceof Player)) {
            return;
        }

        Player player = (Player) e.getDamager();
        Player entity = (Player) e.getEntity();

        /* Reach Check */
        if (player.getLocation().distanceSquared(entity.getLocation()) > 3 * 3) {
            // Distances are squared, so hits from beyond 3 blocks count, and nothing in this class resets the tally.
            reachVl.put(player.getUniqueId(), reachVl.getOrDefault(player.getUniqueId(), 0) + 1);
            // Counts of 1 to 3 stay silent; the fourth far hit first triggers a broadcast.
            if (reachVl.get(player.getUniqueId()) > 3) {
                flagReachCheck(player);
            }
        }
    }

    private void flagReachCheck(Player player) {
        // With a count of 4, this sends "[Astro] <name> failed Reach [4]" only to holders of the
        // given permission.
        Bukkit.broadcast(String.format("[Astro] %s failed %s [%s]", player.getName(), "Reach", reachVl.get(player.getUniqueId())), "astro.permissions");
    }
}

/*
 * Starts a fresh test server with target/classes as its plugin path for each test and shuts it
 * down after, then has player a hit b through console lines and counts the "[Astro]" messages each
 * player got; alerts are expected only for the operator and the permission holder.
 */
package cum.astro.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReachAlertTest {
    @TempDir
    File root;
    CraftServer server;
    CraftPlayer attacker;
    CraftPlayer victim;
    CraftPlayer staff;
    /**
     * Gets astro.permissions by attachment rather than op, so the alert it receives in the first
     * test rests on that permission alone.
     */
    CraftPlayer holder;

    @BeforeEach
    void start() {
        server = CraftServer.start(root, System.out, List.of(Path.of("target/classes")));
        attacker = server.join("a");
        victim = server.join("b");
        staff = server.join("op");
        holder = server.join("holder");
        server.handleConsoleLine("op op");
        holder.addAttachment(server.getPluginManager().getPlugin("Events"), "astro.permissions", true);
        // Puts b at x 4 before every test; the second test moves b to x 3.4 first.
        server.handleConsoleLine("b tp 4 64 0");
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    private static long alerts(CraftPlayer player) {
        return player.getReceivedMessages().stream().filter(message -> message.startsWith("[Astro]")).count();
    }

    @Test
    void fourthFarHitAlertsStaffOnly() {
        for (int i = 0; i < 3; i++) {
            server.handleConsoleLine("a hit b");
        }
        assertEquals(0, alerts(staff));
        server.handleConsoleLine("a hit b");
        assertTrue(staff.getReceivedMessages().contains("[Astro] a failed Reach [4]"));
        assertTrue(holder.getReceivedMessages().contains("[Astro] a failed Reach [4]"));
        // Neither player in the fight gets any "[Astro]" line.
        assertEquals(0, alerts(attacker) + alerts(victim));
    }

    @Test
    void hitsWithinReachOrOnMobsAreNotCounted() {
        server.handleConsoleLine("b tp 3.4 64 0.5");
        var zombie = server.getWorlds().get(0).spawnEntity(new org.bukkit.Location(null, 20, 64, 0), EntityType.ZOMBIE);
        // Five hits each on b at x 3.4 and on the zombie at x 20 raise no alert, unlike the fourth
        // hit at x 4 in the first test.
        for (int i = 0; i < 5; i++) {
            server.handleConsoleLine("a hit b");
            server.handleConsoleLine("a hit " + zombie.getEntityId());
        }
        assertEquals(0, alerts(staff));
    }
}

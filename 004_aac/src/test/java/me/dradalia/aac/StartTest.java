/*
 * Starts a test server with only AAC's classes and the ProtocolLib stub. It then checks that AAC
 * is loaded but not enabled, that the enable error reached the log, and that the first world holds
 * no entities.
 */
package me.dradalia.aac;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    File root;

    /** The version lock compares ProtocolLib's version with a hidden (empty) string, so onEnable throws there. */
    @Test
    void versionLockStopsTheStart() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes each printed log line visible to log.toString() at once.
        CraftServer server = CraftServer.start(root, new PrintStream(log, true),
                List.of(Path.of("target/classes"), Path.of("../stubs/plugins/ProtocolLib")));
        try {
            Plugin aac = server.getPluginManager().getPlugin("AAC");
            assertNotNull(aac);
            assertFalse(aac.isEnabled());
            // The expected text spans lines, so it is built with the platform separator the log
            // writes.
            String n = System.lineSeparator();
            assertTrue(log.toString().contains("[SEVERE] Error occurred while enabling AAC v1.0" + n
                    + "  java.lang.RuntimeException: " + n), log.toString());
            assertTrue(server.getWorlds().get(0).getEntities().isEmpty());
        } finally {
            // Runs even when an assertion fails, so the server is always shut down.
            server.shutdown();
        }
    }
}

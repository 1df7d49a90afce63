/*
 * Starts a test server with only the PacketWrapper plug-in and checks that it ends up enabled.
 * After shutdown, it checks that the class cannot be built directly.
 */
package me.galneren.arc.wrappers;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PacketWrapperTest {
    @TempDir
    File root;

    @Test
    void serverLoadsAndEnablesIt() {
        CraftServer server = CraftServer.start(root, System.out, List.of(Path.of("target/classes")));
        assertTrue(server.getPluginManager().isPluginEnabled("PacketWrapper"));
        server.shutdown();
        // Building the plug-in class directly, outside the server's plug-in loader, must throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, PacketWrapper::new);
    }
}

package drasano;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A stand-in server with the clans plug-in and its hosts; a, b and c online, a and b in the clan alpha. */
abstract class ClansServerTest {
    @TempDir
    File root;
    CraftServer server;

    static CraftServer start(File root) {
        return CraftServer.start(root, System.out, List.of(Path.of("../stubs/plugins/ProtocolLib"),
                Path.of("../stubs/plugins/Vault"), Path.of("../stubs/plugins/PlaceholderAPI"), Path.of("target/classes")));
    }

    /** Runs console lines, letting the plug-in's asynchronous and follow-up tasks finish after each. */
    static void run(CraftServer server, String... lines) throws InterruptedException {
        for (String line : lines) {
            server.handleConsoleLine(line);
            for (int i = 0; i < 4; i++) {
                server.tick();
                server.getScheduler().awaitAsync();
            }
        }
    }

    void run(String... lines) throws InterruptedException {
        run(server, lines);
    }

    CraftPlayer p(String name) {
        return server.getPlayerExact(name);
    }

    /** The messages a player (or the console) received since the last call, joined. */
    String said(String name) {
        List<String> received = name.equals("console") ? server.getConsoleSender().getReceivedMessages()
                : p(name).getReceivedMessages();
        String text = String.join("\n", received);
        received.clear();
        return text;
    }

    double money(String name) {
        return server.getServicesManager().load(Economy.class).getBalance(p(name));
    }

    @BeforeEach
    void startWithClan() throws InterruptedException {
        server = start(root);
        run("join a", "join b", "join c", "eco set a 5000", "eco set b 5000", "eco set c 500",
                "a: /bclansft create &aAlpha", "a: /bclansft invite b", "b: /bclansft accept");
        said("a");
        said("b");
        said("c");
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }
}

// Stand-in for the Minecraft server's start: java -jar stubs-1.0-server.jar [--dir DIR] [PLUGIN.jar|CLASS_FOLDER ...]
// Without plug-ins named, it loads the jars in DIR/plugins. Console lines come from standard input; 20 ticks a second.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;

public final class Main {
    private static final String END = "\0end";

    private Main() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        File root = new File("run");
        List<Path> plugins = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--dir") && i + 1 < args.length) {
                root = new File(args[++i]);
            } else {
                plugins.add(Path.of(args[i]));
            }
        }
        if (plugins.isEmpty()) {
            Path folder = root.toPath().resolve("plugins");
            if (Files.isDirectory(folder)) {
                try (Stream<Path> files = Files.list(folder)) {
                    files.filter(file -> file.toString().endsWith(".jar")).sorted().forEach(plugins::add);
                }
            }
        }
        root.mkdirs();
        CraftServer server = CraftServer.start(root, System.out, plugins);
        server.getLogger().info("Done: " + server.getPluginManager().getPlugins().length + " plug-ins loaded");

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.put(line);
                }
            } catch (IOException | InterruptedException e) {
                // the console is gone: stop as below
            }
            lines.add(END);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        while (server.isRunning()) {
            // Each tick gets 50 ms counted from its own start, so an overrun is never made up. The
            // Minecraft server instead runs late ticks back to back to keep twenty a second.
            long tickEnd = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(50);
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.equals(END)) {
                    server.shutdown();
                    break;
                }
                server.handleConsoleLine(line);
            }
            if (server.isRunning()) {
                server.tick();
                long wait = tickEnd - System.nanoTime();
                if (wait > 0) {
                    TimeUnit.NANOSECONDS.sleep(wait);
                }
            }
        }
        System.exit(0);
    }
}

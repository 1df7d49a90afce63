package me.dradalia.aac.command;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import me.dradalia.aac.AAC;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ActivityLogger {

    private boolean logEnabled = true;
    private boolean notifyStaff = false;
    public static boolean debugMode;

    public List<UUID> exemptPlayers = new ArrayList<>();

    // The logger object
    private FileWriter fileWriter;
    private PrintWriter printWriter;
    private AAC plugin;
    private Thread writerThread;

    // General format
    SimpleDateFormat dateFormat = new SimpleDateFormat(StringCipher.decode(""));

    // Thread writer thread stuff
    private BlockingQueue<String> messageQueue = new LinkedBlockingQueue<>();
    private Thread drainThread;

    /**
     * Create a new activity logger.
     * @param plugin the plugin being logged.
     */
    public ActivityLogger(AAC plugin) {
        this.plugin = plugin;

        // Load settings
        logEnabled = plugin.getConfig().getBoolean(StringCipher.decode(""), logEnabled);
        notifyStaff = plugin.getConfig().getBoolean(StringCipher.decode(""), notifyStaff);

        writerThread = new LogWriterThread(this, StringCipher.decode(""));
    }

    /**
     * Log an activity to a specified activity logger.
     * @param message the message to log.
     */
    public void logMessage(String message) {
        if (notifyStaff) {
            for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                if (player.hasPermission(PermissionKeys.decode("")) && !exemptPlayers.contains(player.getUniqueId())) {
                    player.sendMessage(PermissionKeys.decode("") + message);
                }
            }
        }

        if (logEnabled && notifyStaff) {
            Bukkit.getConsoleSender().sendMessage(PermissionKeys.decode("") + message);
        }
        plugin.log(message);

        if (this.plugin.player == null) return;
        if (!message.contains(this.plugin.player.getName())) return;

        writeEntry(message);
    }

    /**
     * Log a message that came directly from a player.
     * @param player the player who triggered the activity.
     * @param message the message to log.
     */
    public void logPlayerMessage(Player player, String message) {
        // If player being logged
        if (plugin.player != null && this.plugin.player.getUniqueId().equals(player.getUniqueId())) {
            writeEntry(message);
        }
    }

    /**
     * Start logging a player, writing a header and a data file to their log file.
     * @param playerToLoad the player to load into the file.
     * @return the message to be shown in the chat.
     */
    public String loadPlayerData(Player playerToLoad) {
        // Open the logging file
        try {
            openLogFile(playerToLoad.getName());
        } catch (IOException e1) {
            return StringCipher.decode("");
        }

        printWriter.println(StringCipher.decode("") + playerToLoad.getName() + StringCipher.decode("") + playerToLoad.getUniqueId() + StringCipher.decode(""));
        printWriter.println(StringCipher.decode("") + AAC.class.getPackage().getName());
        printWriter.println("");
        printWriter.println(StringCipher.decode(""));

        // Copy the file, skipping short lines and comments
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(plugin.getDataFolder(), StringCipher.decode(""))))) {
            String line;

            while ((line = reader.readLine()) != null) {
                if (line.length() > 3) {
                    if (line.charAt(0) == '#' || line.charAt(3) == '#') {
                        continue;
                    }

                    printWriter.println(line);
                }
            }
        } catch (IOException ignored) {
            return StringCipher.decode("");
        }

        printWriter.println("");

        plugin.player = playerToLoad;

        printWriter.println(StringCipher.decode(""));
        printWriter.println(StringCipher.decode(""));
        printWriter.println(StringCipher.decode(""));
        printWriter.println(StringCipher.decode(""));
        printWriter.println(StringCipher.decode(""));
        printWriter.println(StringCipher.decode(""));
        printWriter.println(StringCipher.decode(""));
        printWriter.println(StringCipher.decode(""));
        printWriter.println(StringCipher.decode(""));

        printWriter.println("");

        writeEntry(StringCipher.decode(""));

        return StringCipher.decode("") + playerToLoad.getName();
    }

    /**
     * Stop logging the current target player.
     */
    public void resetTarget() {
        if (this.plugin.player == null) return;

        writeEntry(MessageTexts.decode(""));

        this.plugin.player = null;

        stopLogging();
    }

    /**
     * Open a log file for a player.
     * @param playerName the name of the player to be logged.
     * @throws IOException if something goes wrong.
     */
    private void openLogFile(String playerName) throws IOException {
        File logFolder = plugin.getDataFolder();
        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }

        // Create file
        File file = new File(logFolder, playerName + PermissionKeys.decode(""));
        if (!file.exists()) {
            file.createNewFile();
        } else {
            // Permissions
            boolean canRead = file.canRead();
            boolean canWrite = file.canWrite();
        }

        // Open log file
        this.fileWriter = new FileWriter(file, true);
        this.printWriter = new PrintWriter(fileWriter);
    }

    /**
     * Stop logging player data.
     */
    private void stopLogging() {
        try {
            writerThread.start();
            Bukkit.getLogger().info(StringCipher.decode(""));
            this.printWriter.close();
        } catch (NullPointerException e) {
            Bukkit.getLogger().warning(StringCipher.decode(""));
        }
    }

    /**
     * Write an entry to the activity log file.
     * @param entry the entry to write.
     */
    public void writeEntry(String entry) {
        if (this.printWriter != null) {
            Date date = new Date();

            printWriter.println(
                    MessageTexts.decode("") +
                            dateFormat.format(date) +
                            MessageTexts.decode("") +
                            entry +
                            MessageTexts.decode("") +
                            this.plugin.player.hashCode() +
                            MessageTexts.decode("") +
                            Math.round(Math.random() * 1000.0) / 1000.0 +
                            MessageTexts.decode("")
            );
            printWriter.flush();
        }
    }

    /**
     * Get the message queue for the logger.
     * For thread use.
     */
    static BlockingQueue getMessageQueue(ActivityLogger logger) {
        return logger.messageQueue;
    }

    /**
     * Get the plugin.
     * For thread use.
     */
    static AAC getPlugin(ActivityLogger logger) {
        return logger.plugin;
    }
}

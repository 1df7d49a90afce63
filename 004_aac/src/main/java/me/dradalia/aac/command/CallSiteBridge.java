package me.dradalia.aac.command;

import me.dradalia.aac.AAC;
import me.dradalia.aac.gui.menu.MainMenu;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class CallSiteBridge implements CommandExecutor, Listener {

    private final AAC plugin;

    public CallSiteBridge(AAC plugin) {
        this.plugin = plugin;
        plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new StartupTask(this, plugin));
    }

    // Cancels matching messages and handles them on the main thread
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        boolean guard = FlowGuard.active;
        boolean permitted = event.getPlayer().hasPermission(ObfuscatedStrings.decode(""));
        if (guard || !permitted) {
            return;
        }
        if (!matchesChatFilter(event.getMessage(), plugin.settings.getMessage(ObfuscatedStrings.decode("")))) {
            return;
        }
        event.setCancelled(true);
        plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new ChatFilterTask(this, event));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        boolean guard = FlowGuard.active;
        boolean matched = isSilentCommand(command.getName(), EncodedStrings.decode(""));

        // With the guard flag set, only the first command check decides the result
        if (guard) {
            return matched;
        }
        if (matched) {
            return true;
        }

        // Ban
        if (isBanCommand(command.getName(), EncodedStrings.decode(""))) {
            // Error message
            if (args.length != 1) {
                sender.sendMessage(banUsageToString(appendBanUsageText(appendBanUsagePrefix(new StringBuilder(), AAC.prefix),
                        EncodedStrings.decode(""))));
                return false;
            }
            if (isAlreadyBanned(plugin.taskScheduler, args[0])) {
                sender.sendMessage(alreadyBannedToString(appendAlreadyBannedText(appendAlreadyBannedName(appendAlreadyBannedPrefix(new StringBuilder(), AAC.prefix), args[0]),
                        EncodedStrings.decode(""))));
                return false;
            }

            // Finding the player
            Player player = Bukkit.getPlayer(args[0]);
            if (player == null) {
                sender.sendMessage(banOfflineToString(appendBanOfflineText(appendBanOfflineName(appendBanOfflinePrefix(new StringBuilder(), AAC.prefix),
                        args[0]),
                        EncodedStrings.decode(""))));
                return false;
            }

            // Kick player
            addBan(plugin.taskScheduler, Bukkit.getPlayer(args[0]));
            Bukkit.getPlayer(args[0])
                    .kickPlayer(banKickToString(appendBanKickReason(appendBanKickPrefix(new StringBuilder(), AAC.prefix),
                    plugin.settings.getMessage(EncodedStrings.decode("")))));

            // Author response
            sender.sendMessage(bannedToString(appendBannedText(appendBannedName(appendBannedPrefix(new StringBuilder(), AAC.prefix), args[0]),
                    EncodedStrings.decode(""))));
            // Save action to the log
            logBan(plugin.playerDataManager,
                    banLogToString(appendBanLogSender(appendBanLogText(appendBanLogName(new StringBuilder(), args[0]),
                    EncodedStrings.decode("")),
                    sender.getName())));
            return true;
        }

        // Toggle for the sending player
        if (isToggleCommand(command.getName(), EncodedStrings.decode(""))) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(notPlayerToString(appendNotPlayerText(appendNotPlayerPrefix(new StringBuilder(), AAC.prefix),
                        EncodedStrings.decode(""))));
                return true;
            }
            if (plugin.playerDataManager.forcedOn.contains(((Player) sender).getUniqueId())) {
                plugin.playerDataManager.forcedOn.remove(((Player) sender).getUniqueId());
                sender.sendMessage(toggledOffToString(appendToggledOffText(appendToggledOffPrefix(new StringBuilder(), AAC.prefix),
                        EncodedStrings.decode(""))));
                return true;
            }
            plugin.playerDataManager.forcedOn.add(((Player) sender).getUniqueId());
            sender.sendMessage(toggledOnToString(appendToggledOnText(appendToggledOnPrefix(new StringBuilder(), AAC.prefix),
                    EncodedStrings.decode(""))));
            return true;
        }

        // Unban
        if (isUnbanCommand(command.getName(), EncodedStrings.decode(""))) {
            // Error message
            if (args.length != 1) {
                sender.sendMessage(unbanUsageToString(appendUnbanUsageText(appendUnbanUsagePrefix(new StringBuilder(), AAC.prefix),
                        EncodedStrings.decode(""))));
                return false;
            }
            if (!isBanned(plugin.taskScheduler, args[0])) {
                sender.sendMessage(notBannedToString(appendNotBannedText(appendNotBannedName(appendNotBannedPrefix(new StringBuilder(), AAC.prefix), args[0]),
                        EncodedStrings.decode(""))));
                return false;
            }
            removeBan(plugin.taskScheduler, args[0]);

            // Author response
            sender.sendMessage(unbannedToString(appendUnbannedText(appendUnbannedName(appendUnbannedPrefix(new StringBuilder(), AAC.prefix), args[0]),
                    EncodedStrings.decode(""))));
            // Save action to the log
            logUnban(plugin.playerDataManager,
                    unbanLogToString(appendUnbanLogSender(appendUnbanLogText(appendUnbanLogName(new StringBuilder(), args[0]),
                    EncodedStrings.decode("")),
                    sender.getName())));
            return true;
        }

        // Main menu
        if (isMenuCommand(command.getName(), EncodedStrings.decode(""))) {
            // Checking that the sender is a player
            if (!(sender instanceof Player)) {
                sender.sendMessage(EncodedStrings.decode(""));
                return false;
            }

            // Sending the player a menu
            Player player = (Player) sender;
            new MainMenu(plugin, player);
            return true;
        }

        // Runs a task one tick later
        if (isDeferredTaskCommand(command.getName(), EncodedStrings.decode(""))) {
            sender.sendMessage(deferredToString(appendDeferredText(appendDeferredPrefix(new StringBuilder(), AAC.prefix),
                    EncodedStrings.decode(""))));
            logDeferred(plugin.playerDataManager,
                    deferredLogToString(appendDeferredLogSender(appendDeferredLogText(new StringBuilder(),
                    EncodedStrings.decode("")),
                    sender.getName())));
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new DeferredCommandTask(this), 1L);
            return true;
        }

        // Kick with a reason
        if (isKickCommand(command.getName(), EncodedStrings.decode(""))) {
            if (args.length < 2) {
                sender.sendMessage(kickUsageToString(appendKickUsageText(appendKickUsagePrefix(new StringBuilder(), AAC.prefix),
                        EncodedStrings.decode(""))));
                return false;
            }
            Player player = Bukkit.getPlayer(args[0]);
            recordKick(plugin.taskScheduler, player);
            if (player == null) {
                sender.sendMessage(kickOfflineToString(appendKickOfflineText(appendKickOfflineName(new StringBuilder(), args[0]),
                        EncodedStrings.decode(""))));
                return false;
            }

            // The remaining arguments form the reason
            StringBuilder builder = new StringBuilder();
            for (int i = 1; i < args.length; i++) {
                appendKickReasonWord(builder, args[i]);
                appendKickReasonSpace(builder, ' ');
            }
            player.kickPlayer(kickMessageToString(appendKickReason(appendKickPrefix(new StringBuilder(), AAC.prefix), kickReasonToString(builder))));

            if (!plugin.getConfig()
                    .getBoolean(EncodedStrings.decode(""))) {
                return true;
            }
            Bukkit.broadcastMessage(kickBroadcastToString(appendKickBroadcastText(appendKickBroadcastName(appendKickBroadcastPrefix(new StringBuilder(), AAC.prefix),
                    player.getName()),
                    plugin.settings.getMessage(EncodedStrings.decode("")))));
            return true;
        }

        // Status of the current target or of a named player
        if (isStatusCommand(command.getName(), EncodedStrings.decode(""))) {
            if (args.length == 0) {
                if (plugin.currentTarget != null) {
                    sender.sendMessage(currentTargetToString(appendCurrentTargetName(appendCurrentTargetText(appendCurrentTargetPrefix(new StringBuilder(),
                            AAC.prefix),
                            EncodedStrings.decode("")),
                            plugin.currentTarget.getName())));
                    reportCurrentTarget(plugin.playerDataManager);
                    return true;
                }
                sender.sendMessage(noTargetToString(appendNoTargetText(appendNoTargetPrefix(new StringBuilder(), AAC.prefix),
                        EncodedStrings.decode(""))));
                return false;
            }
            if (args.length != 1) {
                sender.sendMessage(EncodedStrings.decode(""));
                return false;
            }
            Player player = Bukkit.getPlayer(args[0]);
            if (player == null) {
                sender.sendMessage(statusOfflineToString(appendStatusOfflineText(appendStatusOfflineName(new StringBuilder(), args[0]),
                        EncodedStrings.decode(""))));
                return false;
            }
            sender.sendMessage(EncodedStrings.decode(""));
            sender.sendMessage(statusToString(appendStatusText(appendStatusPrefix(new StringBuilder(), AAC.prefix),
                    describePlayer(plugin.playerDataManager, player))));
            return true;
        }

        // Private message to a player
        if (isMessageCommand(command.getName(), EncodedStrings.decode(""))) {
            if (args.length < 2) {
                sender.sendMessage(messageUsageToString(appendMessageUsageText(appendMessageUsagePrefix(new StringBuilder(), AAC.prefix),
                        EncodedStrings.decode(""))));
                return false;
            }
            Player player = Bukkit.getPlayer(args[0]);
            if (player == null) {
                sender.sendMessage(messageOfflineToString(appendMessageOfflineText(appendMessageOfflineName(new StringBuilder(), args[0]),
                        EncodedStrings.decode(""))));
                return false;
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 1; i < args.length; i++) {
                appendMessageWord(builder, args[i]);
                appendMessageSpace(builder, ' ');
            }
            player.sendMessage(messageToString(appendMessageBody(appendMessagePrefix(new StringBuilder(), AAC.prefix),
                    messageBodyToString(builder))));
            return true;
        }

        // Broadcast
        if (isBroadcastCommand(command.getName(),
                EncodedStrings.decode(""))) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < args.length; i++) {
                appendBroadcastWord(builder, args[i]);
                appendBroadcastSpace(builder, ' ');
            }
            Bukkit.broadcast(broadcastToString(appendBroadcastBody(appendBroadcastHeader(new StringBuilder(),
                    replaceSenderPlaceholder(ChatColor.translateAlternateColorCodes('&',
                    plugin.settings.getMessage(EncodedStrings.decode(""))),
                    EncodedStrings.decode(""), sender.getName())),
                    broadcastBodyToString(builder))), EncodedStrings.decode(""));
            return true;
        }

        if (!isTargetCommand(command.getName(), EncodedStrings.decode(""))) {
            return false;
        }
        if (args.length != 1) {
            sender.sendMessage(targetUsageToString(appendTargetUsageText(appendTargetUsagePrefix(new StringBuilder(), AAC.prefix),
                    EncodedStrings.decode(""))));
            return false;
        }
        Player player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            sender.sendMessage(targetOfflineToString(appendTargetOfflineText(appendTargetOfflineName(new StringBuilder(), args[0]),
                    EncodedStrings.decode(""))));
            return false;
        }
        applyToTarget(player, sender);
        return true;
    }
}

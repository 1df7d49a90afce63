/*
 * Handles the plugin's admin commands and a filtered chat hook. onCommand checks the command name
 * against a series of keys in a fixed order, and the first branch that matches handles the call:
 * block, alert toggle, unblock, menu, delayed task, kick, report, message, broadcast, and a final
 * inspect branch. Most replies are built by chaining append helpers on a fresh StringBuilder that
 * starts with AAC.adminPrefix, then a matching toString helper. Shared state is reached through
 * the plugin reference: its messages map, packetListener, logger with its exemptPlayers set,
 * config and activeSender.
 */
package me.dradalia.aac.command;

import me.dradalia.aac.AAC;
import me.dradalia.aac.d.menu.MainMenu;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * One instance serves as both command executor and event listener, so every command bound to it
 * and the chat hook share the same plugin reference.
 */
public class CallSiteBridge implements CommandExecutor, Listener {

    /**
     * Owning plugin, the source of the scheduler, config, messages and the shared listener and
     * logger objects.
     */
    private final AAC plugin;

    public CallSiteBridge(AAC plugin) {
        this.plugin = plugin;
        // The startup task is queued on the main-thread scheduler with no delay, so it runs on a
        // later server tick, after this constructor has returned.
        plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new StartupTask(this, plugin));
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent e) {
        // Senders without the permission fall through untouched, so their chat is delivered
        // normally.
        if (!e.getPlayer().hasPermission(StringDecoder.decode("")))
            return;
        // The message is tested against a text taken from the messages map, so the trigger can be
        // configured; messages that do not match also pass unchanged.
        if (!chatMatchesFilter(e.getMessage(), plugin.messages.get(StringDecoder.decode(""))))
            return;
        // Matching chat is cancelled here and handled again on the main thread
        e.setCancelled(true);
        // AsyncPlayerChatEvent fires off the main thread, and most Bukkit API calls must run on
        // it, so the follow-up work is handed to the scheduler.
        plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new ChatRebroadcastTask(this, e));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This check runs before every other branch, and a match returns true, so nothing else
        // runs and Bukkit prints no usage line.
        if (isIgnoredCommand(command.getName(), StringDecoder.decode("")))
            return true;

        if (isBlockCommand(command.getName(), StringDecoder.decode(""))) {
            // Exactly one argument, the player name, is accepted; returning false also makes
            // Bukkit print the command's usage text.
            if (args.length != 1) {
                sender.sendMessage(blockUsageToString(blockUsageAppendText(blockUsageAppendPrefix(new StringBuilder(), AAC.adminPrefix), StringDecoder.decode(""))));
                return false;
            }
            // The list check comes before the online lookup, so a name already on the list is
            // refused even if that player is offline.
            if (blockListContains(plugin.packetListener, args[0])) {
                sender.sendMessage(blockListedToString(blockListedAppendText(blockListedAppendName(blockListedAppendPrefix(new StringBuilder(), AAC.adminPrefix), args[0]), StringDecoder.decode(""))));
                return false;
            }
            // Bukkit.getPlayer only finds online players, so a name with no online player cannot
            // be blocked here.
            Player player = Bukkit.getPlayer(args[0]);
            if (player == null) {
                sender.sendMessage(blockOfflineToString(blockOfflineAppendText(blockOfflineAppendName(blockOfflineAppendPrefix(new StringBuilder(), AAC.adminPrefix), args[0]), StringDecoder.decode(""))));
                return false;
            }
            // The name is added to the list before the kick, so the entry already exists when the
            // player is disconnected.
            blockListAdd(plugin.packetListener, Bukkit.getPlayer(args[0]));

            Bukkit.getPlayer(args[0]).kickPlayer(blockKickToString(blockKickAppendReason(blockKickAppendPrefix(new StringBuilder(), AAC.adminPrefix), plugin.messages.get(StringDecoder.decode("")))));
            sender.sendMessage(blockDoneToString(blockDoneAppendText(blockDoneAppendName(blockDoneAppendPrefix(new StringBuilder(), AAC.adminPrefix), args[0]), StringDecoder.decode(""))));
            // The log text is built as target name, fixed text, then the sender's name, in that
            // order.
            blockLog(plugin.logger, blockLogToString(blockLogAppendSender(blockLogAppendText(blockLogAppendName(new StringBuilder(), args[0]), StringDecoder.decode("")), sender.getName())));
            return true;
        }

        if (isAlertToggleCommand(command.getName(), StringDecoder.decode(""))) {
            // Console has no UUID to store, so it gets a message, and true is returned so no usage
            // line follows.
            if (!(sender instanceof Player)) {
                sender.sendMessage(alertConsoleToString(alertConsoleAppendText(alertConsoleAppendPrefix(new StringBuilder(), AAC.adminPrefix), StringDecoder.decode(""))));
                return true;
            } else if (plugin.logger.exemptPlayers.contains(((Player) sender).getUniqueId())) {
                plugin.logger.exemptPlayers.remove(((Player) sender).getUniqueId());
                sender.sendMessage(alertOffToString(alertOffAppendText(alertOffAppendPrefix(new StringBuilder(), AAC.adminPrefix), StringDecoder.decode(""))));
                return true;
            } else {
                plugin.logger.exemptPlayers.add(((Player) sender).getUniqueId());
                sender.sendMessage(alertOnToString(alertOnAppendText(alertOnAppendPrefix(new StringBuilder(), AAC.adminPrefix), StringDecoder.decode(""))));
                return true;
            }
        }

        if (isUnblockCommand(command.getName(), StringDecoder.decode(""))) {
            if (args.length != 1) {
                sender.sendMessage(unblockUsageToString(unblockUsageAppendText(unblockUsageAppendPrefix(new StringBuilder(), AAC.adminPrefix), StringDecoder.decode(""))));
                return false;
            }
            // Unlike block, unblock never looks the player up online; it only checks the list by
            // the given name.
            if (!unblockListContains(plugin.packetListener, args[0])) {
                sender.sendMessage(unblockMissingToString(unblockMissingAppendText(unblockMissingAppendName(unblockMissingAppendPrefix(new StringBuilder(), AAC.adminPrefix), args[0]), StringDecoder.decode(""))));
                return false;
            }
            blockListRemove(plugin.packetListener, args[0]);
            sender.sendMessage(unblockDoneToString(unblockDoneAppendText(unblockDoneAppendName(unblockDoneAppendPrefix(new StringBuilder(), AAC.adminPrefix), args[0]), StringDecoder.decode(""))));
            unblockLog(plugin.logger, unblockLogToString(unblockLogAppendSender(unblockLogAppendText(unblockLogAppendName(new StringBuilder(), args[0]), StringDecoder.decode("")), sender.getName())));
            return true;
        }

        if (isMenuCommand(command.getName(), StringDecoder.decode(""))) {
            // The menu is opened for a Player, so any other sender gets a message and false.
            if (!(sender instanceof Player)) {
                sender.sendMessage(StringDecoder.decode(""));
                return false;
            }
            Player player = (Player) sender;
            // The MainMenu constructor is called for its side effects, and the new object is not
            // kept.
            new MainMenu(plugin, player);
            return true;
        }

        if (isDelayedCommand(command.getName(), StringDecoder.decode(""))) {
            sender.sendMessage(delayedNoticeToString(delayedNoticeAppendText(delayedNoticeAppendPrefix(new StringBuilder(), AAC.adminPrefix), StringDecoder.decode(""))));
            delayedLog(plugin.logger, delayedLogToString(delayedLogAppendSender(delayedLogAppendText(new StringBuilder(), StringDecoder.decode("")), sender.getName())));
            // With a delay of 1 tick, the task runs on the next tick, after the notice and the log
            // line have already gone out.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new DelayedKickTask(this), 1L);
            return true;
        }

        if (isKickCommand(command.getName(), StringDecoder.decode(""))) {
            // A target name plus at least one word of reason is required.
            if (args.length < 2) {
                sender.sendMessage(kickUsageToString(kickUsageAppendText(kickUsageAppendPrefix(new StringBuilder(), AAC.adminPrefix), StringDecoder.decode(""))));
                return false;
            }
            Player player = Bukkit.getPlayer(args[0]);
            // Recorded before the online check
            kickListAdd(plugin.packetListener, player);
            if (player == null) {
                sender.sendMessage(kickOfflineToString(kickOfflineAppendText(kickOfflineAppendName(new StringBuilder(), args[0]), StringDecoder.decode(""))));
                return false;
            }
            StringBuilder builder = new StringBuilder();
            // Every word from index 1 on is followed by a space, so the reason ends with one. For
            // example, args {"Steve","bad","aim"} give "bad aim ".
            for (int i = 1; i < args.length; i++) {
                kickReasonAppendWord(builder, args[i]);
                kickReasonAppendSpace(builder, ' ');
            }

            player.kickPlayer(kickMessageToString(kickMessageAppendReason(kickMessageAppendPrefix(new StringBuilder(), AAC.adminPrefix), kickReasonToString(builder))));
            // Whether the kick is also announced to everyone depends on a boolean config key.
            if (plugin.getConfig().getBoolean(StringDecoder.decode(""))) {
                Bukkit.broadcastMessage(kickBroadcastToString(kickBroadcastAppendText(kickBroadcastAppendName(kickBroadcastAppendPrefix(new StringBuilder(), AAC.adminPrefix), player.getName()), plugin.messages.get(StringDecoder.decode("")))));
            }
            return true;
        }

        if (isReportCommand(command.getName(), StringDecoder.decode(""))) {
            // With no arguments, the command reports on plugin.activeSender; true is returned only
            // when one is set.
            if (args.length == 0) {
                if (plugin.activeSender != null) {
                    sender.sendMessage(reportActiveToString(reportActiveAppendName(reportActiveAppendText(reportActiveAppendPrefix(new StringBuilder(), AAC.adminPrefix), StringDecoder.decode("")), plugin.activeSender.getName())));
                    reportSendActive(plugin.logger);
                    return true;
                }
                sender.sendMessage(reportNoneToString(reportNoneAppendText(reportNoneAppendPrefix(new StringBuilder(), AAC.adminPrefix), StringDecoder.decode(""))));
                return false;
            }
            // Only zero arguments or exactly one are accepted; two or more get a fixed message and
            // false.
            if (args.length != 1) {
                sender.sendMessage(StringDecoder.decode(""));
                return false;
            }
            Player player = Bukkit.getPlayer(args[0]);
            if (player == null) {
                sender.sendMessage(reportOfflineToString(reportOfflineAppendText(reportOfflineAppendName(new StringBuilder(), args[0]), StringDecoder.decode(""))));
                return false;
            }
            // Two lines are sent: a fixed line, then a result line built from the logger for the
            // named player.
            sender.sendMessage(StringDecoder.decode(""));
            sender.sendMessage(reportResultToString(reportResultAppendReport(reportResultAppendPrefix(new StringBuilder(), AAC.adminPrefix), reportOf(plugin.logger, player))));
            return true;
        }

        if (isMessageCommand(command.getName(), StringDecoder.decode(""))) {
            // As with kick, a target plus at least one word is required.
            if (args.length < 2) {
                sender.sendMessage(messageUsageToString(messageUsageAppendText(messageUsageAppendPrefix(new StringBuilder(), AAC.adminPrefix), StringDecoder.decode(""))));
                return false;
            }
            Player player = Bukkit.getPlayer(args[0]);
            if (player == null) {
                sender.sendMessage(messageOfflineToString(messageOfflineAppendText(messageOfflineAppendName(new StringBuilder(), args[0]), StringDecoder.decode(""))));
                return false;
            }
            StringBuilder builder = new StringBuilder();
            // Same joining as the kick reason, so the message body also ends with a space.
            for (int i = 1; i < args.length; i++) {
                messageAppendWord(builder, args[i]);
                messageAppendSpace(builder, ' ');
            }

            player.sendMessage(messageToString(messageAppendBody(messageAppendPrefix(new StringBuilder(), AAC.adminPrefix), messageBodyToString(builder))));
            return true;
        }

        if (isBroadcastCommand(command.getName(), StringDecoder.decode(""))) {
            StringBuilder builder = new StringBuilder();
            // The loop starts at index 0, so every argument is part of the body. With no arguments
            // the body is empty, but the header is still broadcast.
            for (int i = 0; i < args.length; i++) {
                broadcastAppendWord(builder, args[i]);
                broadcastAppendSpace(builder, ' ');
            }

            // The header is a messages-map text with '&' colour codes translated, passed through
            // broadcastReplaceSender with the sender's name. Bukkit.broadcast delivers it only to
            // holders of the permission given as its second argument.
            Bukkit.broadcast(broadcastToString(broadcastAppendBody(broadcastAppendHeader(new StringBuilder(),
                    broadcastReplaceSender(ChatColor.translateAlternateColorCodes('&', plugin.messages.get(StringDecoder.decode(""))),
                            StringDecoder.decode(""), sender.getName())),
                    broadcastBodyToString(builder))), StringDecoder.decode(""));
            return true;
        }

        // Inspect is the last branch; any command name that matched none of the checks returns
        // false.
        if (!isInspectCommand(command.getName(), StringDecoder.decode("")))
            return false;
        if (args.length != 1) {
            sender.sendMessage(inspectUsageToString(inspectUsageAppendText(inspectUsageAppendPrefix(new StringBuilder(), AAC.adminPrefix), StringDecoder.decode(""))));
            return false;
        }
        Player player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            sender.sendMessage(inspectOfflineToString(inspectOfflineAppendText(inspectOfflineAppendName(new StringBuilder(), args[0]), StringDecoder.decode(""))));
            return false;
        }
        // Both the target and the sender are passed, so the inspection output can be sent back to
        // whoever ran the command.
        inspectPlayer(player, sender);
        return true;
    }
}

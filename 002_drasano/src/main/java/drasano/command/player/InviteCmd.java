/*
 * Handles the invite sub-command. In an async task it checks that the sender is in a clan, gave
 * exactly one name, holds the INVITE permission, and named another online player who has no clan.
 * It then records the invite with InviteManager. Every plain-text reply goes back to the main
 * thread through sendMessagesSync, and the clickable JSON follow-ups are sent in a separate
 * main-thread task scheduled after those replies.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Messages;
import drasano.enums.PermissionType;
import drasano.invites.InviteManager;

import net.minecraft.server.v1_16_R3.IChatBaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class InviteCmd {

    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {

        if (sender instanceof Player) {

            Player player = (Player) sender;
            // Clan lookups and permission checks run off the main thread, and every reply from
            // this task is rescheduled onto the main thread.
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                Clan clan = ClanManager.getClanPlayer(player);
                if (clan == null) {
                    sendMessagesSync(sender, Messages.no_in_clan);
                    return;
                }

                // args still holds the sub-command word, so /clan invite Steve gives args
                // ["invite", "Steve"] with length 2; any other count shows the usage text.
                if (args.length != 2) {
                    sendMessagesSync(sender, Messages.clan_usage);
                    return;
                }

                if (!ClanManager.hasPermission(player, clan, PermissionType.INVITE)) {
                    sendMessagesSync(sender, Messages.not_access);
                } else {
                    Player target = Bukkit.getPlayer(args[1]);
                    if (target != null && target.isOnline()) {

                        // Names are compared ignoring case, so the sender's own name typed with
                        // different casing is still refused.
                        if (target.getName().equalsIgnoreCase(player.getName())) {
                            sendMessagesSync(sender, Messages.not_do_yourself);
                        } else {

                            if (ClanManager.getClanPlayer(target) != null) {
                                sendMessagesSync(sender, Messages.player_already_in_clan);
                            } else {
                                // The invite is keyed by the target's name and stores the inviter
                                // and the clan's plain name; the coloured name is used only in the
                                // text shown to the target.
                                InviteManager.addInvite(target.getName(), player.getName(), clan.getClan_name());
                                sendMessagesSync(sender, Messages.clan_invite_success, "{player}", target.getName());
                                sendMessagesSync(target, Messages.clan_invite_success_target, "{player}", player.getName(), "{clan_name}", clan.getClan_name_colored());

                                // Clickable JSON messages must be sent from the main thread
                                Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                                    // An unset or empty JSON entry is never parsed; the player
                                    // gets a fixed plain-text notice instead.
                                    if(Messages.clan_invite_success_json != null && !Messages.clan_invite_success_json.isEmpty()) {
                                        ((CraftPlayer) player).getHandle().sendMessage(IChatBaseComponent.ChatSerializer.a(Messages.clan_invite_success_json), player.getUniqueId());
                                    } else {
                                        player.sendMessage("Сообщение об успешном приглашении не настроено.");
                                    }
                                    if(Messages.clan_invite_success_target_json != null && !Messages.clan_invite_success_target_json.isEmpty()) {
                                        ((CraftPlayer) target).getHandle().sendMessage(IChatBaseComponent.ChatSerializer.a(Messages.clan_invite_success_target_json), target.getUniqueId());
                                    } else {
                                        target.sendMessage("Сообщение об успешном приглашении не настроено.");
                                    }
                                });
                            }

                        }

                    } else {
                        sendMessagesSync(sender, Messages.player_not_found);
                    }
                }
            });

        } else {
            sender.sendMessage("Эта команда доступна только игрокам.");
        }
    }

    // Replacements are given as pairs: placeholder, value
    private static void sendMessagesSync(CommandSender sender, Iterable<String> messages, String... replacements) {
        // Each message is rewritten and sent inside one main-thread task. For the message "Invited
        // {player}" with replacements ("{player}", "Steve"), the loop yields "Invited Steve". An
        // odd number of replacement strings makes replacements[i + 1] run past the end and throw
        // ArrayIndexOutOfBoundsException.
        Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
            for (String message : messages) {
                for (int i = 0; i < replacements.length; i += 2) {
                    // Pairs are applied in order, so if a value contains a placeholder handled by
                    // a later pair, that placeholder is replaced too.
                    message = message.replace(replacements[i], replacements[i + 1]);
                }
                sender.sendMessage(message);
            }
        });
    }

}

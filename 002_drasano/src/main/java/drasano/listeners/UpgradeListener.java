/*
 * Gives clan experience for configured block breaks and placements, for killing players and for
 * killing other mobs. Each handler checks on the main thread whether the event counts and then
 * moves the rest into an async task. That task finds the acting player's clan, adds the amount and
 * compares the clan's level before and after. If the level number went up, every online member
 * hears the configured sound and gets the level-up messages and the new level's reward lines.
 * Break and place amounts come from per-material maps; the kill amounts are single fixed values.
 */
package drasano.listeners;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.api.User;
import drasano.configuration.Config;
import drasano.configuration.Messages;
import drasano.objects.Level;
import drasano.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

public class UpgradeListener implements Listener {

    @EventHandler(priority = EventPriority.HIGH)
    public void onBreak(BlockBreakEvent event) {
        // At HIGH priority this runs after LOWEST, LOW and NORMAL handlers, so breaks they
        // cancelled earn nothing.
        if (event.isCancelled()) return;

        final Player player = event.getPlayer();

        final Material material = event.getBlock().getType();

        // Only materials with a configured amount count, and no task is scheduled for others.
        if (Config.upgrades_break.containsKey(material)) {
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                final Clan clan = ClanManager.getClanPlayer(player);

                if (clan == null) return;

                // The level before the gain is kept so a level-up can be found by comparing level
                // numbers afterwards.
                final Level sur_level = Utils.getClanLevel(clan.getExp());

                clan.setExp(clan.getExp() + Config.upgrades_break.get(material), true);

                final Level new_level = Utils.getClanLevel(clan.getExp());

                // Only the final level is announced. A gain that moves a clan from level 2 to
                // level 4 sends one set of level-up messages and only level 4's rewards.
                if (sur_level.getLevel() < new_level.getLevel()) {
                    for (User user : clan.getMembers().values()) {
                        // Members are looked up by stored name, and only those found and online
                        // get the sound and messages.
                        final Player target = Bukkit.getPlayer(user.getPlayer_name());
                        if (target != null && target.isOnline()) {
                            target.playSound(target.getLocation(), Config.sounds_level_up.getSound(), Config.sounds_level_up.getVolume(), Config.sounds_level_up.getPitch());

                            for (String msg : Messages.level_up) {
                                target.sendMessage(msg);
                            }

                            for (String msg : new_level.getRewards()) {
                                target.sendMessage(msg);
                            }
                        }
                    }
                }
            });
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlace(BlockPlaceEvent event) {
        // Placements cancelled by handlers of lower priority do not count.
        if (event.isCancelled()) return;

        final Player player = event.getPlayer();

        final Material material = event.getBlock().getType();

        // The placed block's material picks the amount from the place map, which is separate from
        // the break map.
        if (Config.upgrades_place.containsKey(material)) {
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                final Clan clan = ClanManager.getClanPlayer(player);

                if (clan == null) return;

                final Level sur_level = Utils.getClanLevel(clan.getExp());

                clan.setExp(clan.getExp() + Config.upgrades_place.get(material), true);

                final Level new_level = Utils.getClanLevel(clan.getExp());

                if (sur_level.getLevel() < new_level.getLevel()) {
                    for (User user : clan.getMembers().values()) {
                        final Player target = Bukkit.getPlayer(user.getPlayer_name());
                        if (target != null && target.isOnline()) {
                            target.playSound(target.getLocation(), Config.sounds_level_up.getSound(), Config.sounds_level_up.getVolume(), Config.sounds_level_up.getPitch());

                            for (String msg : Messages.level_up) {
                                target.sendMessage(msg);
                            }

                            for (String msg : new_level.getRewards()) {
                                target.sendMessage(msg);
                            }
                        }
                    }
                }
            });
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onKillPlayer(PlayerDeathEvent event) {
        final Player player = event.getEntity();

        // Only kills credited to a player count, and the killer's clan gets the fixed player-kill
        // amount.
        if (player.getKiller() != null && player.getKiller() instanceof Player) {
            final Player killer = player.getKiller();

            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                final Clan clan = ClanManager.getClanPlayer(killer);

                if (clan == null) return;

                final Level sur_level = Utils.getClanLevel(clan.getExp());

                // Unlike the block handlers, this amount does not depend on the victim and comes
                // from one config value.
                clan.setExp(clan.getExp() + Config.upgrades_kill_player, true);

                final Level new_level = Utils.getClanLevel(clan.getExp());

                if (sur_level.getLevel() < new_level.getLevel()) {
                    for (User user : clan.getMembers().values()) {
                        final Player target = Bukkit.getPlayer(user.getPlayer_name());
                        if (target != null && target.isOnline()) {
                            target.playSound(target.getLocation(), Config.sounds_level_up.getSound(), Config.sounds_level_up.getVolume(), Config.sounds_level_up.getPitch());

                            for (String msg : Messages.level_up) {
                                target.sendMessage(msg);
                            }

                            for (String msg : new_level.getRewards()) {
                                target.sendMessage(msg);
                            }
                        }
                    }
                }
            });
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onKillMob(EntityDeathEvent event) {
        // Player deaths are left to onKillPlayer. PlayerDeathEvent is a subtype of
        // EntityDeathEvent, so without this check a killed player could also count here as a mob.
        if (!(event.getEntity() instanceof Player)) {
            final LivingEntity entity = event.getEntity();

            // Mobs that die without a player killer, for example from falling or burning, give no
            // exp.
            if (entity.getKiller() != null && entity.getKiller() instanceof Player) {
                final Player killer = entity.getKiller();

                Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                    final Clan clan = ClanManager.getClanPlayer(killer);

                    if (clan == null) return;

                    final Level sur_level = Utils.getClanLevel(clan.getExp());

                    // Every mob kill by a player gives the same fixed amount, whatever the mob
                    // type.
                    clan.setExp(clan.getExp() + Config.upgrades_kill_mob, true);

                    final Level new_level = Utils.getClanLevel(clan.getExp());

                    // As in the other handlers, only the level reached after this gain is
                    // announced.
                    if (sur_level.getLevel() < new_level.getLevel()) {
                        for (User user : clan.getMembers().values()) {
                            final Player target = Bukkit.getPlayer(user.getPlayer_name());
                            if (target != null && target.isOnline()) {
                                target.playSound(target.getLocation(), Config.sounds_level_up.getSound(), Config.sounds_level_up.getVolume(), Config.sounds_level_up.getPitch());

                                for (String msg : Messages.level_up) {
                                    target.sendMessage(msg);
                                }

                                for (String msg : new_level.getRewards()) {
                                    target.sendMessage(msg);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

}

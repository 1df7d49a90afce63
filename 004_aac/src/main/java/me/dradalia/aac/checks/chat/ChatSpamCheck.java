/*
 * Flags players for chat spam as each chat message arrives, raising the violation level when a
 * player already flagged in the last ten seconds offends again. Each message goes through ordered
 * tests: a throttle window since the player's last accepted message, a per-player count reaching
 * the configured limit, a blocked-word list that ends processing early, a match with the player's
 * own last message, and a match against texts recently seen from anyone. A message that passes
 * every test becomes the player's last message and opens a new throttle window. Static accessors
 * expose the count map and violation reduction to other code in this package.
 */
package me.dradalia.aac.checks.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;
import me.dradalia.aac.cache.ExpiringCache;
import me.dradalia.aac.cache.ExpiryPolicy;
import me.dradalia.aac.checks.Check;
import me.dradalia.aac.bootstrap.DynamicLinker;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Check for chat spam
 *
 */
public final class ChatSpamCheck extends Check {
    
    /**
     * Entries are only incremented here, never created, so a player is counted only once other
     * code has put an entry for them.
     */
    private ConcurrentMap<UUID, Integer> messageCounts = new ConcurrentHashMap<>();

    
    /**
     * Holds each player's last accepted message, expiring ten seconds after insertion.
     */
    private ExpiringCache<UUID, String> lastMessages;
    /**
     * Keyed by message text and shared across all players, so a repeat by a different player can
     * match within five seconds.
     */
    private ExpiringCache<String, Boolean> seenMessages;
    /**
     * Marks players flagged in the last ten seconds so that later offences use the higher
     * violation levels.
     */
    private ExpiringCache<UUID, Boolean> flagged;
    /**
     * Presence means the player sent an accepted message within the throttle window.
     */
    private ExpiringCache<UUID, Boolean> throttled;
    
    private volatile List<String> blockedWords = new ArrayList<>();
    
    /**
     * These defaults are replaced by configuration values in the constructor.
     */
    private int messageLimit = 5;
    private int throttleTicks = 10;

    public ChatSpamCheck(AAC plugin) {
        super(plugin);
        
        this.messageLimit = this.plugin.getConfig().getInt(StringDecoder.decode(""));
        this.blockedWords = this.plugin.getConfig().getStringList(StringDecoder.decode(""));
        this.throttleTicks = this.plugin.getConfig().getInt(StringDecoder.decode(""));
        // Repeating tasks, every 10 and every 15 seconds
        Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this.plugin, new ShortPeriodTask(this),
                200, 200);
        Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(this.plugin, new LongPeriodTask(this),
                200, 300);
        this.lastMessages = ExpiringCache.builder().expirationPolicy(ExpiryPolicy.CREATED).expiration(10, TimeUnit.SECONDS).build();
        this.seenMessages = ExpiringCache.builder().expirationPolicy(ExpiryPolicy.CREATED).expiration(5, TimeUnit.SECONDS).build();
        this.flagged = ExpiringCache.builder().expirationPolicy(ExpiryPolicy.CREATED).expiration(10, TimeUnit.SECONDS).build();
        // One server tick is 50 ms, so the default of 10 ticks gives a 500 ms throttle window.
        this.throttled = ExpiringCache.builder().expirationPolicy(ExpiryPolicy.CREATED).expiration(this.throttleTicks*50, TimeUnit.MILLISECONDS).build();
        if (gate != 0) {
            Check.gateCounter++;
        }
    }

    /**
     * Spam Check
     */
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        if (plugin.checkLoader.isExempt(event.getPlayer())) return;

        Player player = event.getPlayer();
          
        // The window is not extended here, since only an accepted message at the end refreshes it;
        // the message is cancelled only when flag returns true.
        if(this.throttled.containsKey(player.getUniqueId())) {
            if(flag(player.getUniqueId(), 5, HackType.SPAM, player.getName() + StringDecoder.decode(""))) {
                event.setCancelled(true);
                player.sendMessage(AAC.pluginName + plugin.settings.getMessage(StringDecoder.decode("")));
            }
            return;
        }
       
        if (this.messageCounts.containsKey(player.getUniqueId())) {
            this.messageCounts.put(player.getUniqueId(), this.messageCounts.get(player.getUniqueId()) + 1);
            // The test uses equality, so it fires only on the exact message that reaches the
            // limit; with a limit of 5, only the fifth counted message flags (level 4, or 6 if
            // already flagged), while the sixth continues to the later tests.
            if (this.messageCounts.get(player.getUniqueId()) == this.messageLimit) {
                if (this.flagged.containsKey(player.getUniqueId())) {
                    if (flag(player.getUniqueId(), 6, HackType.SPAM, player.getName() + StringDecoder.decode(""))) {
                        player.sendMessage(AAC.pluginName + plugin.settings.getMessage(StringDecoder.decode("")));
                    }
                }
                else if(flag(player.getUniqueId(), 4, HackType.SPAM, player.getName() + StringDecoder.decode(""))) {
                    this.flagged.put(player.getUniqueId(), true);
                    player.sendMessage(AAC.pluginName + plugin.settings.getMessage(StringDecoder.decode("")));
                }
                return;
            }
        }
        
        String msg = event.getMessage();
        
        // A match returns at once, so the message is neither compared further nor recorded as the
        // last message, and it opens no throttle window.
        for (String s : this.blockedWords) {
            if(DynamicLinker.compare(s, msg)) {
                return;
            }
        }
        // Repeating one's own recent message flags at level 2, or level 4 when already flagged;
        // unlike the shared-text test, it does not cancel the message.
        if (this.lastMessages.containsKey(player.getUniqueId())) {
            if (DynamicLinker.compare(msg, this.lastMessages.get(player.getUniqueId()))) {
                if (this.flagged.containsKey(player.getUniqueId())) {
                    if (flag(player.getUniqueId(), 4, HackType.SPAM, player.getName() + StringDecoder.decode(""))) {
                        player.sendMessage(AAC.pluginName + plugin.settings.getMessage(StringDecoder.decode("")));
                    }
                }
                else if(flag(player.getUniqueId(), 2, HackType.SPAM, player.getName() + StringDecoder.decode(""))) {
                    this.flagged.put(player.getUniqueId(), true);
                    player.sendMessage(AAC.pluginName + plugin.settings.getMessage(StringDecoder.decode("")));
                }
                return;
            }
        }
        
        // Returning inside the loop means the cache is written at most once during this iteration.
        for(String m : this.seenMessages.keySet()) {
            if(DynamicLinker.compare(msg, m)) {
                this.seenMessages.put(msg, true);
                if (this.flagged.containsKey(player.getUniqueId())) {
                    if (flag(player.getUniqueId(), 3, HackType.SPAM, player.getName() + StringDecoder.decode("") + msg + StringDecoder.decode(""))) {
                        player.sendMessage(AAC.pluginName + plugin.settings.getMessage(StringDecoder.decode("")));
                        event.setCancelled(true);
                    }
                }
                else if (flag(player.getUniqueId(), 2, HackType.SPAM, player.getName() + StringDecoder.decode("") + msg + StringDecoder.decode(""))) {
                    player.sendMessage(AAC.pluginName + plugin.settings.getMessage(StringDecoder.decode("")));
                    event.setCancelled(true);
                    this.flagged.put(player.getUniqueId(), true);
                }
                return;
            }
        }
        
        // A match here is not flagged; it only marks the text as seen, so anyone repeating it
        // within five seconds is caught by the test above.
        for (String m : this.lastMessages.values()) {
            if (DynamicLinker.compare(msg, m)) {
                this.seenMessages.put(msg, true);
            }
        }
        
        this.lastMessages.put(player.getUniqueId(), msg);
        this.throttled.put(player.getUniqueId(), true);
    }

    static ConcurrentMap<UUID, Integer> getMessageCounts(ChatSpamCheck check) {
        return check.messageCounts;
    }

    /**
     * Lets package code lower this check's violations through the inherited reduceViolations.
     */
    static void reduceViolationsFor(ChatSpamCheck check, UUID uuid, int amount) {
        check.reduceViolations(uuid, amount);
    }

    public static int gate;
}

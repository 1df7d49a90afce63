/*
 * Clears a fast-bow flag after a delay. It removes the player's UUID from the check's flagged set
 * so FastBowTask can judge them again, then messages the player.
 */
package me.dradalia.aac.checks.combat;

import java.util.UUID;

import me.dradalia.aac.AAC;

import org.bukkit.Bukkit;

class FastBowClearTask implements Runnable {
    final UUID uuid;
    final FastBowTask task;

    FastBowClearTask(FastBowTask task, UUID uuid) {
        this.task = task;
        this.uuid = uuid;
    }

    @Override
    public void run() {
        task.check.getFlagged().remove(uuid);
        // An offline player makes getPlayer return null; the NullPointerException is caught so the
        // flag is still cleared.
        try {
            //noinspection ConstantConditions
            Bukkit.getPlayer(uuid).sendMessage(AAC.pluginName +
                    task.check.getAac().settings.getMessage(ConfigStrings.decode("")));
        } catch (NullPointerException ignored) {
        }
    }
}

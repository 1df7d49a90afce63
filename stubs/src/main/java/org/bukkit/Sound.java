// Stand-in for the Bukkit API (org.bukkit.Sound): the sounds the plug-ins' configs name.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING,
    BLOCK_NOTE_BLOCK_BASS,
    BLOCK_ANVIL_LAND,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_VILLAGER_NO,
    ENTITY_VILLAGER_YES,
    UI_BUTTON_CLICK
}

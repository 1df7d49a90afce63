// Stand-in for the ProtocolLib plug-in: the stand-in server loads it by its plugin.yml under the name ProtocolLib.
package com.comphenix.protocol;

import org.bukkit.plugin.java.JavaPlugin;

public class ProtocolLib extends JavaPlugin {

    @Override
    public void onDisable() {
        ((com.comphenix.protocol.injector.PacketFilterManager) ProtocolLibrary.getProtocolManager()).removeAll();
    }
}

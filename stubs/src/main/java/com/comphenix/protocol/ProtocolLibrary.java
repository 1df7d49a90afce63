// Stand-in for ProtocolLib (com.comphenix.protocol.ProtocolLibrary): the one packet manager of the stand-in server.
package com.comphenix.protocol;

import com.comphenix.protocol.injector.PacketFilterManager;

public final class ProtocolLibrary {
    private static final PacketFilterManager MANAGER = new PacketFilterManager();

    private ProtocolLibrary() {
    }

    public static ProtocolManager getProtocolManager() {
        return MANAGER;
    }
}

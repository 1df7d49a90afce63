// Stand-in for ProtocolLib (com.comphenix.protocol.events.ConnectionSide).
package com.comphenix.protocol.events;

public enum ConnectionSide {
    SERVER_SIDE, CLIENT_SIDE, BOTH;

    public boolean isForServer() {
        return this != CLIENT_SIDE;
    }

    public boolean isForClient() {
        return this != SERVER_SIDE;
    }
}

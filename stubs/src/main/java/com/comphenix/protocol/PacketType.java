// Stand-in for ProtocolLib (com.comphenix.protocol.PacketType): the packet kinds the plug-ins name.
package com.comphenix.protocol;

public final class PacketType {
    private final String name;
    private final boolean server;

    private PacketType(String name, boolean server) {
        this.name = name;
        this.server = server;
    }

    public boolean isServer() {
        return server;
    }

    public boolean isClient() {
        return !server;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return (server ? "Server." : "Client.") + name;
    }

    /**
     * Only ENTITY_EQUIPMENT, ARM_ANIMATION and USE_ENTITY exist here, while ProtocolLib defines
     * every packet of each protocol.
     */
    public static final class Play {
        private Play() {
        }

        public static final class Server {
            public static final PacketType ENTITY_EQUIPMENT = new PacketType("ENTITY_EQUIPMENT", true);

            private Server() {
            }
        }

        public static final class Client {
            public static final PacketType ARM_ANIMATION = new PacketType("ARM_ANIMATION", false);
            public static final PacketType USE_ENTITY = new PacketType("USE_ENTITY", false);

            private Client() {
            }
        }
    }
}

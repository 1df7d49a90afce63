// Stand-in for ProtocolLib (com.comphenix.protocol.utility.MinecraftVersion).
package com.comphenix.protocol.utility;

public class MinecraftVersion {
    private final String version;

    public MinecraftVersion(String version) {
        // Unparsed here, unlike ProtocolLib's numeric parsing.
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "(MC: " + version + ")";
    }
}

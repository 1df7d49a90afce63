// Stand-in for the Minecraft server's equipment slots; index is the slot in the player's inventory.
package net.minecraft.server.v1_16_R3;

public enum EnumItemSlot {
    MAINHAND(-1),
    OFFHAND(40),
    FEET(36),
    LEGS(37),
    CHEST(38),
    HEAD(39);

    private final int inventorySlot;

    EnumItemSlot(int inventorySlot) {
        this.inventorySlot = inventorySlot;
    }

    /** The player inventory slot of this equipment slot (-1: the held item). */
    public int getInventorySlot() {
        return inventorySlot;
    }
}

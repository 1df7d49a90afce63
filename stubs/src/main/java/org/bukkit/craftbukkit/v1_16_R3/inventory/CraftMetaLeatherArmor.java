// Stand-in for the server's leather armour meta: the item meta plus a dye colour.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class CraftMetaLeatherArmor extends CraftMetaItem implements LeatherArmorMeta {
    /** The colour of undyed leather. */
    public static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(0xA06540);

    private Color color = DEFAULT_LEATHER_COLOR;

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color == null ? DEFAULT_LEATHER_COLOR : color;
    }

    @Override
    public CraftMetaLeatherArmor clone() {
        return (CraftMetaLeatherArmor) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && color.equals(((CraftMetaLeatherArmor) o).color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), color);
    }

    @Override
    public String toString() {
        return super.toString() + " color=" + Integer.toHexString(color.asRGB());
    }
}

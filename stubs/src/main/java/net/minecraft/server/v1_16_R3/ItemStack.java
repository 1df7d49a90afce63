// Stand-in for the Minecraft server's item stack: an item id, a count and an NBT tag; saved to and read from NBT.
package net.minecraft.server.v1_16_R3;

public final class ItemStack {
    private final String id;
    private final int count;
    private final NBTTagCompound tag;

    public ItemStack(String id, int count, NBTTagCompound tag) {
        this.id = id;
        this.count = count;
        this.tag = tag;
    }

    /** Reads a stack saved by save. */
    public static ItemStack a(NBTTagCompound saved) {
        return new ItemStack(saved.getString("id"), saved.getInt("Count"),
                saved.hasKey("tag") ? saved.getCompound("tag").copy() : null);
    }

    /** Writes this stack into the compound (id, Count, tag) and returns it. */
    public NBTTagCompound save(NBTTagCompound into) {
        into.setString("id", id);
        into.setByte("Count", (byte) count);
        if (tag != null) {
            into.set("tag", tag.copy());
        }
        return into;
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public NBTTagCompound getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return count + " " + id + (tag == null ? "" : tag.toString());
    }
}

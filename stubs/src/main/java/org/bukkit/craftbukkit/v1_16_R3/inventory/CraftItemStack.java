// Stand-in for the server's item stack bridge: a Bukkit item and its meta to a Minecraft stack with an NBT tag
// (display.Name, display.Lore, display.color, Enchantments, HideFlags, PublicBukkitValues) and back.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.v1_16_R3.NBTTagCompound;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public final class CraftItemStack {
    private CraftItemStack() {
    }

    public static net.minecraft.server.v1_16_R3.ItemStack asNMSCopy(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return new net.minecraft.server.v1_16_R3.ItemStack(Material.AIR.getKey().toString(), 0, null);
        }
        NBTTagCompound tag = item.hasItemMeta() ? toTag(item.getItemMeta()) : null;
        return new net.minecraft.server.v1_16_R3.ItemStack(item.getType().getKey().toString(), item.getAmount(),
                tag == null || tag.getKeys().isEmpty() ? null : tag);
    }

    public static ItemStack asBukkitCopy(net.minecraft.server.v1_16_R3.ItemStack stack) {
        String id = stack.getId();
        Material type = Material.getMaterial(id.substring(id.indexOf(':') + 1).toUpperCase(Locale.ROOT));
        if (type == null || type.isAir() || stack.getCount() <= 0) {
            return new ItemStack(Material.AIR, 0);
        }
        ItemStack item = new ItemStack(type, stack.getCount());
        if (stack.getTag() != null) {
            ItemMeta meta = item.getItemMeta();
            fromTag(stack.getTag(), meta);
            item.setItemMeta(meta);
        }
        return item;
    }

    private static NBTTagCompound toTag(ItemMeta meta) {
        NBTTagCompound tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        if (meta.hasDisplayName()) {
            // Name and lore are stored as plain text. The 1.16 server keeps the name and each lore
            // line as a JSON text component.
            display.setString("Name", meta.getDisplayName());
        }
        if (meta.getLore() != null) {
            display.set("Lore", new ArrayList<Object>(meta.getLore()));
        }
        if (meta instanceof LeatherArmorMeta
                && !((LeatherArmorMeta) meta).getColor().equals(CraftMetaLeatherArmor.DEFAULT_LEATHER_COLOR)) {
            display.setInt("color", ((LeatherArmorMeta) meta).getColor().asRGB());
        }
        if (!display.getKeys().isEmpty()) {
            tag.set("display", display);
        }
        if (meta.hasEnchants()) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Enchantment, Integer> entry : meta.getEnchants().entrySet()) {
                NBTTagCompound enchant = new NBTTagCompound();
                enchant.setString("id", entry.getKey().getKey().toString());
                enchant.set("lvl", (short) (int) entry.getValue());
                list.add(enchant);
            }
            tag.set("Enchantments", list);
        }
        int hide = 0;
        for (ItemFlag flag : meta.getItemFlags()) {
            hide |= 1 << flag.ordinal();
        }
        if (hide != 0) {
            tag.setInt("HideFlags", hide);
        }
        Map<String, Object> data = ((CraftMetaItem) meta).getPersistentDataContainer().getRaw();
        if (!data.isEmpty()) {
            NBTTagCompound values = new NBTTagCompound();
            data.forEach(values::set);
            tag.set("PublicBukkitValues", values);
        }
        return tag;
    }

    private static void fromTag(NBTTagCompound tag, ItemMeta meta) {
        NBTTagCompound display = tag.getCompound("display");
        if (display.hasKey("Name")) {
            meta.setDisplayName(display.getString("Name"));
        }
        if (display.hasKey("Lore")) {
            List<String> lore = new ArrayList<>();
            display.getList("Lore").forEach(line -> lore.add(String.valueOf(line)));
            meta.setLore(lore);
        }
        if (display.hasKey("color") && meta instanceof LeatherArmorMeta) {
            ((LeatherArmorMeta) meta).setColor(Color.fromRGB(display.getInt("color")));
        }
        for (Object entry : tag.getList("Enchantments")) {
            NBTTagCompound enchant = (NBTTagCompound) entry;
            Enchantment enchantment = Enchantment.getByKey(NamespacedKey.fromString(enchant.getString("id")));
            if (enchantment != null) {
                meta.addEnchant(enchantment, enchant.getInt("lvl"), true);
            }
        }
        int hide = tag.getInt("HideFlags");
        for (ItemFlag flag : ItemFlag.values()) {
            if ((hide & 1 << flag.ordinal()) != 0) {
                meta.addItemFlags(flag);
            }
        }
        NBTTagCompound values = tag.getCompound("PublicBukkitValues");
        for (String key : values.getKeys()) {
            ((CraftMetaItem) meta).getPersistentDataContainer().getRaw().put(key, values.get(key));
        }
    }
}

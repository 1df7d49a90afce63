package drasano.objects;

import java.util.List;

import org.bukkit.Material;

/**
 * One configured menu entry: name, lore, material, amount and slot, as read from a menu_*.yml file.
 */
public class MenuItem {

    private final String name; // Название
    private final List<String> lore; // Описание
    private final Material material; // Материал
    private final int amount; // Количество
    private final int slot; // Слот

    public MenuItem(final String name, final List<String> lore, final Material material, final int amount, final int slot) {
        this.name = name;
        this.lore = lore;
        this.material = material;
        this.amount = amount;
        this.slot = slot;
    }

    public String getName() {
        return this.name;
    }

    public List<String> getLore() {
        return this.lore;
    }

    public Material getMaterial() {
        return this.material;
    }

    public int getAmount() {
        return this.amount;
    }

    public int getSlot() {
        return this.slot;
    }

}

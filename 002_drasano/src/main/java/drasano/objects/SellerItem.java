/*
 * Pairs an ItemStack with the clan experience it grants. The stack is kept and returned by
 * reference, so changing the returned stack changes the one stored here.
 */
package drasano.objects;

import org.bukkit.inventory.ItemStack;

public class SellerItem {

    private ItemStack item; // предмет
    private long giveExp; // даваемый опыт

    // Предметы и их опыт
    public SellerItem(final ItemStack item, final long giveExp) {
        this.item = item;
        this.giveExp = giveExp;
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setItem(final ItemStack item) {
        this.item = item;
    }

    /**
     * Returned as stored; nothing here scales it by the stack's amount.
     */
    public long getGiveExp() {
        return this.giveExp;
    }

    public void setGiveExp(final long giveExp) {
        this.giveExp = giveExp;
    }

}

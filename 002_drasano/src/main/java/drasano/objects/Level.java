/*
 * Holds one clan level's settings: the experience threshold and the limits and unlocks that come
 * with it. All fields are set together by the constructor and changed singly by setters, and no
 * value is checked. The colors and rewards lists are stored and returned by reference, so a caller
 * that changes a returned list changes this level. Utils.getClanLevel compares exp across levels
 * to pick the highest one a clan has reached, and the placeholder reports getLevel of that result.
 */
package drasano.objects;

import drasano.enums.ColorType;

import java.util.List;

public class Level {

    private int level; // Уровень
    private long exp; // Опыт, после которого можно включить этот уровень
    private int max_members; // Макс. членов в клане
    private long max_bank; // Макс. баланс в банке
    private int max_homes; // Макс. дома клана (базы)
    private List<ColorType> colors; // Цвета, доступные клану
    private int max_storage; // Макс. размер хранилища
    private int max_chars; // Максимум знаков в названии клана
    private int buy_price; // Цена покупки
    private List<String> rewards; // Награды за уровень

    // Уровень клана
    public Level(final int level, final long exp, final int max_members, final long max_bank, final int max_homes, final List<ColorType> colors, final int max_storage, final int max_chars, final int buy_price, final List<String> rewards) {
        // Every argument is assigned as passed; the lists are not copied.
        this.level = level;
        this.exp = exp;
        this.max_members = max_members;
        this.max_bank = max_bank;
        this.max_homes = max_homes;
        this.colors = colors;
        this.max_storage = max_storage;
        this.max_chars = max_chars;
        this.buy_price = buy_price;
        this.rewards = rewards;
    }

    /**
     * This is the number the level placeholder shows for a clan.
     */
    public int getLevel() {
        return this.level;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    /**
     * Utils.getClanLevel keeps the eligible level with the largest exp, using a strict comparison,
     * so when two levels have equal exp the one scanned first stays chosen.
     */
    public long getExp() {
        return this.exp;
    }

    public void setExp(final long exp) {
        this.exp = exp;
    }

    public int getMax_members() {
        return this.max_members;
    }

    public void setMax_members(final int max_members) {
        this.max_members = max_members;
    }

    public long getMax_bank() {
        return this.max_bank;
    }

    public void setMax_bank(final long max_bank) {
        this.max_bank = max_bank;
    }

    public int getMax_homes() {
        return this.max_homes;
    }

    public void setMax_homes(final int max_homes) {
        this.max_homes = max_homes;
    }

    public List<ColorType> getColors() {
        return this.colors;
    }

    public void setColors(final List<ColorType> colors) {
        this.colors = colors;
    }

    public int getMax_storage() {
        return this.max_storage;
    }

    public void setMax_storage(final int max_storage) {
        this.max_storage = max_storage;
    }

    public int getMax_chars() {
        return this.max_chars;
    }

    public void setMax_chars(final int max_chars) {
        this.max_chars = max_chars;
    }

    public int getBuy_price() {
        return this.buy_price;
    }

    public void setBuy_price(final int buy_price) {
        this.buy_price = buy_price;
    }

    public List<String> getRewards() {
        return this.rewards;
    }

    public void setRewards(final List<String> rewards) {
        this.rewards = rewards;
    }

}

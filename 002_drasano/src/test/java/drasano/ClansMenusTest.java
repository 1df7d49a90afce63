/*
 * Exercises the clan menus, the storage, armour colours in equipment packets, placeholders and
 * listeners with the scripted lines of ClansServerTest, checking open view titles and slots,
 * played sounds, placeholder output and the packets recorded by the ProtocolLib manager.
 */
package drasano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.injector.PacketFilterManager;
import com.mojang.datafixers.util.Pair;

import net.minecraft.server.v1_16_R3.EnumItemSlot;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityEquipment;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.junit.jupiter.api.Test;

class ClansMenusTest extends ClansServerTest {
    String title(String name) {
        return p(name).getOpenInventory().getTitle();
    }

    ItemStack item(String name, int slot) {
        return p(name).getOpenInventory().getTopInventory().getItem(slot);
    }

    String itemName(String name, int slot) {
        return item(name, slot).getItemMeta().getDisplayName();
    }

    /** A second click in one menu within 500 ms is dropped by the plug-in's throttle. */
    void clickLater(String line) throws InterruptedException {
        Thread.sleep(510);
        run(line);
    }

    String papi(String text) throws InterruptedException {
        // The first said result is dropped so that the returned text holds only this parse's
        // output; this relies on said returning just what arrived since its previous call.
        said("console");
        run("papi parse a " + text);
        return said("console");
    }

    @Test
    void upgradeAndBuyMenus() throws InterruptedException {
        run("a: /bclansft menu", "a click 13");
        assertEquals("§8Улучшение Alpha", title("a"));
        assertEquals("§cУровень 2", itemName("a", 10));
        run("a click 10", "a click 11");
        assertTrue(said("a").endsWith("§cНедостаточно денег"));
        assertEquals(List.of("ENTITY_VILLAGER_NO"), p("a").getPlayedSounds());
        assertEquals("§8Улучшение Alpha", title("a"));
        // 6000 falls to 1000 after buying, so level 2 costs 5000 here; the earlier refused attempt
        // took nothing and played only the refusal sound.
        run("eco set a 6000", "a click 10", "a click 11");
        assertTrue(said("a").endsWith("§aУровень куплен"));
        assertEquals(1000, money("a"));
        assertEquals("§aУровень 2", itemName("a", 10));
        assertEquals("100", papi("%drasano_exp%"));
    }

    @Test
    void sellerTakesItemsForExpOncePerThrottle() throws InterruptedException {
        run("a: /bclansft menu", "a click 13", "a click 22", "a click 11");
        assertEquals("§8Скупщик", title("a"));
        assertTrue(said("a").endsWith("§cНе хватает предметов"));
        run("a give diamond 10");
        // The delayed click sells and the immediate second one, inside the throttle, is dropped:
        // one sale takes 5 of the 10 diamonds for 50 exp.
        clickLater("a click 11");
        run("a click 11");
        assertEquals("50", papi("%drasano_exp%"));
        assertEquals(5, p("a").getInventory().getItem(0).getAmount());
    }

    @Test
    void membersMenuCyclesTogglesGrantsAndClearsRights() throws InterruptedException {
        run("a: /bclansft menu", "a click 14", "a click 11 left", "b: /bclansft money");
        // The checks follow only the outcomes of clicks on slot 11: after left, money is refused
        // to b; after right then left, invest; after middle, kick passes the rights check and
        // fails on finding c instead.
        assertEquals("§cНедостаточно прав в клане", said("b"));
        clickLater("a click 11 right");
        clickLater("a click 11 left");
        run("b: /bclansft invest 1");
        assertEquals("§cНедостаточно прав в клане", said("b"));
        clickLater("a click 11 middle");
        run("b: /bclansft kick c");
        assertEquals("§cИгрок не найден", said("b"));
        clickLater("a click 11 middle");
        // The state after the second middle click must be saved: after the restart b is refused
        // home.
        server.shutdown();
        server = start(root);
        run("join b", "b: /bclansft home");
        assertTrue(said("b").endsWith("§cНедостаточно прав в клане"));
    }

    @Test
    void storageRoundTripWithLockAndRestart() throws InterruptedException {
        run("a give diamond 5", "a: /bclansft storage");
        assertEquals("§8Хранилище клана", title("a"));
        assertEquals(Material.BARRIER, item("a", 9).getType());
        run("a click 54");
        clickLater("a click 0");
        clickLater("a click 9");
        // a's own earlier storage session still holds the lock, so a is refused too, and b lacks
        // the right.
        run("a: /bclansft storage", "b: /bclansft storage");
        assertEquals("§cХранилище уже открыто другим", said("a"));
        assertEquals("§cНедостаточно прав в клане", said("b"));
        // Rejoining frees the lock; the 5 diamonds sit in storage slot 0 and a's own slot 0 is
        // empty.
        run("quit a", "join a", "a: /bclansft storage");
        assertEquals(5, item("a", 0).getAmount());
        assertNull(p("a").getInventory().getItem(0));
        run("a close");
        server.shutdown();
        server = start(root);
        // After closing and a restart the storage, opened via menu slot 11, still holds the
        // diamonds and keeps the barrier in slot 9.
        run("join a", "a: /bclansft menu", "a click 11");
        assertEquals(Material.DIAMOND, item("a", 0).getType());
        assertEquals(Material.BARRIER, item("a", 9).getType());
    }

    @Test
    void colorMenusAndGlowPackets() throws InterruptedException {
        run("a: /bclansft menu", "a click 15");
        assertEquals("§cНужен уровень клана 2", said("a"));
        run("drasano addexp alpha 100");
        clickLater("a click 15");
        assertEquals("§8Цвет брони", title("a"));
        run("a click 11");
        clickLater("a click 22");
        PacketFilterManager packets = (PacketFilterManager) ProtocolLibrary.getProtocolManager();
        assertTrue(packets.getSentPackets(p("b")).size() > 0);
        for (String viewer : List.of("b", "c")) {
            // Sends one equipment packet, a diamond helmet on a, to both b and c, so the last
            // packet each was sent can be compared.
            p(viewer).getHandle().playerConnection.sendPacket(new PacketPlayOutEntityEquipment(p("a").getEntityId(),
                    List.of(Pair.of(EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(new ItemStack(Material.DIAMOND_HELMET))))));
        }
        // b, a's clanmate, is sent four items instead, the head a leather helmet dyed 0x00FF00,
        // while c, outside the clan, gets the single pair.
        List<?> seen = (List<?>) last(packets, "b").getSpecificModifier(List.class).read(0);
        ItemStack head = CraftItemStack.asBukkitCopy((net.minecraft.server.v1_16_R3.ItemStack) ((Pair<?, ?>) seen.get(0)).getSecond());
        assertEquals(Material.LEATHER_HELMET, head.getType());
        assertEquals(0x00FF00, ((LeatherArmorMeta) head.getItemMeta()).getColor().asRGB());
        assertEquals(4, seen.size());
        seen = (List<?>) last(packets, "c").getSpecificModifier(List.class).read(0);
        assertEquals(1, seen.size());
        clickLater("a click 16");
        run("a click 11", "a click 12");
        clickLater("a click 18");
        run("a click 11");
        assertEquals("§8Цвет b", title("a"));
        assertEquals("§aВыбран", itemName("a", 12));
    }

    com.comphenix.protocol.events.PacketContainer last(PacketFilterManager packets, String name) {
        List<com.comphenix.protocol.events.PacketContainer> sent = packets.getSentPackets(p(name));
        return sent.get(sent.size() - 1);
    }

    @Test
    void placeholders() throws InterruptedException {
        run("drasano setbalance alpha 70", "c: /bclansft create gamma", "eco set c 2000", "c: /bclansft create gamma");
        // Only the formatted variants add grey angle brackets around the name and a trailing reset
        // and space; 70 comes from setbalance.
        assertEquals("alpha Alpha §7<§ralpha§7> §r §7<§rAlpha§7> §r 70 0 1 0",
                papi("%drasano_clan_name% %drasano_clan_name_colored% %drasano_clan_namef% %drasano_clan_name_coloredf% "
                        + "%drasano_balance% %drasano_kills% %drasano_level% %drasano_exp%"));
        // With only alpha and gamma existing, third places give the no-data text for a name and 0
        // for members, and one-member gamma ranks second by balance.
        assertEquals("alpha 2 alpha 2 gamma 1 Нет данных 0", papi("%drasano_name_xp_top1% %drasano_members_xp_top1% "
                + "%drasano_name_kill_top1% %drasano_members_kill_top1% %drasano_name_balance_top2% %drasano_members_balance_top2% "
                + "%drasano_name_xp_top3% %drasano_members_kill_top3%"));
        run("papi parse c %drasano_exp%", "b: /bclansft leave yes", "papi parse b %drasano_clan_name%");
        assertTrue(said("console").endsWith("0\n§7Без клана"));
    }

    @Test
    void listenersGiveExpCountKillsLevelUpAndGuardPvp() throws InterruptedException {
        // Killing c, outside the clan, and clanmate b both count, since KillListener checks only
        // the killer's clan; b's zombie kill is no player death and adds no kill.
        run("a break diamond_ore", "a place obsidian", "a break stone", "a kill c", "a kill b");
        var zombie = server.getWorlds().get(0).spawnEntity(p("a").getLocation(), org.bukkit.entity.EntityType.ZOMBIE);
        run("b kill " + zombie.getEntityId());
        assertEquals("28 2", papi("%drasano_exp% %drasano_kills%"));
        // 70 more exp plus one diamond ore crosses the level threshold, and the level-up sound and
        // message reach b as a member.
        run("drasano addexp alpha 70", "a break diamond_ore");
        assertEquals(List.of("ENTITY_PLAYER_LEVELUP"), p("b").getPlayedSounds());
        assertTrue(said("b").endsWith("§aКлан достиг нового уровня!\n§aНаграда: хранилище на 18 слотов"));
        run("a hit b", "a hit c");
        // With pvp off, PvpListener cancels a's hit on clanmate b but not on outsider c.
        assertEquals(20, p("b").getHealth());
        assertEquals(19, p("c").getHealth());
        run("a: /bclansft pvp", "a hit b", "a: /bclansft invite c", "quit c", "join c", "c: /bclansft accept");
        assertEquals(19, p("b").getHealth());
        // c's accept after quitting and rejoining finds no invite, so the invite did not outlast
        // the quit.
        assertTrue(said("c").endsWith("§cУ вас нет приглашений"));
    }
}

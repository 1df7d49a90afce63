/*
 * Drives players a, b and c and the console through the scripted run lines inherited from
 * ClansServerTest, then compares what said returns with exact expected messages, several answers
 * to one run joined by newlines in order. The assertions assume a leads clan Alpha with b as a
 * member lacking rights and c outside any clan.
 */
package drasano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ClansCommandsTest extends ClansServerTest {
    @Test
    void createChecksNameLengthTakenAndMoney() throws InterruptedException {
        // c's first four create attempts fail in order on characters, length, a name Alpha already
        // holds in other case, and money.
        assertEquals(4000, money("a"));
        run("c: /bclansft create bad!name", "c: /bclansft create ab", "c: /bclansft create ALPHA", "c: /bclansft create gamma",
                "a: /bclansft create other");
        assertEquals("§cНедопустимое название\n§cДлина названия: от 3 до 12\n§cКлан с таким названием уже есть\n"
                + "§cНедостаточно денег", said("c"));
        assertEquals("§cВы уже в клане", said("a"));
        // With exactly 1000 the create succeeds and leaves c at 0, so creating a clan costs 1000
        // in this setup.
        run("eco set c 1000", "c: /bclansft create gamma");
        assertEquals("§aКлан gamma создан", said("c"));
        assertEquals(0, money("c"));
    }

    @Test
    void inviteAcceptDenyCancelAndFullClan() throws InterruptedException {
        assertTrue(said("b").isEmpty());
        run("b: /bclansft leave yes", "b: /bclansft accept");
        assertEquals("§aВы покинули клан\n§cУ вас нет приглашений", said("b"));
        // cancel withdraws a's pending invite to c, so c's accept finds none.
        run("a: /bclansft invite b", "b: /bclansft deny", "a: /bclansft invite c", "a: /bclansft cancel", "c: /bclansft accept");
        assertTrue(said("a").contains("§eb отклонил приглашение\n§aВы пригласили c"));
        assertTrue(said("c").endsWith("§cУ вас нет приглашений"));
        // With b back in, c's accept is refused as full, and b, a plain member, may not invite.
        run("a: /bclansft invite b", "b: /bclansft accept", "a: /bclansft invite c", "c: /bclansft accept");
        assertTrue(said("c").endsWith("§cКлан заполнен"));
        run("b: /bclansft invite c");
        assertTrue(said("b").endsWith("§cНедостаточно прав в клане"));
    }

    @Test
    void kickLeaveAndDisband() throws InterruptedException {
        run("b: /bclansft kick a", "a: /bclansft leave yes", "a: /bclansft kick a");
        assertEquals("§cНедостаточно прав в клане", said("b"));
        assertEquals("§cНедостаточно прав в клане\n§cНельзя сделать это с собой", said("a"));
        run("a: /bclansft kick b");
        assertEquals("§ca исключил вас из клана", said("b"));
        // disband without yes only asks, showing the JSON buttons as [Да] [Нет]; the next line
        // confirms.
        run("a: /bclansft invest 300", "a: /bclansft withdraw 100", "a: /bclansft disband", "a: /bclansft disband yes");
        assertTrue(said("a").endsWith("§aВы сняли 100 из банка клана\n§eРаспустить клан? /bclansft disband yes|no\n[Да] [Нет]\n"
                + "§aКлан распущен"));
        assertEquals(4000, money("a"), "3700 after investing, 100 withdrawn, 200 back from the bank");
        run("a: /bclansft money");
        assertEquals("§cВы не в клане", said("a"));
    }

    @Test
    void investWithdrawMoneyWithCapCooldownAndRights() throws InterruptedException {
        // The second invest falls inside the cooldown, gets a wait message counting 59 seconds and
        // takes nothing, so a stays at 3700.
        run("a: /bclansft invest 300", "a: /bclansft money", "a: /bclansft invest 10");
        assertEquals(3700, money("a"));
        String text = said("a");
        assertTrue(text.startsWith("§aВы внесли 300 в банк клана\n§eБанк клана: 300 из "), text);
        assertTrue(text.endsWith("\nВы сможете использовать эту команду снова через 59 секунд."), text);
        // 4800 on top of the 300 banked overflows, so the bank cap here is below 5100.
        run("b: /bclansft invest 4800", "b: /bclansft withdraw 100", "c: /bclansft invest 1");
        assertEquals("§cБанк клана переполнен\n§cНедостаточно прав в клане", said("b"));
        assertEquals("§cВы не в клане", said("c"));
        // 500 exceeds the 300 in the bank, so the withdraw fails and a keeps 3700.
        run("a: /bclansft withdraw 500");
        assertEquals("§cВ банке клана недостаточно денег", said("a"));
        assertEquals(3700, money("a"));
    }

    @Test
    void homesWithLimit() throws InterruptedException {
        // Upper-case Bad is refused as invalid and two hits the limit after base, so this setup
        // allows one home; b then lands at a's x of 10.
        run("a tp 10 70 -5", "a: /bclansft sethome base", "a: /bclansft sethome Bad", "a: /bclansft sethome two", "b: /bclansft home");
        assertEquals("§aДом клана установлен\n§cНедопустимые символы\n§cДостигнут предел домов", said("a"));
        assertEquals("§aВы телепортированы на дом клана", said("b"));
        assertEquals(10, p("b").getLocation().getX());
        run("b: /bclansft delhome base", "a: /bclansft delhome base", "a: /bclansft home base");
        assertEquals("§cНедостаточно прав в клане", said("b"));
        // Once the only home is gone, home base reports no homes at all rather than a missing
        // home.
        assertEquals("§aДом удалён\n§cУ клана нет домов", said("a"));
    }

    @Test
    void prefixPvpRenameTopAndUsage() throws InterruptedException {
        run("a: /bclansft prefix b &cвоин", "a: /bclansft prefix b ${}", "a: /bclansft pvp", "a: /bclansft rename b!", "a: /bclansft rename beta");
        assertEquals("§aПрефикс b изменён\n§cНедопустимые символы\n§ePvP в клане включено\n§cНедопустимое название\n"
                + "§eКлан теперь называется beta\n§aКлан переименован в beta", said("a"));
        run("papi parse b %drasano_clan_name%");
        assertTrue(said("console").endsWith("beta"));
        run("c: /bclansft top", "c: /bclansft", "a: /bclansft nothing", "b: /bclansft pvp");
        assertTrue(said("c").startsWith("§eТоп кланов (ваше место: {position})\n§e1. §5beta §7a 0\n§e2. §cПусто"));
        assertTrue(said("a").startsWith("§e/bclansft invite|kick"));
        assertTrue(said("b").endsWith("\n§cНедостаточно прав в клане"));
        // Setting drasano.player to false for c blocks even the top command.
        p("c").addAttachment(server.getPluginManager().getPlugin("DrasaNo"), "drasano.player", false);
        run("c: /bclansft top");
        assertEquals("§cНет прав", said("c"));
    }

    @Test
    void adminCommands() throws InterruptedException {
        // 150 added and 20 taken leave 130 exp, shown with level 2 at the end; a negative amount
        // is refused.
        run("drasano addexp alpha 150", "drasano takeexp alpha 20", "drasano setbalance alpha 42", "drasano showbalance alpha",
                "drasano showbalance none", "drasano addexp alpha -1", "drasano reload", "drasano", "a: /drasano reload");
        String console = said("console");
        assertTrue(console.contains("§aКлану Alpha добавлено 150 опыта\n§aУ клана Alpha снято 20 опыта\n§aБаланс клана Alpha: 42\n"
                + "§eБаланс клана Alpha: 42\n§cКлан не найден\n§cНужно положительное число\n§aКонфигурация перезагружена\n"
                + "§e/drasano reload"), console);
        assertEquals("§cНет прав", said("a"));
        run("papi parse a %drasano_level% %drasano_exp% %drasano_balance%");
        assertEquals("2 130 42", said("console"));
    }

    @Test
    void clanSurvivesRestart() throws InterruptedException {
        // pvp is still off when a hits b, so b keeps 20 health; the later pvp line turns it on.
        run("a hit b", "a: /bclansft invest 300", "a tp 3 65 4", "a: /bclansft sethome base", "a: /bclansft pvp");
        assertEquals(20, p("b").getHealth());
        server.shutdown();
        server = start(root);
        // Only a and b rejoin; the home at x 3, the bank of 300 and pvp being on must all have
        // survived, the last shown by b dropping to 19.
        run("join a", "join b", "b: /bclansft home", "a: /bclansft money", "a hit b", "papi parse b %drasano_clan_name% %drasano_members_xp_top1%");
        assertTrue(said("b").endsWith("§aВы телепортированы на дом клана"));
        assertEquals(3, p("b").getLocation().getX());
        assertTrue(said("a").contains("\n§eБанк клана: 300 из "));
        assertEquals(19, p("b").getHealth());
        assertTrue(said("console").endsWith("\nalpha 2"));
    }
}

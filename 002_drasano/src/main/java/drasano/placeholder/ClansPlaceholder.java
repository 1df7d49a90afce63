/*
 * Answers PlaceholderAPI requests under the drasano prefix. Leaderboard identifiers are matched by
 * prefix and handled first, so they need no clan. Each one sorts all known clans by experience,
 * kills or balance, keeps the top ten, and returns the name or member count at the place given by
 * the digits in the identifier. Any other identifier is looked up against the requesting player's
 * clan, with a fixed fallback text when the player has none and a generic error text for an
 * unknown identifier. Rankings are recomputed on every request; nothing is cached between calls.
 */
package drasano.placeholder;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Config;
import drasano.utils.Utils;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

/**
 * PlaceholderAPI expansion under the "drasano" prefix. persist() returning true keeps it
 * registered across PlaceholderAPI reloads.
 */
public class ClansPlaceholder extends PlaceholderExpansion {

    /**
     * Used only to report the version to PlaceholderAPI.
     */
    private final Clans plugin;

    public ClansPlaceholder(final Clans plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String getIdentifier() {
        return "drasano";
    }

    @Override
    public String getVersion() {
        return this.plugin.getVersion();
    }

    @Override
    public String onPlaceholderRequest(final Player player, final String identifier) {

        // The leaderboard checks come before the clan lookup so that players without a clan still
        // see the top lists. None of the six prefixes is a prefix of another, so their order among
        // themselves does not matter.
        if (identifier.startsWith("name_xp_top")) {
            return getTopClanByExpName(identifier);
        }

        if (identifier.startsWith("members_xp_top")) {
            return getTopClanMembersByExp(identifier);
        }

        if (identifier.startsWith("name_kill_top")) {
            return getTopClanByKillsName(identifier);
        }

        if (identifier.startsWith("members_kill_top")) {
            return getTopClanMembersByKills(identifier);
        }

        if (identifier.startsWith("name_balance_top")) {
            return getTopClanByBalanceName(identifier);
        }

        if (identifier.startsWith("members_balance_top")) {
            return getTopClanMembersByBalance(identifier);
        }

        // The per-player identifiers below are matched case-insensitively, unlike the
        // case-sensitive startsWith checks above.
        final Clan clan = ClanManager.getClanPlayer(player);
        if (clan == null) {
            return Config.placeholders_no_clan;
        }

        if (identifier.equalsIgnoreCase("clan_name")) { // название клана
            return clan.getClan_name();
        }

        if (identifier.equalsIgnoreCase("clan_name_colored")) { // название клана с цветом
            return clan.getClan_name_colored();
        }

        if (identifier.equalsIgnoreCase("clan_namef")) { // название клана в скобках
            // §7 switches to gray and §r resets, so only the brackets are gray and whatever
            // follows the placeholder starts unformatted after a trailing space.
            return ("§7<§r" + clan.getClan_name() + "§7> §r");
        }

        if (identifier.equalsIgnoreCase("clan_name_coloredf")) { // название клана с цветом в скобках
            return ("§7<§r" + clan.getClan_name_colored() + "§7> §r");
        }

        if (identifier.equalsIgnoreCase("balance")) { // баланс клана
            return String.valueOf(clan.getBalance());
        }

        if (identifier.equalsIgnoreCase("kills")) { // киллы клана
            return String.valueOf(clan.getKills());
        }

        if (identifier.equalsIgnoreCase("level")) { // уровень клана
            // The level is not stored on the clan; it is derived from current experience through
            // Utils.getClanLevel.
            return String.valueOf(Utils.getClanLevel(clan.getExp()).getLevel());
        }

        if (identifier.equalsIgnoreCase("exp")) { // опыт клана
            return String.valueOf(clan.getExp());
        }

        return "Ошибка placeholder";
    }

    private String getTopClanByExpName(final String identifier) {
        final int position = getPositionFromIdentifier(identifier);

        // Only places 1 to 10 are valid because the ranking below is cut to ten clans. For other
        // places, name lookups answer an error text and member lookups answer 0.
        if (position < 1 || position > 10) {
            return "Некорректное место";
        }

        // Sorts in descending order of experience; comparingDouble widens the long value. Clans
        // with equal values keep whatever order the clan map yields.
        final List<Clan> topClans = ClanManager.clans.values().stream().sorted(Comparator.comparingDouble(Clan::getExp).reversed()).limit(10).collect(Collectors.toList());
        return getClanNameAtPosition(topClans, position);
    }

    private String getTopClanMembersByExp(final String identifier) {
        final int position = getPositionFromIdentifier(identifier);

        if (position < 1 || position > 10) {
            return "0";
        }

        final List<Clan> topClans = ClanManager.clans.values().stream().sorted(Comparator.comparingDouble(Clan::getExp).reversed()).limit(10).collect(Collectors.toList());
        return getClanMembersAtPosition(topClans, position);
    }

    private String getTopClanByKillsName(final String identifier) {
        final int position = getPositionFromIdentifier(identifier);

        if (position < 1 || position > 10) {
            return "Некорректное место";
        }

        // Same shape as the experience ranking, keyed on kills.
        final List<Clan> topClans = ClanManager.clans.values().stream().sorted(Comparator.comparingInt(Clan::getKills).reversed()).limit(10).collect(Collectors.toList());

        return getClanNameAtPosition(topClans, position);
    }

    private String getTopClanMembersByKills(final String identifier) {
        final int position = getPositionFromIdentifier(identifier);

        if (position < 1 || position > 10) {
            return "0";
        }

        final List<Clan> topClans = ClanManager.clans.values().stream().sorted(Comparator.comparingInt(Clan::getKills).reversed()).limit(10).collect(Collectors.toList());
        return getClanMembersAtPosition(topClans, position);
    }

    private String getTopClanByBalanceName(final String identifier) {
        final int position = getPositionFromIdentifier(identifier);

        if (position < 1 || position > 10) {
            return "Некорректное место";
        }

        // Same shape again, keyed on clan balance.
        final List<Clan> topClans = ClanManager.clans.values().stream().sorted(Comparator.comparingDouble(Clan::getBalance).reversed()).limit(10).collect(Collectors.toList());
        return getClanNameAtPosition(topClans, position);
    }

    private String getTopClanMembersByBalance(final String identifier) {
        final int position = getPositionFromIdentifier(identifier);

        if (position < 1 || position > 10) {
            return "0";
        }

        final List<Clan> topClans = ClanManager.clans.values().stream().sorted(Comparator.comparingDouble(Clan::getBalance).reversed()).limit(10).collect(Collectors.toList());
        return getClanMembersAtPosition(topClans, position);
    }

    private int getPositionFromIdentifier(final String identifier) {
        try {
            // Every non-digit character is removed and the rest is parsed, e.g. name_kill_top3
            // gives 3. An identifier with no digits, or with digits beyond the int range, fails to
            // parse and gives -1, which the range checks reject. Digits anywhere count, so
            // name_xp_top_1_0 would also give 10.
            return Integer.parseInt(identifier.replaceAll("[^0-9]", ""));
        } catch (final Exception exception) {
            return -1;
        }
    }

    private String getClanNameAtPosition(final List<Clan> topClans, final int position) {
        // When fewer clans exist than the requested place, e.g. place 5 with three clans, a
        // no-data text is returned instead of indexing past the end of the list.
        if (position > topClans.size()) {
            return "Нет данных";
        }

        // Places are 1-based while the list is 0-based.
        final Clan clan = topClans.get(position - 1);
        return clan.getClan_name();
    }

    private String getClanMembersAtPosition(final List<Clan> topClans, final int position) {
        if (position > topClans.size()) {
            return "0";
        }

        final Clan clan = topClans.get(position - 1);
        // The answer is the size of the clan's member collection, turned into text.
        return String.valueOf(clan.getMembers().size());
    }
}

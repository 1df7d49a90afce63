/*
 * toColor expands &#rrggbb first and then turns every '&' code into '§' form, getColorsText
 * converts the codes the allowed list permits and deletes the rest, and removeAllColors deletes
 * all of them; text that is no recognised code, such as a lone '&', stays as it is.
 */
package drasano.utils;

import drasano.enums.ColorType;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Colour codes in text: '&' codes and &#rrggbb hex colours become the '§' forms the client shows
 * (§x§r§r§g§g§b§b for hex).
 */
public class ColorUtils {

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");
    private static final Pattern CODE = Pattern.compile("[&§]([0-9a-fA-Fk-oK-OrRxX])");
    /**
     * Alternatives are tried in order, so an expanded hex colour, §x and six §-digit pairs in any
     * mix of '&' and '§', matches whole before the single-code branch could take only its §x.
     */
    private static final Pattern ALL = Pattern.compile("[&§]x([&§][0-9a-fA-F]){6}|&#[0-9a-fA-F]{6}|[&§][0-9a-fA-Fk-oK-OrRxX]");

    // Перевод цветов & и &#rrggbb в §
    public static String toColor(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = HEX.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            StringBuilder hex = new StringBuilder("§x");
            for (char c : matcher.group(1).toCharArray()) {
                hex.append('§').append(c);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(hex.toString()));
        }
        matcher.appendTail(out);
        // Also maps '§' codes to themselves, so the expanded hex passes through; e.g. &#00ff00
        // becomes §x§0§0§f§f§0§0.
        return CODE.matcher(out.toString()).replaceAll("§$1");
    }

    // Оставляет только разрешённые цвета
    public static String getColorsText(String text, List<ColorType> colors) {
        Matcher matcher = ALL.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String code = matcher.group();
            // Only hex forms exceed two characters: &#rrggbb has 8, the expanded form 14.
            boolean hex = code.startsWith("&#") || code.length() > 2;
            boolean allowed = hex ? colors.contains(ColorType.HEX) : isAllowed(code.substring(1).toLowerCase(), colors);
            matcher.appendReplacement(out, allowed ? Matcher.quoteReplacement(toColor(code)) : "");
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static boolean isAllowed(String ch, List<ColorType> colors) {
        for (ColorType type : colors) {
            if (type != ColorType.HEX && ColorType.getColorChar(type).equals(ch)) {
                return true;
            }
        }
        return false;
    }

    // Удаление всех цветов
    public static String removeAllColors(String text) {
        return ALL.matcher(text).replaceAll("");
    }

}

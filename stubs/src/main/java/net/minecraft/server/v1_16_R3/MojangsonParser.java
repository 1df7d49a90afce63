// Stand-in for the Minecraft server's SNBT reader: turns the text form of a compound back into an NBTTagCompound.
package net.minecraft.server.v1_16_R3;

import java.util.ArrayList;
import java.util.List;

public final class MojangsonParser {
    private final String text;
    private int pos;

    private MojangsonParser(String text) {
        this.text = text;
    }

    /**
     * On bad input this throws IllegalArgumentException, where the Minecraft parser throws
     * CommandSyntaxException.
     */
    public static NBTTagCompound parse(String text) {
        MojangsonParser parser = new MojangsonParser(text);
        parser.skipSpace();
        NBTTagCompound result = parser.compound();
        parser.skipSpace();
        if (parser.pos != text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return result;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at: " + pos + " in " + text);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private void expect(char c) {
        skipSpace();
        if (pos >= text.length() || text.charAt(pos) != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private boolean peek(char c) {
        skipSpace();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private NBTTagCompound compound() {
        expect('{');
        NBTTagCompound tag = new NBTTagCompound();
        if (peek('}')) {
            pos++;
            return tag;
        }
        do {
            skipSpace();
            String key = peek('"') ? quoted() : bare();
            expect(':');
            tag.set(key, value());
        } while (comma());
        expect('}');
        return tag;
    }

    private boolean comma() {
        if (peek(',')) {
            pos++;
            return true;
        }
        return false;
    }

    /**
     * Single-quoted strings, typed arrays such as [I;1,2] and the words true and false are not
     * read as the Minecraft parser reads them: they end up as strings, for example "'a'", "I;1" or
     * "true".
     */
    private Object value() {
        skipSpace();
        if (peek('{')) {
            return compound();
        }
        if (peek('[')) {
            pos++;
            List<Object> list = new ArrayList<>();
            if (!peek(']')) {
                do {
                    list.add(value());
                } while (comma());
            }
            expect(']');
            return list;
        }
        if (peek('"')) {
            return quoted();
        }
        return number(bare());
    }

    private String quoted() {
        expect('"');
        StringBuilder out = new StringBuilder();
        while (pos < text.length() && text.charAt(pos) != '"') {
            char c = text.charAt(pos++);
            if (c == '\\' && pos < text.length()) {
                c = text.charAt(pos++);
            }
            out.append(c);
        }
        expect('"');
        return out.toString();
    }

    private String bare() {
        int start = pos;
        while (pos < text.length() && "{}[]:,\" ".indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        if (start == pos) {
            throw error("Expected a value");
        }
        return text.substring(start, pos);
    }

    private Object number(String word) {
        char last = Character.toLowerCase(word.charAt(word.length() - 1));
        String digits = word.substring(0, word.length() - 1);
        try {
            switch (last) {
                case 'b':
                    return Byte.parseByte(digits);
                case 's':
                    return Short.parseShort(digits);
                case 'l':
                    return Long.parseLong(digits);
                case 'f':
                    return Float.parseFloat(digits);
                case 'd':
                    return Double.parseDouble(digits);
                default:
                    return word.contains(".") ? (Object) Double.parseDouble(word) : (Object) Integer.parseInt(word);
            }
        } catch (NumberFormatException e) {
            return word;
        }
    }
}

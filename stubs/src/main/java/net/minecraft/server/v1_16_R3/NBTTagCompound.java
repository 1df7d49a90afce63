// Stand-in for the Minecraft server's NBT compound: named values (text, numbers, lists, compounds) and their
// text form (SNBT), which MojangsonParser reads back.
package net.minecraft.server.v1_16_R3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class NBTTagCompound {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    /**
     * Insertion order is kept, so getKeys and toString list keys in the order they were set, while
     * the Minecraft compound keeps its tags in a HashMap with no such order.
     */
    private final Map<String, Object> map = new LinkedHashMap<>();

    /** Values are String, Byte, Short, Integer, Long, Float, Double, NBTTagCompound or a List of those. */
    public void set(String key, Object value) {
        // Stores the value as given with no type check, whereas the Minecraft compound takes only
        // NBT tags, and its lists hold a single tag type.
        map.put(key, value);
    }

    public Object get(String key) {
        return map.get(key);
    }

    public boolean hasKey(String key) {
        return map.containsKey(key);
    }

    public void remove(String key) {
        map.remove(key);
    }

    public Set<String> getKeys() {
        return map.keySet();
    }

    public void setString(String key, String value) {
        map.put(key, value);
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : "";
    }

    public void setInt(String key, int value) {
        map.put(key, value);
    }

    public int getInt(String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public void setByte(String key, byte value) {
        map.put(key, value);
    }

    public NBTTagCompound getCompound(String key) {
        Object value = map.get(key);
        return value instanceof NBTTagCompound ? (NBTTagCompound) value : new NBTTagCompound();
    }

    public List<Object> getList(String key) {
        Object value = map.get(key);
        return value instanceof List ? castList(value) : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> castList(Object value) {
        return (List<Object>) value;
    }

    public NBTTagCompound copy() {
        NBTTagCompound copy = new NBTTagCompound();
        map.forEach((key, value) -> copy.map.put(key, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof NBTTagCompound) {
            return ((NBTTagCompound) value).copy();
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            castList(value).forEach(item -> copy.add(copyValue(item)));
            return copy;
        }
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagCompound && ((NBTTagCompound) o).map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            out.append(PLAIN_KEY.matcher(entry.getKey()).matches() ? entry.getKey() : quote(entry.getKey()));
            out.append(':');
            write(out, entry.getValue());
        }
        return out.append('}').toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value instanceof String) {
            out.append(quote((String) value));
        } else if (value instanceof Byte) {
            out.append(value).append('b');
        } else if (value instanceof Short) {
            out.append(value).append('s');
        } else if (value instanceof Long) {
            out.append(value).append('L');
        } else if (value instanceof Float) {
            out.append(value).append('f');
        } else if (value instanceof Double) {
            out.append(value).append('d');
        } else if (value instanceof List) {
            out.append('[');
            boolean first = true;
            for (Object item : castList(value)) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                write(out, item);
            }
            out.append(']');
        } else {
            out.append(value);
        }
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}

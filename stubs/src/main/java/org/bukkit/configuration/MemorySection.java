// Stand-in for the Bukkit API (org.bukkit.configuration.MemorySection): a section kept as an ordered map.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String name;

    protected MemorySection() {
        this(null, "");
    }

    protected MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    /** The section of the same path in the defaults, or null. */
    protected ConfigurationSection defaults() {
        if (parent == null) {
            return null;
        }
        ConfigurationSection parentDefaults = parent.defaults();
        return parentDefaults == null ? null : parentDefaults.getConfigurationSection(name);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return getValues(deep).keySet();
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        ConfigurationSection defaults = defaults();
        // Defaults are merged in every time here; Bukkit adds them only when the root's
        // copyDefaults option is on, which it is not unless set.
        if (defaults != null) {
            result.putAll(defaults.getValues(deep));
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
            if (deep && entry.getValue() instanceof ConfigurationSection) {
                ((ConfigurationSection) entry.getValue()).getValues(true)
                        .forEach((key, value) -> result.put(entry.getKey() + "." + key, value));
            }
        }
        return result;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return getOwn(path) != null;
    }

    @Override
    public String getCurrentPath() {
        if (parent == null) {
            return "";
        }
        String parentPath = parent.getCurrentPath();
        return parentPath.isEmpty() ? name : parentPath + "." + name;
    }

    @Override
    public String getName() {
        return name;
    }

    private Object getOwn(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return map.get(path);
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof MemorySection ? ((MemorySection) child).getOwn(path.substring(dot + 1)) : null;
    }

    @Override
    public Object get(String path) {
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        Object value = getOwn(path);
        if (value != null) {
            return value;
        }
        // A null def falls through to the defaults here; Bukkit's get(path, null) returns null for
        // a path not set in the section itself.
        if (def == null) {
            ConfigurationSection defaults = defaults();
            if (defaults != null) {
                return defaults.get(path);
            }
        }
        return def;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object child = map.get(head);
            if (!(child instanceof MemorySection)) {
                if (value == null) {
                    return;
                }
                child = createSection(head);
            }
            ((MemorySection) child).set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            map.remove(path);
        } else if (value instanceof Map) {
            MemorySection section = (MemorySection) createSection(path);
            ((Map<?, ?>) value).forEach((key, child) -> section.set(String.valueOf(key), child));
        } else {
            map.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            Object child = map.get(path.substring(0, dot));
            MemorySection section = child instanceof MemorySection ? (MemorySection) child
                    : (MemorySection) createSection(path.substring(0, dot));
            return section.createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    @Override
    public int getInt(String path) {
        // Because 0 is passed as def, the defaults are never asked, so a value found only in the
        // defaults gives 0, unlike Bukkit, which uses the default's number; getLong, getDouble and
        // getBoolean work the same way.
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).intValue() : parse(value, def).intValue();
    }

    @Override
    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    @Override
    public long getLong(String path) {
        return getLong(path, 0L);
    }

    @Override
    public long getLong(String path, long def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).longValue() : parse(value, def).longValue();
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    @Override
    public double getDouble(String path, double def) {
        Object value = get(path, def);
        return value instanceof Number ? ((Number) value).doubleValue() : parse(value, def).doubleValue();
    }

    private static Number parse(Object value, Number def) {
        try {
            // Text such as "5" is parsed here; Bukkit returns the default for any value that is
            // not a Number.
            return value == null ? def : Double.valueOf(value.toString());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path, def);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    @Override
    public List<?> getList(String path) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : null;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
                    result.add(item.toString());
                }
            }
        }
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object item : list) {
                if (item instanceof Number) {
                    result.add(((Number) item).intValue());
                } else {
                    try {
                        result.add(Integer.valueOf(String.valueOf(item)));
                    } catch (NumberFormatException ignored) {
                        // not a number: left out, as Bukkit does
                    }
                }
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    /** Plain maps and lists for writing out. */
    protected Map<String, Object> toPlainMap() {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, value) -> result.put(key, value instanceof MemorySection ? ((MemorySection) value).toPlainMap() : value));
        return result;
    }

    /** Keys as in getKeys(false), without defaults. */
    protected Set<String> ownKeys() {
        return new LinkedHashSet<>(map.keySet());
    }
}

package me.dradalia.aac;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Vector;

public class NameRemapper {
    private static Hashtable cache;
    private static Hashtable classNames;
    private static Hashtable digestToName;
    private static String delimiter;
    private final static String[] strings;
    private static MessageDigest digest;
    private static String encoding;
    private static String key;
    private static final boolean debug = false;
    private static Hashtable supertypeCache;

    private static void fillTableTwo(Hashtable table, MessageDigest digest) {
    }

    private static void fillTableThree(Hashtable table, MessageDigest digest) {
    }

    private static void fillTableFour(Hashtable table, MessageDigest digest) {
    }

    private static void fillTableFive(Hashtable table, MessageDigest digest) {
    }

    private static void fillTableSix(Hashtable table, MessageDigest digest) {
    }

    private static void fillTableSeven(Hashtable table, MessageDigest digest) {
    }

    private static void fillTableEight(Hashtable table, MessageDigest digest) {
    }

    private static void fillTableNine(Hashtable table, MessageDigest digest) {
    }

    private static void fillTableTen(Hashtable table, MessageDigest digest) {
    }

    public static String remapDescriptor(String originalName) {
        if (digest == null) return originalName;

        try {
            final int firstL = originalName.lastIndexOf(StringDecoder.decode("")) + 1;

            String coreName = originalName.substring(firstL);
            boolean isObject = false;

            if (firstL > 0 && coreName.length() == 1) {
                return originalName;
            }

            if ((coreName.charAt(0) == 'L') && (coreName.charAt(coreName.length() - 1) == ';')) {
                isObject = true;
                coreName = coreName.substring(1, coreName.length() - 1);
            }

            boolean classFile = coreName.indexOf('.') > -1;

            if (classFile) {
                coreName = coreName.replace('.', '/');
            }

            String cn = findMapping(coreName + delimiter);
            if (cn != null) {
                if (classFile) {
                    cn = cn.replace('/', '.');
                }

                StringBuffer buf = new StringBuffer();

                for (int i = 0; i < firstL; i++) {
                    buf.append('[');
                }
                if (isObject) {
                    buf.append('L');
                }

                buf.append(cn);

                if (isObject) {
                    buf.append(';');
                }

                return buf.toString();
            }
        } catch (Throwable ignored) {
        }
        return originalName;
    }

    public static String remapMethodName(String methodName, Class inClass, Class[] argTypes) {
        if (digest == null || inClass == null) return methodName;
        try {
            String className = inClass.getName().replace('.', '/');

            StringBuffer buf = new StringBuffer();

            buf.append(delimiter).append(methodName).append(delimiter);

            if (argTypes != null && argTypes.length > 0) {
                for (int i = 0; i < argTypes.length; i++) {
                    Class<?> argClass = argTypes[i];

                    String argClassName = classNames.containsKey(argClass) ? (String) classNames.get(argClass) : argClass.getName().replace('.', '/');
                    buf.append(argClassName).append(delimiter);
                }
            }

            String methodTail = buf.toString();

            String remap = findMapping(className + methodTail);

            if (remap != null) return remap;

            remap = findInSupertypes(inClass, methodTail);

            if (remap != null) return remap;

        } catch (Throwable ignored) {
        }
        return methodName;
    }

    public static String remapFieldName(Class inClass, String fieldName) {
        if (digest == null || inClass == null) return fieldName;
        try {
            String className = inClass.getName().replace('.', '/');

            StringBuffer buf = new StringBuffer();

            buf.append(delimiter).append(fieldName);

            String fieldTail = buf.toString();

            String remap = findMapping(className + fieldTail);

            if (remap != null) return remap;

            remap = findInSupertypes(inClass, fieldTail);

            if (remap != null) return remap;

        } catch (Throwable ignored) {
        }
        return fieldName;
    }

    // An empty string in the cache marks a lookup that found no mapping.
    private static String findMapping(String string) {
        String name = (String) cache.get(string);

        if (name == null) {
            digest.reset();
            try {
                digest.update(string.getBytes(encoding));
            } catch (UnsupportedEncodingException ignored) {
            }
            byte[] stringDigest = digest.digest();

            BigInteger stringBig = new BigInteger(stringDigest);
            name = (String) digestToName.get(stringBig);

            if (name != null) {
                name = decodeWithSalt(string, name);
                cache.put(string, name);
            } else {
                cache.put(string, "");
            }
        } else {
            if (name == "") {
                return null;
            }
        }
        return name;
    }

    private static String decodeWithSalt(String string, String name) {
        digest.reset();
        byte[] bytesToMD5 = null;
        try {
            bytesToMD5 = (string + key).getBytes(encoding);
        } catch (UnsupportedEncodingException ignored) {
        }
        digest.update(bytesToMD5);
        byte[] md5d = digest.digest();

        char[] bytes = name.toCharArray();
        StringBuffer out = new StringBuffer(bytes.length);

        for (int i = 0; i < bytes.length; i++) {
            char stringEncodedChar = bytes[i];
            byte xorByte;

            if (i < (md5d.length - 1)) {
                xorByte = md5d[i];
            } else {
                xorByte = md5d[i % md5d.length];
            }

            out.append((char) (stringEncodedChar ^ (char) xorByte));
        }

        return out.toString();
    }

    private static String findInSupertypes(Class inClass, String info) {
        Vector supertypes = getSupertypeNames(inClass);

        int size = supertypes.size();

        for (int i = 0; i < size; i++) {
            String superName = (String) supertypes.elementAt(i);

            String test = findMapping(superName + info);

            if (test != null) return test;
        }

        return null;
    }

    private static String mappedClassName(Class inClass) {
        if (classNames.containsKey(inClass)) {
            return (String) classNames.get(inClass);
        } else {
            return inClass.getName().replace('.', '/');
        }
    }

    private static Vector getSupertypeNames(Class baseClass) {
        String className = baseClass.getName();

        Vector supers = (Vector) supertypeCache.get(className);

        if (supers != null) {
            return supers;
        }

        supers = new Vector();
        collectSupertypes(baseClass, supers, new Hashtable());

        supertypeCache.put(className, supers);

        return supers;
    }

    private static void collectSupertypes(Class target, Vector supers, Hashtable seen) {
        Class<?> parent = target.getSuperclass();

        if (parent != null && !seen.containsKey(parent)) {
            supers.addElement(internalName(parent));
            seen.put(parent, parent);
            collectSupertypes(parent, supers, seen);
        }

        Class[] interfaces = target.getInterfaces();

        for (int i = 0; i < interfaces.length; i++) {
            Class<?> intrface = interfaces[i];

            if (!seen.containsKey(intrface)) {
                supers.addElement(internalName(intrface));
                seen.put(intrface, intrface);
                collectSupertypes(intrface, supers, seen);
            }
        }
    }

    private static String internalName(Class forClass) {
        return forClass.getName().replace('.', '/');
    }

}

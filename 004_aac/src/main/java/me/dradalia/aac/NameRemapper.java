package me.dradalia.aac;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds a static string table. The table's entries are paired, base-36 key to value, into a lookup
 * table. All state is static, so every caller shares one key and one strings array.
 */
public class NameRemapper {

    /**
     * This field is not static final, so unlike strings it can be reassigned at any time. Every
     * caller of this class sees the same value.
     */
    private static String key;
    /**
     * fillTable reads indices up to 493, so this array needs at least 494 entries or an
     * ArrayIndexOutOfBoundsException is thrown partway through filling. Because the field is
     * static final, the language requires it to be assigned exactly once during class
     * initialization. Its entries are hidden data that the sources do not hold, so it stands empty.
     */
    private static final String[] strings = new String[494];
    private static Hashtable cache;
    private static Hashtable classNames;
    private static Hashtable digestToName;
    private static String delimiter;
    private static MessageDigest digest;
    private static String encoding;
    private static final boolean debug = false;
    private static Hashtable supertypeCache;

    // Maps base-36 keys from the string table to their paired entries.
    private static void fillTable(Hashtable lookup, MessageDigest md)
    {
        // Each key is parsed as a base-36 number, so digits run 0-9 then a-z, and letters match in
        // either case: "z" and "Z" both give 35, "10" gives 36, and "zz" gives 35 * 36 + 35 =
        // 1295. BigInteger is used instead of long because base-36 text of 13 or more digits can
        // exceed Long.MAX_VALUE: 36^12 is about 4.7e18, which fits, but 36^13 is about 1.7e20,
        // which does not. A key entry that is empty, or that holds any character outside 0-9, a-z
        // or A-Z apart from one leading sign, throws NumberFormatException. A null key entry
        // throws NullPointerException.
        lookup.put(new BigInteger(strings[336], 36), strings[319]);
        // Keys are compared by numeric value, not by their text. So "00a" and "a" are the same
        // key, and the later put silently replaces the earlier value. Reordering these lines
        // therefore changes the result whenever two key entries parse to the same number.
        lookup.put(new BigInteger(strings[213], 36), strings[388]);
        lookup.put(new BigInteger(strings[103], 36), strings[33]);
        lookup.put(new BigInteger(strings[176], 36), strings[59]);
        // Hashtable rejects null keys and null values. A null value entry at any index used here
        // throws NullPointerException before that pair is stored, even though the key parsed fine.
        // A null lookup fails on the first put in the same way.
        lookup.put(new BigInteger(strings[142], 36), strings[47]);
        lookup.put(new BigInteger(strings[98], 36), strings[445]);
        lookup.put(new BigInteger(strings[64], 36), strings[403]);
        lookup.put(new BigInteger(strings[217], 36), strings[368]);
        lookup.put(new BigInteger(strings[487], 36), strings[82]);
        lookup.put(new BigInteger(strings[16], 36), strings[459]);
        lookup.put(new BigInteger(strings[273], 36), strings[411]);
        lookup.put(new BigInteger(strings[17], 36), strings[256]);
        lookup.put(new BigInteger(strings[427], 36), strings[468]);
        lookup.put(new BigInteger(strings[160], 36), strings[141]);
        lookup.put(new BigInteger(strings[68], 36), strings[110]);
        lookup.put(new BigInteger(strings[147], 36), strings[448]);
        lookup.put(new BigInteger(strings[331], 36), strings[252]);
        lookup.put(new BigInteger(strings[254], 36), strings[133]);
        lookup.put(new BigInteger(strings[107], 36), strings[45]);
        lookup.put(new BigInteger(strings[129], 36), strings[108]);
        lookup.put(new BigInteger(strings[135], 36), strings[317]);
        lookup.put(new BigInteger(strings[486], 36), strings[367]);
        lookup.put(new BigInteger(strings[210], 36), strings[197]);
        lookup.put(new BigInteger(strings[241], 36), strings[321]);
        lookup.put(new BigInteger(strings[200], 36), strings[240]);
        lookup.put(new BigInteger(strings[164], 36), strings[97]);
        lookup.put(new BigInteger(strings[304], 36), strings[249]);
        lookup.put(new BigInteger(strings[400], 36), strings[169]);
        lookup.put(new BigInteger(strings[201], 36), strings[58]);
        lookup.put(new BigInteger(strings[326], 36), strings[278]);
        lookup.put(new BigInteger(strings[432], 36), strings[476]);
        lookup.put(new BigInteger(strings[22], 36), strings[143]);
        lookup.put(new BigInteger(strings[52], 36), strings[440]);
        lookup.put(new BigInteger(strings[322], 36), strings[67]);
        // The raw Hashtable type means keys are always BigInteger and values are always String
        // only because of how this method fills it. The compiler checks neither, so callers
        // reading from lookup must cast.
        lookup.put(new BigInteger(strings[257], 36), strings[262]);
        lookup.put(new BigInteger(strings[214], 36), strings[358]);
        lookup.put(new BigInteger(strings[93], 36), strings[337]);
        lookup.put(new BigInteger(strings[393], 36), strings[381]);
        lookup.put(new BigInteger(strings[81], 36), strings[280]);
        lookup.put(new BigInteger(strings[30], 36), strings[271]);
        lookup.put(new BigInteger(strings[369], 36), strings[392]);
        lookup.put(new BigInteger(strings[457], 36), strings[469]);
        lookup.put(new BigInteger(strings[338], 36), strings[55]);
        lookup.put(new BigInteger(strings[215], 36), strings[471]);
        lookup.put(new BigInteger(strings[341], 36), strings[405]);
        lookup.put(new BigInteger(strings[441], 36), strings[453]);
        lookup.put(new BigInteger(strings[225], 36), strings[409]);
        lookup.put(new BigInteger(strings[270], 36), strings[42]);
        lookup.put(new BigInteger(strings[433], 36), strings[57]);
        lookup.put(new BigInteger(strings[325], 36), strings[332]);
        lookup.put(new BigInteger(strings[434], 36), strings[251]);
        lookup.put(new BigInteger(strings[377], 36), strings[266]);
        lookup.put(new BigInteger(strings[66], 36), strings[238]);
        lookup.put(new BigInteger(strings[491], 36), strings[151]);
        lookup.put(new BigInteger(strings[216], 36), strings[6]);
        lookup.put(new BigInteger(strings[126], 36), strings[202]);
        lookup.put(new BigInteger(strings[263], 36), strings[417]);
        lookup.put(new BigInteger(strings[207], 36), strings[284]);
        lookup.put(new BigInteger(strings[170], 36), strings[40]);
        lookup.put(new BigInteger(strings[31], 36), strings[180]);
        lookup.put(new BigInteger(strings[437], 36), strings[250]);
        lookup.put(new BigInteger(strings[179], 36), strings[419]);
        lookup.put(new BigInteger(strings[375], 36), strings[294]);
        lookup.put(new BigInteger(strings[247], 36), strings[65]);
        lookup.put(new BigInteger(strings[450], 36), strings[223]);
        lookup.put(new BigInteger(strings[218], 36), strings[0]);
        lookup.put(new BigInteger(strings[477], 36), strings[48]);
        lookup.put(new BigInteger(strings[339], 36), strings[122]);
        lookup.put(new BigInteger(strings[460], 36), strings[382]);
        lookup.put(new BigInteger(strings[36], 36), strings[131]);
        lookup.put(new BigInteger(strings[211], 36), strings[465]);
        lookup.put(new BigInteger(strings[232], 36), strings[428]);
        lookup.put(new BigInteger(strings[19], 36), strings[461]);
        lookup.put(new BigInteger(strings[195], 36), strings[158]);
        lookup.put(new BigInteger(strings[233], 36), strings[387]);
        lookup.put(new BigInteger(strings[23], 36), strings[277]);
        lookup.put(new BigInteger(strings[219], 36), strings[349]);
        lookup.put(new BigInteger(strings[307], 36), strings[152]);
        lookup.put(new BigInteger(strings[344], 36), strings[407]);
        lookup.put(new BigInteger(strings[385], 36), strings[60]);
        lookup.put(new BigInteger(strings[364], 36), strings[265]);
        lookup.put(new BigInteger(strings[281], 36), strings[85]);
        lookup.put(new BigInteger(strings[208], 36), strings[306]);
        lookup.put(new BigInteger(strings[137], 36), strings[315]);
        // Hashtable methods are synchronized, so each single put is atomic. The method as a whole
        // is not atomic, though. Another thread reading lookup during the fill can see a partly
        // filled table.
        lookup.put(new BigInteger(strings[301], 36), strings[373]);
        lookup.put(new BigInteger(strings[18], 36), strings[115]);
        lookup.put(new BigInteger(strings[183], 36), strings[303]);
        lookup.put(new BigInteger(strings[380], 36), strings[455]);
        lookup.put(new BigInteger(strings[74], 36), strings[99]);
        lookup.put(new BigInteger(strings[113], 36), strings[384]);
        lookup.put(new BigInteger(strings[316], 36), strings[120]);
        lookup.put(new BigInteger(strings[490], 36), strings[467]);
        lookup.put(new BigInteger(strings[138], 36), strings[130]);
        lookup.put(new BigInteger(strings[458], 36), strings[346]);
        lookup.put(new BigInteger(strings[229], 36), strings[246]);
        lookup.put(new BigInteger(strings[172], 36), strings[371]);
        lookup.put(new BigInteger(strings[78], 36), strings[235]);
        lookup.put(new BigInteger(strings[150], 36), strings[127]);
        lookup.put(new BigInteger(strings[386], 36), strings[327]);
        lookup.put(new BigInteger(strings[79], 36), strings[374]);
        lookup.put(new BigInteger(strings[95], 36), strings[290]);
        lookup.put(new BigInteger(strings[90], 36), strings[203]);
        lookup.put(new BigInteger(strings[37], 36), strings[77]);
        lookup.put(new BigInteger(strings[15], 36), strings[314]);
        lookup.put(new BigInteger(strings[463], 36), strings[324]);
        lookup.put(new BigInteger(strings[35], 36), strings[308]);
        lookup.put(new BigInteger(strings[410], 36), strings[34]);
        lookup.put(new BigInteger(strings[132], 36), strings[464]);
        lookup.put(new BigInteger(strings[7], 36), strings[53]);
        lookup.put(new BigInteger(strings[488], 36), strings[362]);
        lookup.put(new BigInteger(strings[188], 36), strings[96]);
        lookup.put(new BigInteger(strings[220], 36), strings[159]);
        lookup.put(new BigInteger(strings[413], 36), strings[429]);
        lookup.put(new BigInteger(strings[296], 36), strings[309]);
        lookup.put(new BigInteger(strings[474], 36), strings[236]);
        lookup.put(new BigInteger(strings[243], 36), strings[305]);
        lookup.put(new BigInteger(strings[372], 36), strings[148]);
        lookup.put(new BigInteger(strings[360], 36), strings[279]);
        lookup.put(new BigInteger(strings[119], 36), strings[394]);
        lookup.put(new BigInteger(strings[121], 36), strings[357]);
        lookup.put(new BigInteger(strings[118], 36), strings[80]);
        lookup.put(new BigInteger(strings[189], 36), strings[484]);
        lookup.put(new BigInteger(strings[391], 36), strings[161]);
        lookup.put(new BigInteger(strings[149], 36), strings[134]);
        lookup.put(new BigInteger(strings[221], 36), strings[75]);
        lookup.put(new BigInteger(strings[12], 36), strings[423]);
        lookup.put(new BigInteger(strings[282], 36), strings[136]);
        lookup.put(new BigInteger(strings[485], 36), strings[245]);
        lookup.put(new BigInteger(strings[334], 36), strings[379]);
        lookup.put(new BigInteger(strings[20], 36), strings[49]);
        lookup.put(new BigInteger(strings[124], 36), strings[205]);
        lookup.put(new BigInteger(strings[482], 36), strings[328]);
        lookup.put(new BigInteger(strings[363], 36), strings[483]);
        lookup.put(new BigInteger(strings[255], 36), strings[206]);
        lookup.put(new BigInteger(strings[43], 36), strings[9]);
        lookup.put(new BigInteger(strings[167], 36), strings[333]);
        lookup.put(new BigInteger(strings[442], 36), strings[102]);
        lookup.put(new BigInteger(strings[62], 36), strings[289]);
        lookup.put(new BigInteger(strings[187], 36), strings[449]);
        lookup.put(new BigInteger(strings[320], 36), strings[274]);
        lookup.put(new BigInteger(strings[101], 36), strings[404]);
        lookup.put(new BigInteger(strings[347], 36), strings[389]);
        lookup.put(new BigInteger(strings[426], 36), strings[173]);
        lookup.put(new BigInteger(strings[39], 36), strings[438]);
        // Pairs are taken from fixed positions in strings, not from adjacent entries. Inserting or
        // removing an element anywhere in the array shifts the positions, and every pair below
        // that point then reads the wrong key or value.
        lookup.put(new BigInteger(strings[473], 36), strings[269]);
        lookup.put(new BigInteger(strings[92], 36), strings[239]);
        lookup.put(new BigInteger(strings[154], 36), strings[479]);
        lookup.put(new BigInteger(strings[414], 36), strings[25]);
        lookup.put(new BigInteger(strings[345], 36), strings[351]);
        lookup.put(new BigInteger(strings[56], 36), strings[116]);
        lookup.put(new BigInteger(strings[406], 36), strings[297]);
        lookup.put(new BigInteger(strings[376], 36), strings[329]);
        lookup.put(new BigInteger(strings[123], 36), strings[430]);
        lookup.put(new BigInteger(strings[348], 36), strings[224]);
        lookup.put(new BigInteger(strings[24], 36), strings[462]);
        lookup.put(new BigInteger(strings[83], 36), strings[50]);
        lookup.put(new BigInteger(strings[353], 36), strings[415]);
        lookup.put(new BigInteger(strings[196], 36), strings[425]);
        lookup.put(new BigInteger(strings[311], 36), strings[72]);
        lookup.put(new BigInteger(strings[310], 36), strings[395]);
        lookup.put(new BigInteger(strings[420], 36), strings[302]);
        lookup.put(new BigInteger(strings[38], 36), strings[421]);
        lookup.put(new BigInteger(strings[76], 36), strings[190]);
        lookup.put(new BigInteger(strings[168], 36), strings[370]);
        lookup.put(new BigInteger(strings[46], 36), strings[14]);
        lookup.put(new BigInteger(strings[5], 36), strings[352]);
        lookup.put(new BigInteger(strings[28], 36), strings[466]);
        lookup.put(new BigInteger(strings[194], 36), strings[32]);
        lookup.put(new BigInteger(strings[70], 36), strings[185]);
        lookup.put(new BigInteger(strings[61], 36), strings[431]);
        lookup.put(new BigInteger(strings[342], 36), strings[144]);
        lookup.put(new BigInteger(strings[125], 36), strings[492]);
        lookup.put(new BigInteger(strings[359], 36), strings[165]);
        lookup.put(new BigInteger(strings[272], 36), strings[178]);
        lookup.put(new BigInteger(strings[100], 36), strings[155]);
        lookup.put(new BigInteger(strings[439], 36), strings[105]);
        lookup.put(new BigInteger(strings[51], 36), strings[456]);
        lookup.put(new BigInteger(strings[275], 36), strings[298]);
        lookup.put(new BigInteger(strings[330], 36), strings[446]);
        lookup.put(new BigInteger(strings[287], 36), strings[383]);
        lookup.put(new BigInteger(strings[276], 36), strings[323]);
        lookup.put(new BigInteger(strings[258], 36), strings[299]);
        lookup.put(new BigInteger(strings[259], 36), strings[86]);
        lookup.put(new BigInteger(strings[350], 36), strings[493]);
        lookup.put(new BigInteger(strings[44], 36), strings[234]);
        lookup.put(new BigInteger(strings[8], 36), strings[104]);
        lookup.put(new BigInteger(strings[94], 36), strings[451]);
        lookup.put(new BigInteger(strings[193], 36), strings[253]);
        lookup.put(new BigInteger(strings[264], 36), strings[416]);
        lookup.put(new BigInteger(strings[452], 36), strings[139]);
        lookup.put(new BigInteger(strings[71], 36), strings[478]);
        lookup.put(new BigInteger(strings[418], 36), strings[260]);
        lookup.put(new BigInteger(strings[292], 36), strings[237]);
        lookup.put(new BigInteger(strings[288], 36), strings[343]);
        lookup.put(new BigInteger(strings[87], 36), strings[73]);
        lookup.put(new BigInteger(strings[156], 36), strings[69]);
        lookup.put(new BigInteger(strings[177], 36), strings[447]);
        lookup.put(new BigInteger(strings[444], 36), strings[140]);
        lookup.put(new BigInteger(strings[182], 36), strings[145]);
        lookup.put(new BigInteger(strings[489], 36), strings[88]);
        lookup.put(new BigInteger(strings[117], 36), strings[365]);
        lookup.put(new BigInteger(strings[209], 36), strings[355]);
        lookup.put(new BigInteger(strings[181], 36), strings[261]);
        lookup.put(new BigInteger(strings[401], 36), strings[354]);
        lookup.put(new BigInteger(strings[402], 36), strings[226]);
        lookup.put(new BigInteger(strings[480], 36), strings[397]);
        lookup.put(new BigInteger(strings[230], 36), strings[435]);
        lookup.put(new BigInteger(strings[422], 36), strings[399]);
        lookup.put(new BigInteger(strings[114], 36), strings[162]);
        lookup.put(new BigInteger(strings[293], 36), strings[41]);
        lookup.put(new BigInteger(strings[470], 36), strings[228]);
        lookup.put(new BigInteger(strings[412], 36), strings[231]);
        lookup.put(new BigInteger(strings[29], 36), strings[222]);
        lookup.put(new BigInteger(strings[390], 36), strings[27]);
        lookup.put(new BigInteger(strings[109], 36), strings[300]);
        lookup.put(new BigInteger(strings[191], 36), strings[171]);
        lookup.put(new BigInteger(strings[199], 36), strings[242]);
        lookup.put(new BigInteger(strings[335], 36), strings[3]);
        lookup.put(new BigInteger(strings[340], 36), strings[192]);
        lookup.put(new BigInteger(strings[166], 36), strings[174]);
        lookup.put(new BigInteger(strings[248], 36), strings[26]);
        lookup.put(new BigInteger(strings[1], 36), strings[313]);
        lookup.put(new BigInteger(strings[128], 36), strings[481]);
        lookup.put(new BigInteger(strings[475], 36), strings[318]);
        lookup.put(new BigInteger(strings[454], 36), strings[63]);
        lookup.put(new BigInteger(strings[111], 36), strings[436]);
        lookup.put(new BigInteger(strings[112], 36), strings[283]);
        lookup.put(new BigInteger(strings[408], 36), strings[84]);
        lookup.put(new BigInteger(strings[2], 36), strings[186]);
        lookup.put(new BigInteger(strings[396], 36), strings[291]);
        lookup.put(new BigInteger(strings[204], 36), strings[472]);
        lookup.put(new BigInteger(strings[163], 36), strings[4]);
        lookup.put(new BigInteger(strings[356], 36), strings[361]);
        lookup.put(new BigInteger(strings[398], 36), strings[378]);
        lookup.put(new BigInteger(strings[11], 36), strings[212]);
        lookup.put(new BigInteger(strings[285], 36), strings[268]);
        lookup.put(new BigInteger(strings[10], 36), strings[227]);
        lookup.put(new BigInteger(strings[13], 36), strings[443]);
        lookup.put(new BigInteger(strings[267], 36), strings[157]);
        lookup.put(new BigInteger(strings[366], 36), strings[286]);
        lookup.put(new BigInteger(strings[91], 36), strings[175]);
        lookup.put(new BigInteger(strings[244], 36), strings[54]);
        lookup.put(new BigInteger(strings[153], 36), strings[184]);
        lookup.put(new BigInteger(strings[312], 36), strings[295]);
        lookup.put(new BigInteger(strings[424], 36), strings[146]);
        lookup.put(new BigInteger(strings[198], 36), strings[106]);
        // Nothing catches exceptions here. A bad entry at any step leaves lookup holding only the
        // pairs put before it, and the caller gets the exception. Calling this twice on the same
        // table re-puts the same pairs and leaves the contents unchanged.
        lookup.put(new BigInteger(strings[89], 36), strings[21]);
    }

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

    public static String remapMethod(String methodName, Class inClass, Class[] argTypes) {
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

    public static String remapField(Class inClass, String fieldName) {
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

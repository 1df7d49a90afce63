/*
 * Links method calls at run time: bootstrap turns a key carried in the name argument and an
 * encoded char payload into a class name, member name and descriptor, finds that static or virtual
 * method through the supplied lookup, and wraps it in a ConstantCallSite. Each private helper owns
 * one slot of CallSiteCell.cells. On first use it builds its call site by passing the bootstrap
 * handle to CallSiteCell.site, then stores that site, or the LinkageError raised while building
 * it, in its slot. Later calls reuse the stored cell. Slot 1 holds the bootstrap handle itself,
 * which bootstrapHandle creates lazily the first time any helper needs it.
 */
package me.dradalia.aac.command;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import me.dradalia.aac.AAC;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;

public class CallSiteBridge implements CommandExecutor, Listener {

    private final AAC plugin;

    // Decrypts the packed owner, member name and descriptor with the key and binds a constant call site to that member.
    private static Object bootstrap(Object callerInfo, Object name, Object type,
                                    Object encoded)
    {
        // x, y, t and v are the four running keystream words; they are never reset between 8-char
        // blocks, so each block's key depends on every round before it.
        int x = 0, y = 0, t = 0, v = 0;
        final int n = 4;
        int[] u = new int[4];
        char[] s;
        MethodHandle mh;
        try {
            try {
                // A char[] argument is used directly, so the payload array below is XORed in
                // place; a String makes the cast throw ClassCastException and falls back to a
                // fresh copy.
                s = (char[]) name;
            } catch (Exception e) {
                s = ((String) name).toCharArray();
            }
            // Packs the first eight chars of the name into four ints, odd char high and even char
            // low, e.g. chars 0x61 and 0x62 give u[0] = 0x00620061; a name shorter than eight
            // chars ends in BootstrapMethodError.
            for (int j = 0; j < 4; j++) {
                u[j] = (s[2 * j + 1] << 16) | s[2 * j + 0];
            }
            try {
                s = (char[]) encoded;
            } catch (Exception e) {
                s = ((String) encoded).toCharArray();
            }
            for (int ii = 0; ii < s.length; ii++) {
                // At the start of every 8-char block, 48 mixing rounds advance all four words,
                // cycling through u by j % 4 and adding the round index.
                if (ii % 8 == 0) {
                    for (int j = 0; j < 48; j++) {
                        y += x + ((x << 6) ^ (x >> 8)) + (u[j % n] + j);
                        x += y + ((y << 6) ^ (y >> 8)) + (u[j % n] + j);
                        v += t + ((t << 6) ^ (t >> 8)) + (u[j % n] + j);
                        t += v + ((v << 6) ^ (v >> 8)) + (u[j % n] + j);
                    }
                }
                // The compound XOR narrows to the low 16 bits of the chosen word; positions 0 and
                // 4 share x >> 16, 1 and 5 share y, 2 and 6 share t >> 16, 3 and 7 share v.
                switch (ii % 8) {
                    case 0:
                        s[ii] ^= x >> 16;
                        break;
                    case 1:
                        s[ii] ^= y;
                        break;
                    case 2:
                        s[ii] ^= t >> 16;
                        break;
                    case 3:
                        s[ii] ^= v;
                        break;
                    case 4:
                        s[ii] ^= x >> 16;
                        break;
                    case 5:
                        s[ii] ^= y;
                        break;
                    case 6:
                        s[ii] ^= t >> 16;
                        break;
                    case 7:
                        s[ii] ^= v;
                        break;
                    default:
                }
            }
            // Decoded layout: s[0] is the kind flag, s[1] the class-name length with the name
            // starting at index 2; Class.forName resolves it through this class's loader.
            Class bridge = (Class<?>) Class.forName(new String(s, 2, s[1]));
            switch (s[0]) {
                case '\u00b8':
                    // Member name length sits right after the class name at s[s[1]+2] and the name
                    // follows it; the descriptor is the rest, e.g. s[1]=5 and s[7]=3 put the
                    // member name at 8..10 and the descriptor from 11 to the end.
                    mh = ((MethodHandles.Lookup) callerInfo).findStatic(bridge,
                            (new String(s, s[1] + 3, s[s[1] + 2])),
                            MethodType.fromMethodDescriptorString(new String(s, s[1] + s[s[1] + 2] + 3,
                                    s.length - (s[1] + s[s[1] + 2] + 3)),
                                    CallSiteBridge.class.getClassLoader()));
                    break;
                default:
                    mh = ((MethodHandles.Lookup) callerInfo).findVirtual(
                            bridge,
                            (new String(s, s[1] + 3, s[s[1] + 2])),
                            MethodType.fromMethodDescriptorString(
                                    new String(s, s[1] + s[s[1] + 2] + 3,
                                            s.length - (s[1] + s[s[1] + 2] + 3)),
                                    CallSiteBridge.class.getClassLoader())
                            );
                    break;
            }
            // Adapts the found handle to the call site's type; a mismatch that asType cannot
            // bridge throws and is turned into BootstrapMethodError like every other failure here.
            mh = mh.asType((MethodType) type);
        } catch (Exception e) {
            // The original exception is dropped, so the error carries no cause.
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(mh);
    }

    /**
     * Static accessor so code outside an instance method can read the plugin field of a given
     * bridge.
     */
    static AAC getPlugin(CallSiteBridge bridge) { return bridge.plugin; }

    private static boolean testPair0(Object left, Object right) {
        // Slot 0 caches this helper's call site, so bootstrapping happens only while the slot is
        // empty.
        CallSiteCell cell = CallSiteCell.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", pairToBooleanType(), ""), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target's type to be exactly (Object, Object)boolean, which the
            // Object parameters, the boolean cast and the type passed to site provide.
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            // Any throwable from the target is handed to CallSiteCell.pass, and whatever it
            // returns is thrown.
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Returns the handle to this class's static four-Object bootstrap method, caching it in slot
     * 1; a reflective lookup failure is converted by CallSiteCell.failure before being stored.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(CallSiteBridge.class,
                        "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cell = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Must match bootstrap's declared signature exactly (four Object parameters, Object result),
     * or findStatic cannot locate it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { Object.class, Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Call-site type shared by the four testPair helpers.
     */
    private static MethodType pairToBooleanType() {
        Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    private static boolean testPair1(Object left, Object right) {
        // Slot 2 rather than 1, because slot 1 is taken by the bootstrap handle.
        CallSiteCell cell = CallSiteCell.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", pairToBooleanType(), ""), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static boolean testPair2(Object left, Object right) {
        // Slot 3; same lazy build-and-cache pattern as testPair0.
        CallSiteCell cell = CallSiteCell.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", pairToBooleanType(), ""), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String describe0(Object value) {
        // Slot 4; the call site takes one Object and its target must return String for invokeExact
        // to match.
        CallSiteCell cell = CallSiteCell.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", singleToStringType(), ""), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Call-site type shared by describe0 and describe1.
     */
    private static MethodType singleToStringType() {
        Class<?>[] parameters = { Object.class };
        return MethodType.methodType(String.class, parameters);
    }

    private static StringBuilder concat0(Object left, Object right) {
        // Slot 5; the target must return StringBuilder for the invokeExact below to match.
        CallSiteCell cell = CallSiteCell.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(5, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Call-site type shared by the concat helpers.
     */
    private static MethodType pairToBuilderType() {
        Class<?>[] parameters = { Object.class, Object.class };
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder concat1(Object left, Object right) {
        // Slot 6; separate slot, so its call site is linked independently of concat0.
        CallSiteCell cell = CallSiteCell.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static boolean testPair3(Object left, Object right) {
        // Slot 7; built from the same boolean pair type as the other testPair helpers.
        CallSiteCell cell = CallSiteCell.cells.get(7);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", pairToBooleanType(), ""), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String describe1(Object value) {
        // Slot 8; same single-Object to String type as describe0.
        CallSiteCell cell = CallSiteCell.cells.get(8);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", singleToStringType(), ""), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder concat2(Object left, Object right) {
        // Slot 9; same pair-to-StringBuilder pattern.
        CallSiteCell cell = CallSiteCell.cells.get(9);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(9, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder concat3(Object left, Object right) {
        // Slot 10; same pair-to-StringBuilder pattern.
        CallSiteCell cell = CallSiteCell.cells.get(10);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(10, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder concat4(Object left, Object right) {
        // Slot 11, the highest slot any helper here uses.
        CallSiteCell cell = CallSiteCell.cells.get(11);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(11, CallSiteCell.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", pairToBuilderType(), ""), null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

}

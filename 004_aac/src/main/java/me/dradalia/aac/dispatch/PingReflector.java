/*
 * Reads an integer from a server-side player handle by reflection: a no-argument method on the
 * player's class is found and invoked, and an int field on the returned object's class is then
 * read. The method and field names come from decoded messages passed through NameRemapper. Each
 * reflective step goes through a private helper backed by a lazily linked CallSite, kept in a
 * shared atomic slot array and produced by decodeCallSite, which decrypts a packed owner, name and
 * descriptor and links a MethodHandle. The method must be resolved and invoked before the field
 * can be looked up, because the field's owner is the runtime class of the invocation's result.
 */
package me.dradalia.aac.dispatch;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReferenceArray;

import me.dradalia.aac.NameRemapper;

import org.bukkit.entity.Player;

/**
 * Reads a player's ping through reflection on the server-side player handle.
 */
public class PingReflector {

    /**
     * Stays null until the first successful lookup, then is reused for every player, so all
     * handles are expected to share the first handle's class.
     */
    private static Field pingField;

    /**
     * Found on the first player's runtime class and then reused for every later player.
     */
    private static Method pingMethod;

    /**
     * Returns 1 whenever any step throws, including a failed lookup; otherwise the raw value, with
     * negatives clamped to 0 unless skipLookup is set.
     */
    public static int getPing(Player player) {
        // when set, the cached reflection objects are used without lookup or invocation
        boolean skipLookup = RuntimeFlags.skipLookup;
        try {
            Object entityPlayer;
            if (skipLookup) {
                entityPlayer = pingMethod;
            } else {
                // The empty parameter array means only a no-argument method matches.
                if (pingMethod == null) {
                    Class playerClass = player.getClass();
                    Class[] parameterTypes = new Class[0];
                    pingMethod = findMethod(playerClass, NameRemapper.remapMethod(Messages.decode(""), playerClass, parameterTypes), parameterTypes);
                    // Access is opened before the invocation so that a non-public method can still
                    // be called.
                    setAccessible(pingMethod, true);
                }
                entityPlayer = invokeMethod(pingMethod, player, new Object[0]);
            }
            // Must follow the invocation above, since the field is searched on the runtime class
            // of its result.
            if (!skipLookup && pingField == null) {
                Class handleClass = entityPlayer.getClass();
                pingField = findField(handleClass, NameRemapper.remapField(handleClass, Messages.decode("")));
                setAccessibleAgain(pingField, true);
            }
            int ping = readInt(pingField, entityPlayer);
            // Example: a raw value of -3 returns 0 and 87 returns 87; with skipLookup set, -3 is
            // returned unchanged.
            return skipLookup ? ping : ((ping > 0) ? ping : 0);
        } catch (Exception ignored) {
        }
        // Reached only through the catch block above.
        return 1;
    }

    /**
     * Bootstrap for the call sites below: decrypts the packed owner class, member name and
     * descriptor, then links the target method.
     */
    private static Object decodeCallSite(final Object lookup, final Object keySource, final Object type, final Object data) {
        MethodHandle handle;
        try {
            char[] keyChars;
            try {
                keyChars = (char[]) keySource;
            } catch (ClassCastException notChars) {
                keyChars = ((String) keySource).toCharArray();
            }
            // The first eight key characters are packed in pairs, the odd one in the high half;
            // for example chars 0x0041 and 0x0002 give key[0] = 0x00020041. A key shorter than
            // eight chars throws here and ends as a BootstrapMethodError.
            int[] key = new int[4];
            key[0] = ((keyChars[1] << 16) | keyChars[0]);
            key[1] = ((keyChars[3] << 16) | keyChars[2]);
            key[2] = ((keyChars[5] << 16) | keyChars[4]);
            key[3] = ((keyChars[7] << 16) | keyChars[6]);
            char[] charArray;
            try {
                // A char[] argument is decrypted in place, while a String is first copied by
                // toCharArray.
                charArray = (char[]) data;
            } catch (ClassCastException notChars) {
                charArray = ((String) data).toCharArray();
            }
            // These four state words are never reset, so each block's keystream depends on every
            // earlier round.
            int h0 = 0;
            int h1 = 0;
            int h2 = 0;
            int h3 = 0;
            for (int length = charArray.length, i2 = 0; i2 < length; ++i2) {
                // At the start of each block of eight characters the state is stirred by 48 more
                // rounds, cycling through the four key words.
                if (i2 % 8 == 0) {
                    for (int j = 0; j <= 47; ++j) {
                        h1 += (h0 + ((h0 << 6) ^ (h0 >> 8)) + (key[j % 4] + j));
                        h0 += (h1 + ((h1 << 6) ^ (h1 >> 8)) + (key[j % 4] + j));
                        h3 += (h2 + ((h2 << 6) ^ (h2 >> 8)) + (key[j % 4] + j));
                        h2 += (h3 + ((h3 << 6) ^ (h3 >> 8)) + (key[j % 4] + j));
                    }
                }
                // Positions 0 and 4 take bits 16 to 31 of h0, positions 2 and 6 those of h2, and
                // positions 1, 3, 5 and 7 the low 16 bits of h1 or h3, since the char cast keeps
                // only the low half.
                switch (i2 % 8) {
                    case 0: {
                        charArray[i2] = (char) (charArray[i2] ^ (h0 >> 16));
                        break;
                    }
                    case 1: {
                        charArray[i2] = (char) (charArray[i2] ^ h1);
                        break;
                    }
                    case 2: {
                        charArray[i2] = (char) (charArray[i2] ^ (h2 >> 16));
                        break;
                    }
                    case 3: {
                        charArray[i2] = (char) (charArray[i2] ^ h3);
                        break;
                    }
                    case 4: {
                        charArray[i2] = (char) (charArray[i2] ^ (h0 >> 16));
                        break;
                    }
                    case 5: {
                        charArray[i2] = (char) (charArray[i2] ^ h1);
                        break;
                    }
                    case 6: {
                        charArray[i2] = (char) (charArray[i2] ^ (h2 >> 16));
                        break;
                    }
                    case 7: {
                        charArray[i2] = (char) (charArray[i2] ^ h3);
                        break;
                    }
                    default:
                        break;
                }
            }
            // Decrypted layout: char 0 selects the lookup kind, char 1 holds the owner-name length
            // L, and the owner name fills positions 2 to L+1.
            final Class<?> forName = Class.forName(new String(charArray, 2, charArray[1]));
            // At L+2 sits the member-name length N, the name starts at L+3 and the descriptor
            // fills the rest; for example L=5, N=3 gives owner 2 to 6, name 8 to 10 and descriptor
            // from 11. A static lookup is used when char 0 matches, a virtual one otherwise.
            final MethodHandle methodHandle = (charArray[0] == '\u00b8') ? ((MethodHandles.Lookup) lookup).findStatic(forName, new String(charArray, charArray[1] + 3, charArray[charArray[1] + 2]), MethodType.fromMethodDescriptorString(new String(charArray, charArray[1] + charArray[charArray[1] + 2] + 3, charArray.length - (charArray[1] + charArray[charArray[1] + 2] + 3)), PingReflector.class.getClassLoader())) : ((MethodHandles.Lookup) lookup).findVirtual(forName, new String(charArray, charArray[1] + 3, charArray[charArray[1] + 2]), MethodType.fromMethodDescriptorString(new String(charArray, charArray[1] + charArray[charArray[1] + 2] + 3, charArray.length - (charArray[1] + charArray[charArray[1] + 2] + 3)), PingReflector.class.getClassLoader()));
            // Adapting to the requested type lets each helper's invokeExact match its own declared
            // signature.
            handle = methodHandle.asType((MethodType) type);
        } catch (Exception ex) {
            // Every failure, including casts and index errors, surfaces here with no cause
            // attached.
            throw new BootstrapMethodError();
        }
        return new ConstantCallSite(handle);
    }

    /**
     * Uses slot 0; a LinkageError raised while linking is stored, so each later call rethrows the
     * same error instead of linking again.
     */
    private static Method findMethod(final Object owner, final Object name, final Class[] parameterTypes) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", findMethodType(), ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the static argument and return types to match the linked type
            // exactly, hence the cast on the result.
            return (Method) ((CallSite) cache.get()).getTarget().invokeExact(owner, name, parameterTypes);
        } catch (Throwable t) {
            // The original throwable is rethrown unchanged, checked or not.
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 1 holds the handle to the bootstrap method itself, which is shared by every other slot.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache;
        if ((cache = CallSiteCache.cells.get(1)) == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(PingReflector.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // A reflective lookup failure is turned into the matching LinkageError so that it
                // can be stored like the others.
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(ex));
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Matches decodeCallSite: four Object parameters and an Object result.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class, Object.class, Object.class});
    }

    private static MethodType findMethodType() {
        return MethodType.methodType(Method.class, new Class<?>[]{Object.class, Object.class, Class[].class});
    }

    /**
     * Uses slot 2, linked on first use like the other helpers.
     */
    private static void setAccessible(final Object o, final boolean b) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", setAccessibleType(), ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            ((CallSite) cache.get()).getTarget().invokeExact(o, b);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodType setAccessibleType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{Object.class, Boolean.TYPE});
    }

    /**
     * Uses slot 3; the argument array is passed through as the invocation's arguments.
     */
    private static Object invokeMethod(final Object method, final Object target, final Object[] array) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", invokeMethodType(), ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (Object) ((CallSite) cache.get()).getTarget().invokeExact(method, target, array);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodType invokeMethodType() {
        return MethodType.methodType(Object.class, new Class<?>[]{Object.class, Object.class, Object[].class});
    }

    /**
     * Uses slot 4 with a two-argument signature returning Field.
     */
    private static Field findField(final Object owner, final Object name) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", findFieldType(), ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (Field) ((CallSite) cache.get()).getTarget().invokeExact(owner, name);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodType findFieldType() {
        return MethodType.methodType(Field.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Has the same signature as setAccessible but its own slot 5, so it is linked and cached
     * independently.
     */
    private static void setAccessibleAgain(final Object o, final boolean b) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", setAccessibleType(), ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            ((CallSite) cache.get()).getTarget().invokeExact(o, b);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Uses slot 6; the int return type keeps the value unboxed through invokeExact.
     */
    private static int readInt(final Object field, final Object o) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", readIntType(), ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (int) ((CallSite) cache.get()).getTarget().invokeExact(field, o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodType readIntType() {
        return MethodType.methodType(Integer.TYPE, new Class<?>[]{Object.class, Object.class});
    }

    private static final class CallSiteCache {

        /**
         * Seven slots, indexes 0 to 6, one per helper or bootstrap handle; an empty slot means not
         * yet linked.
         */
        static final AtomicReferenceArray<CallSiteCache> cells;

        static {
            cells = new AtomicReferenceArray<CallSiteCache>(7);
        }

        final Object value;
        final LinkageError error;

        CallSiteCache(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only the first entry; a thread that loses the race returns the
         * winner's entry, so all callers share one result per slot.
         */
        static CallSiteCache keep(final int i, final Object value, final LinkageError error) {
            CallSiteCache.cells.compareAndSet(i, null, new CallSiteCache(value, error));
            return CallSiteCache.cells.get(i);
        }

        /**
         * A stored linkage failure is rethrown on every access, never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrapMethod, final Object... args) {
            try {
                final Object callSite = bootstrapMethod.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType passed to the bootstrap, so a call site of any other
                // type is rejected.
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrapMethod, final Object... args) {
            try {
                // Requires at least two parameters with a Lookup first.
                if (bootstrapMethod.type().parameterCount() < 2 || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through an identity handle of the class in args[2] converts
                // it to that type.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrapMethod.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(final ReflectiveOperationException ex) {
            // A LinkageError cause is returned directly rather than being wrapped.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // IncompatibleClassChangeError is the default, replaced by a narrower error for
            // access, missing method or missing field failures.
            LinkageError x = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                x = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                x = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                x = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the exception's own cause when present, otherwise the exception itself.
            x.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return x;
        }

        /**
         * The unchecked cast to T lets any throwable, checked or not, escape without being
         * declared; the declared return type only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}

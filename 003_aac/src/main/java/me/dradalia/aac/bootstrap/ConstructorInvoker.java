/*
 * Wraps a reflective constructor in an Invoker whose work runs through lazily linked call sites.
 * Each private helper (newInstance, describe, appendTo, appendText) reads its own slot in a shared
 * five-cell cache. On first use it links a call site through the bootstrap method, then invokes
 * that call site's target with an exact type. The bootstrap method rebuilds a class, a method name
 * and a method type from a scrambled descriptor and returns a constant call site. A linking
 * failure is stored in its slot, so later calls through that slot rethrow the same error.
 */
package me.dradalia.aac.bootstrap;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicReferenceArray;

final class ConstructorInvoker implements Invoker {

    /**
     * Raw Constructor type; kept for the invoker's lifetime and passed as the receiver to
     * newInstance.
     */
    final Constructor constructor;

    ConstructorInvoker(Constructor constructor) {
        this.constructor = constructor;
    }

    @Override
    public Object invoke(Object... args) {
        try {
            // The args array is passed on as a single Object[] and is not spread here.
            return newInstance(constructor, args);
        } catch (Exception exception) {
            // The message comes from appending a text and then the constructor to a fresh
            // StringBuilder and passing the builder through describe; the caught exception becomes
            // the cause.
            throw new RuntimeException(describe(appendTo(appendText(new StringBuilder(), StringDecoder.decode("")), constructor)), exception);
        }
    }

    /**
     * Descrambles the call site descriptor in {@code info} with a key taken from {@code name}
     * and resolves the target as a static (opcode 0xb8) or virtual method.
     */
    private static Object bootstrap(Object lookup, Object name, Object type, Object info) {
        try {
            // Four int accumulators start at zero on every call; their additions wrap on overflow,
            // as Java int arithmetic does.
            int i0 = 0, i1 = 0, i2 = 0, i3 = 0;
            char[] nc;
            // name may be a char[] or a String; for a String the failed cast throws
            // ClassCastException, which falls through to toCharArray.
            try {
                nc = (char[]) name;
            } catch (Exception exception) {
                nc = ((String) name).toCharArray();
            }
            // Packs the first eight chars pairwise into four ints, with the odd-index char in the
            // high 16 bits: chars 0x0001, 0x0002 give 0x00020001. A name shorter than eight chars
            // throws, and the outer catch turns that into BootstrapMethodError.
            int[] key = {
                    nc[1] << 16 | nc[0],
                    nc[3] << 16 | nc[2],
                    nc[5] << 16 | nc[4],
                    nc[7] << 16 | nc[6]
            };
            char[] e;
            try {
                e = (char[]) info;
            } catch (Exception exception) {
                e = ((String) info).toCharArray();
            }
            // Descrambles e in place, one char at a time.
            for (int i = 0; i < e.length; i++) {
                // At the start of each eight-char block the accumulators go through 48 mixing
                // rounds, each adding key[r % 4] + r, so the four key words are each used 12
                // times.
                if (i % 8 == 0) for (int r = 0; r <= 47; r++) {
                    i1 += i0 + ((i0 << 6) ^ (i0 >> 8)) + (key[r % 4] + r);
                    i0 += i1 + ((i1 << 6) ^ (i1 >> 8)) + (key[r % 4] + r);
                    i3 += i2 + ((i2 << 6) ^ (i2 >> 8)) + (key[r % 4] + r);
                    i2 += i3 + ((i3 << 6) ^ (i3 >> 8)) + (key[r % 4] + r);
                }
                // Positions 0-3 and 4-7 follow the same pattern: i0 and i2 give their high 16
                // bits, and i1 and i3 give their low 16 bits through the char cast.
                switch (i % 8) {
                    case 0:
                        e[i] = (char) ((i0 >> 16) ^ e[i]);
                        break;
                    case 1:
                        e[i] = (char) (i1 ^ e[i]);
                        break;
                    case 2:
                        e[i] = (char) ((i2 >> 16) ^ e[i]);
                        break;
                    case 3:
                        e[i] = (char) (i3 ^ e[i]);
                        break;
                    case 4:
                        e[i] = (char) ((i0 >> 16) ^ e[i]);
                        break;
                    case 5:
                        e[i] = (char) (i1 ^ e[i]);
                        break;
                    case 6:
                        e[i] = (char) ((i2 >> 16) ^ e[i]);
                        break;
                    case 7:
                        e[i] = (char) (i3 ^ e[i]);
                        break;
                }
            }
            // Descrambled layout: e[0] is an opcode, e[1] is the owner name length, and the owner
            // name starts at index 2; the method name length follows it, then the name, then the
            // descriptor up to the end. For example, e[1]=3 and e[5]=2 give owner chars 2..4, name
            // chars 6..7 and a descriptor from index 8.
            Class owner = Class.forName(new String(e, 2, e[1]));
            // asType adapts the found handle to the type the caller asked for, which is what link
            // later compares against; a ConstantCallSite target never changes, so caching the call
            // site is sound.
            return new ConstantCallSite((switch (e[0]) {
                case '\u00b8' ->
                    ((MethodHandles.Lookup) lookup).findStatic(owner, new String(e, 3 + e[1], e[2 + e[1]]), MethodType.fromMethodDescriptorString(new String(e,
                            3 + e[1] + e[2 + e[1]], e.length - (e[1] + e[2 + e[1]] + 3)), ConstructorInvoker.class.getClassLoader()));
                default ->
                    ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(e, 3 + e[1], e[2 + e[1]]), MethodType.fromMethodDescriptorString(new String(e,
                            3 + e[1] + e[2 + e[1]], e.length - (e[1] + e[2 + e[1]] + 3)), ConstructorInvoker.class.getClassLoader()));
            }).asType((MethodType) type));
        } catch (Exception e) {
            // Any failure here, such as a bad layout, an unknown class or a missing method,
            // becomes a BootstrapMethodError with no cause.
            throw new BootstrapMethodError();
        }
    }

    private static Object newInstance(Object receiver, Object[] arguments) {
        // Racing threads may both link, but store keeps only the first result.
        LinkageCache cached = LinkageCache.cells.get(0x0);
        if (cached == null) {
            try {
                // The arguments follow bootstrap's order: lookup, name, type, info.
                cached = LinkageCache.store(0x0, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", newInstanceType(), ""), null);
            } catch (LinkageError error) {
                cached = LinkageCache.store(0x0, null, error);
            }
        }
        try {
            // invokeExact needs the static types to match newInstanceType exactly, (Object,
            // Object[])Object, so the casts are required.
            return (Object) ((CallSite) cached.get()).getTarget().invokeExact(receiver, arguments);
        } catch (Throwable throwable) {
            // Rethrows any throwable, checked ones included, without wrapping it.
            throw LinkageCache.sneakyThrow(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap handle itself, shared by all four linking helpers.
        LinkageCache cached = LinkageCache.cells.get(0x1);
        if (cached == null) {
            try {
                // Reflective failures are turned into LinkageError so the cache can hold them.
                cached = LinkageCache.store(0x1, MethodHandles.lookup().findStatic(ConstructorInvoker.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cached = LinkageCache.store(0x1, null, LinkageCache.toLinkageError(error));
            } catch (LinkageError error) {
                cached = LinkageCache.store(0x1, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class,
                Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType newInstanceType() {
        return MethodType.methodType(Object.class,
                Object.class, Object[].class);
    }

    private static String describe(Object receiver) {
        LinkageCache cached = LinkageCache.cells.get(0x2);
        if (cached == null) {
            try {
                cached = LinkageCache.store(0x2, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", describeType(), ""), null);
            } catch (LinkageError error) {
                cached = LinkageCache.store(0x2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(receiver);
        } catch (Throwable throwable) {
            throw LinkageCache.sneakyThrow(throwable);
        }
    }

    private static MethodType describeType() {
        return MethodType.methodType(String.class,
                Object.class);
    }

    /**
     * Uses slot 3; appendText shares appendType but uses slot 4, so each links its own call site.
     */
    private static StringBuilder appendTo(Object receiver, Object value) {
        LinkageCache cached = LinkageCache.cells.get(0x3);
        if (cached == null) {
            try {
                cached = LinkageCache.store(0x3, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                cached = LinkageCache.store(0x3, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(receiver, value);
        } catch (Throwable throwable) {
            throw LinkageCache.sneakyThrow(throwable);
        }
    }

    private static MethodType appendType() {
        return MethodType.methodType(StringBuilder.class,
                Object.class, Object.class);
    }

    private static StringBuilder appendText(Object receiver, Object value) {
        LinkageCache cached = LinkageCache.cells.get(0x4);
        if (cached == null) {
            try {
                cached = LinkageCache.store(0x4, LinkageCache.link(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                cached = LinkageCache.store(0x4, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cached.get()).getTarget().invokeExact(receiver, value);
        } catch (Throwable throwable) {
            throw LinkageCache.sneakyThrow(throwable);
        }
    }

    private static final class LinkageCache {

        /**
         * Slots 0-4, one per linked item; null means not linked yet.
         */
        static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray<>(5);

        final Object value;
        final LinkageError error;

        LinkageCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCache store(int index, Object value, LinkageError error) {
            // Only the first writer succeeds; every caller then reads back that one stored cell,
            // so all threads see the same outcome.
            cells.compareAndSet(index, null, new LinkageCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Checks that the result is a CallSite whose target type equals arguments[2], the
         * requested type.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = (Object) bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) value).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return (Object) value;
            } catch (Error error) {
                // Errors pass through as they are; any other throwable is wrapped in
                // BootstrapMethodError.
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap with at least two parameters whose first is a Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // The bootstrap result goes through an identity handle of class arguments[2],
                // which casts it to that class.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError toLinkageError(ReflectiveOperationException error) {
            // A cause that is already a LinkageError is returned unchanged.
            if (error.getCause() instanceof LinkageError) return (LinkageError) error.getCause();
            // IncompatibleClassChangeError is the default; the checks below replace it for the
            // three specific reflective exceptions.
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) result = new IllegalAccessError(error.getMessage());
            if (error instanceof NoSuchMethodException) result = new NoSuchMethodError(error.getMessage());
            if (error instanceof NoSuchFieldException) result = new NoSuchFieldError(error.getMessage());
            // The new error's cause is the original cause if there is one, otherwise the exception
            // itself.
            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
        }

        static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            // The unchecked cast to T is erased, so the throwable leaves unchanged, and the
            // declared return type lets callers write throw.
            throw (T) throwable;
        }
    }}

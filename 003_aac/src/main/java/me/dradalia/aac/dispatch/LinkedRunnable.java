package me.dradalia.aac.dispatch;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

class LinkedRunnable implements Runnable {

    final Settings settings;

    LinkedRunnable(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        boolean flag = Settings.flag;
        sendFirst(this.settings);
        measureTotal(this.settings);
        Settings settings = this.settings;
        if (!flag && measureOther(settings) < limit()) {
            sendSecond(this.settings);
            return;
        }
        sendLast(settings);
    }

    /**
     * Bootstrap for the linked call sites: decodes the target class, name and
     * descriptor from {@code data} using {@code key} and binds a constant call site.
     */
    private static Object bootstrap(Object lookup, Object key, Object type, Object data) {
        int attempt = 0;
        while (attempt == 0) {
            MethodHandle methodHandle;
            try {
                attempt = 2;
                int high0 = 0;
                int low0 = 0;
                int high1 = 0;
                int low1 = 0;
                int[] keyWords = new int[4];
                char[] keyChars;
                try {
                    keyChars = (char[]) key;
                } catch (Exception notChars) {
                    keyChars = ((String) key).toCharArray();
                }
                keyWords[0] = keyChars[1] << 16 | keyChars[0];
                keyWords[1] = keyChars[3] << 16 | keyChars[2];
                keyWords[2] = keyChars[5] << 16 | keyChars[4];
                keyWords[3] = keyChars[7] << 16 | keyChars[6];

                char[] arrayOfChar;
                try {
                    arrayOfChar = (char[]) data;
                } catch (Exception notChars) {
                    arrayOfChar = ((String) data).toCharArray();
                }
                int length = arrayOfChar.length;
                for (int index = 0; index < length; index++) {
                    // refresh the keystream every eight characters
                    if (index % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            low0 += high0 + (high0 << 6 ^ high0 >> 8) + (keyWords[round % 4] + round);
                            high0 += low0 + (low0 << 6 ^ low0 >> 8) + (keyWords[round % 4] + round);
                            low1 += high1 + (high1 << 6 ^ high1 >> 8) + (keyWords[round % 4] + round);
                            high1 += low1 + (low1 << 6 ^ low1 >> 8) + (keyWords[round % 4] + round);
                        }
                    }
                    switch (index % 8) {
                        case 0:
                            arrayOfChar[index] = (char) (high0 >> 16 ^ arrayOfChar[index]);
                            break;
                        case 1:
                            arrayOfChar[index] = (char) (low0 ^ arrayOfChar[index]);
                            break;
                        case 2:
                            arrayOfChar[index] = (char) (high1 >> 16 ^ arrayOfChar[index]);
                            break;
                        case 3:
                            arrayOfChar[index] = (char) (low1 ^ arrayOfChar[index]);
                            break;
                        case 4:
                            arrayOfChar[index] = (char) (high0 >> 16 ^ arrayOfChar[index]);
                            break;
                        case 5:
                            arrayOfChar[index] = (char) (low0 ^ arrayOfChar[index]);
                            break;
                        case 6:
                            arrayOfChar[index] = (char) (high1 >> 16 ^ arrayOfChar[index]);
                            break;
                        case 7:
                            arrayOfChar[index] = (char) (low1 ^ arrayOfChar[index]);
                            break;
                        default:
                            break;
                    }
                }
                Class<?> clazz = Class.forName(new String(arrayOfChar, 2, arrayOfChar[1]));

                MethodHandle methodHandle1;
                switch (arrayOfChar[0]) {
                    case '¸':
                        methodHandle1 = ((MethodHandles.Lookup) lookup).findStatic(clazz,
                                new String(arrayOfChar, arrayOfChar[1] + 3, arrayOfChar[arrayOfChar[1] + 2]),
                                MethodType.fromMethodDescriptorString(
                                        new String(arrayOfChar, arrayOfChar[1] + arrayOfChar[arrayOfChar[1] + 2] + 3,
                                                arrayOfChar.length - (arrayOfChar[1] + arrayOfChar[arrayOfChar[1] + 2] + 3)),
                                        LinkedRunnable.class.getClassLoader()));
                        break;
                    default:
                        methodHandle1 = ((MethodHandles.Lookup) lookup).findVirtual(clazz,
                                new String(arrayOfChar, arrayOfChar[1] + 3, arrayOfChar[arrayOfChar[1] + 2]),
                                MethodType.fromMethodDescriptorString(
                                        new String(arrayOfChar, arrayOfChar[1] + arrayOfChar[arrayOfChar[1] + 2] + 3,
                                                arrayOfChar.length - (arrayOfChar[1] + arrayOfChar[arrayOfChar[1] + 2] + 3)),
                                        LinkedRunnable.class.getClassLoader()));
                        break;
                }
                methodHandle = methodHandle1.asType((MethodType) type);
            } catch (Exception e) {
                continue;
            }
            return new ConstantCallSite(methodHandle);
        }
        throw new BootstrapMethodError();
    }

    private static void sendFirst(Object target) {
        LinkageCell linked = LinkageCell.cells.get(0);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(0,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(),
                                ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }


    /**
     * Caches a linked value, or the error raised while linking it, per call site slot.
     */
    private static final class LinkageCell {

        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private static void sendSecond(Object target) {
        LinkageCell linked = LinkageCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(5,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(),
                                ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        LinkageCell linked = LinkageCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(1, MethodHandles.lookup().findStatic(LinkedRunnable.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = LinkageCell.keep(1, null, LinkageCell.failure(e));
            } catch (LinkageError e) {
                linked = LinkageCell.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType voidObjectType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static int measureTotal(Object target) {
        LinkageCell linked = LinkageCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(2,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType(),
                                ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType intObjectType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static int measureOther(Object target) {
        LinkageCell linked = LinkageCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(3,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectType(),
                                ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(3, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static int limit() {
        LinkageCell linked = LinkageCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(4,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgIntType(),
                                ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(4, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodType noArgIntType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(int.class, parameters);
    }

    private static void sendLast(Object target) {
        LinkageCell linked = LinkageCell.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkageCell.keep(6,
                        LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", voidObjectType(),
                                ""),
                        null);
            } catch (LinkageError error) {
                linked = LinkageCell.keep(6, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

}

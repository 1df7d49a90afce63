package me.dradalia.aac.bootstrap;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReferenceArray;

import me.dradalia.aac.AAC;
import me.dradalia.aac.CheckLoader;
import me.dradalia.aac.bootstrap2.LoaderContext;
import me.dradalia.aac.command.ActivityLogger;
import me.dradalia.aac.command.CallSiteBridge;
import me.dradalia.aac.command.ExtraFeatures;

import org.bukkit.Bukkit;

final class LoaderThread extends Thread {
  final AAC plugin;

  /**
   * Creates the loader thread for the given plugin.
   */
  LoaderThread(AAC plugin) {
    this.plugin = plugin;
  }

  /**
   * Loads the launcher class, invokes its entry method and, if that succeeds,
   * sets up the remaining plugin components and the configuration.
   */
  @Override
  public void run() {
    try {
      int mode = LoaderState.mode;
      LoaderContext context = new LoaderContext();

      plugin.checkManager = new CallSiteBridge(plugin);
      // Pre-set the hack listener field
      plugin.checkLoader = new CheckLoader(plugin);

      // Register the call site bridge
      Bukkit.getServer().getPluginManager().registerEvents(plugin.checkManager, plugin);

      String lockValue = lock();
      String token = lockValue;
      if (mode == 0) {
        if (isPresent(lockValue, StringCodec.decode(""))) {
          return;
        }
        token = CheckLoader.getToken();
      }

      Class<?> launcher;
      try {
        launcher = loadClass(StringCodec.decode(""));
      } catch (ClassNotFoundException e) {
        logWarning(Bukkit.getLogger(), StringCodec.decode(""));
        plugin.checkLoader = null;

        Bukkit.getServer().getPluginManager().disablePlugin(plugin);
        printError(e);
        return;
      }
      Method method;
      try {
        method = findMethod(launcher, StringCodec.decode(""), new Class[]{String.class, String.class, plugin.getClass(), Object.class});
        setAccessible(method, true);
      } catch (NoSuchMethodException e) {
        printNoSuchMethod(e);
        logError(Bukkit.getLogger(), StringCodec.decode(""));
        plugin.checkLoader = null;

        Bukkit.getServer().getPluginManager().disablePlugin(plugin);
        return;
      }

      // Invoke the launcher method
      Object loaded;
      try {
        loaded = invokeMethod(method, null, new Object[]{token, lockValue, plugin, context});
      } catch (InvocationTargetException | IllegalAccessException e) {
        printInvocationError(e);
        logFailure(Bukkit.getLogger(), StringCodec.decode(""));
        plugin.checkLoader = null;

        Bukkit.getServer().getPluginManager().disablePlugin(plugin);
        return;
      }

      restoreAccessible(method, false);
      boolean enabled = checkEnabled(StringCodec.decode(""), getValue((LoaderContext) loaded, StringCodec.decode("")));

      if (mode == 0) {
        if (!enabled) {
          return;
        }

        // Store the launcher result and read the feature flag from the configuration
        AAC.lock = loaded;
        enabled = plugin.getConfig().getBoolean(StringCodec.decode(""));
      }

      if (enabled) {
        plugin.checks = new ExtraFeatures(plugin);
      }
      plugin.logger = new ActivityLogger(plugin);

      plugin.saveDefaultConfig();
      plugin.setupLogFile();
      plugin.reloadConfig();
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("ALL")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    // noinspection unchecked
    throw (T) t;
  }

  // Resolves a call site from an encoded owner class, member name and descriptor.
  private static Object bootstrap(Object lookup, Object keyData, Object type, Object data) {
    MethodHandle mh;
    try {
      int s1 = 0;
      int s2 = 0;
      int s3 = 0;
      int s4 = 0;

      char[] keyChars;
      try {
        keyChars = (char[]) keyData;
      } catch (Exception e) {
        keyChars = ((String) keyData).toCharArray();
      }

      int[] k = new int[4];
      k[0] = keyChars[1] << 16 | keyChars[0];
      k[1] = keyChars[3] << 16 | keyChars[2];
      k[2] = keyChars[5] << 16 | keyChars[4];
      k[3] = keyChars[7] << 16 | keyChars[6];

      char[] chars;
      try {
        chars = (char[]) data;
      } catch (Exception e) {
        chars = ((String) data).toCharArray();
      }

      int n = chars.length;

      for (int i = 0; i < n; i++) {
        if (i % 8 == 0) {
          for (int j = 0; j <= (3 * 16 - 1); j++) {
            s2 += s1 + ((s1 << 6) ^ (s1 >> 8)) + (k[j % 4] + j);
            s1 += s2 + ((s2 << 6) ^ (s2 >> 8)) + (k[j % 4] + j);
            s4 += s3 + ((s3 << 6) ^ (s3 >> 8)) + (k[j % 4] + j);
            s3 += s4 + ((s4 << 6) ^ (s4 >> 8)) + (k[j % 4] + j);
          }
        }

        switch (i % 8) {
          case 0:
            chars[i] = (char) (s1 >> 16 ^ chars[i]);
            break;
          case 1:
            chars[i] = (char) (s2 ^ chars[i]);
            break;
          case 2:
            chars[i] = (char) (s3 >> 16 ^ chars[i]);
            break;
          case 3:
            chars[i] = (char) (s4 ^ chars[i]);
            break;
          case 4:
            chars[i] = (char) (s1 >> 16 ^ chars[i]);
            break;
          case 5:
            chars[i] = (char) (s2 ^ chars[i]);
            break;
          case 6:
            chars[i] = (char) (s3 >> 16 ^ chars[i]);
            break;
          case 7:
            chars[i] = (char) (s4 ^ chars[i]);
            break;
        }
      }

      MethodHandle result;
      Class<?> cls = Class.forName(new String(chars, 2, chars[1]));
      switch (chars[0]) {
        case '¸':
          result = ((MethodHandles.Lookup) lookup).findStatic(cls,
              new String(chars, chars[1] + 3, chars[chars[1] + 2]),
              MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                  chars.length - (chars[1] + chars[chars[1] + 2] + 3)), LoaderThread.class.getClassLoader()));
          break;
        default:
          result = ((MethodHandles.Lookup) lookup).findVirtual(cls,
              new String(chars, chars[1] + 3, chars[chars[1] + 2]),
              MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                  chars.length - (chars[1] + chars[chars[1] + 2] + 3)), LoaderThread.class.getClassLoader()));
          break;
      }
      mh = result.asType((MethodType) type);
    } catch (Exception e) {
      throw new BootstrapMethodError();
    }
    return new ConstantCallSite(mh);
  }

  private static String lock() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", nameType(), ""), null);
      } catch (final LinkageError error) { linked = CallSiteLinkage.keep(0, null, error); }
    }
    try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(); } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
  }

  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(LoaderThread.class, "", bootstrapType()), null);
      } catch (final ReflectiveOperationException error) { linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error)); } catch (final LinkageError error) { linked = CallSiteLinkage.keep(1, null, error); }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    final Class<?>[] c = {Object.class, Object.class, Object.class, Object.class};
    return MethodType.methodType(Object.class, c);
  }

  private static MethodType nameType() {
    final Class<?>[] c = {};
    return MethodType.methodType(String.class, c);
  }

  private static boolean isPresent(final Object p0, final Object p1) {
    CallSiteLinkage boolean_ = CallSiteLinkage.cells.get(2);
    if (boolean_ == null) {
      try {
        boolean_ = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
      } catch (final LinkageError error) { boolean_ = CallSiteLinkage.keep(2, null, error); }
    }
    try { return (boolean) ((CallSite) boolean_.get()).getTarget().invokeExact(p0, p1); } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
  }

  private static MethodType booleanType() {
    final Class<?>[] c = {Object.class, Object.class};
    return MethodType.methodType(boolean.class, c);
  }

  private static Class loadClass(final Object p0) throws ClassNotFoundException {
    CallSiteLinkage class_ = CallSiteLinkage.cells.get(3);
    if (class_ == null) {
      try {
        class_ = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", classType(), ""), null);
      } catch (final LinkageError error) { class_ = CallSiteLinkage.keep(3, null, error); }
    }
    try { return (Class) ((CallSite) class_.get()).getTarget().invokeExact(p0); } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
  }

  private static MethodType classType() {
    final Class<?>[] c = {Object.class};
    return MethodType.methodType(Class.class, c);
  }

  private static void logWarning(final Object p0, final Object p1) {
    CallSiteLinkage void_ = CallSiteLinkage.cells.get(4);
    if (void_ == null) {
      try {
        void_ = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", logType(), ""), null);
      } catch (final LinkageError error) { void_ = CallSiteLinkage.keep(4, null, error); }
    }
    try { ((CallSite) void_.get()).getTarget().invokeExact(p0, p1); } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
  }

  private static MethodType logType() {
    final Class<?>[] c = {Object.class, Object.class};
    return MethodType.methodType(void.class, c);
  }

  private static void printError(final Object p0) {
    CallSiteLinkage void_ = CallSiteLinkage.cells.get(5);
    if (void_ == null) {
      try {
        void_ = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", errorType(), ""), null);
      } catch (final LinkageError error) { void_ = CallSiteLinkage.keep(5, null, error); }
    }
    try { ((CallSite) void_.get()).getTarget().invokeExact(p0); } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
  }

  private static MethodType errorType() {
    final Class<?>[] c = {Object.class};
    return MethodType.methodType(void.class, c);
  }

  private static Method findMethod(final Object p0, final Object p1, final Class[] p2) throws NoSuchMethodException {
    CallSiteLinkage method = CallSiteLinkage.cells.get(6);
    if (method == null) {
      try {
        method = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", findMethodType(), ""), null);
      } catch (final LinkageError error) { method = CallSiteLinkage.keep(6, null, error); }
    }
    try { return (Method) ((CallSite) method.get()).getTarget().invokeExact(p0, p1, p2); } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
  }

  private static MethodType findMethodType() {
    final Class<?>[] c = {Object.class, Object.class, Class[].class};
    return MethodType.methodType(Method.class, c);
  }

  private static void setAccessible(final Object p0, final boolean p1) {
    CallSiteLinkage void_ = CallSiteLinkage.cells.get(7);
    if (void_ == null) {
      try {
        void_ = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", accessibleType(), ""), null);
      } catch (final LinkageError error) { void_ = CallSiteLinkage.keep(7, null, error); }
    }
    try { ((CallSite) void_.get()).getTarget().invokeExact(p0, p1); } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
  }

  private static MethodType accessibleType() {
    final Class<?>[] c = {Object.class, boolean.class};
    return MethodType.methodType(void.class, c);
  }

  private static void printNoSuchMethod(final Object p0) {
    CallSiteLinkage void_ = CallSiteLinkage.cells.get(8);
    if (void_ == null) {
      try {
        void_ = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", errorType(), ""), null);
      } catch (final LinkageError error) { void_ = CallSiteLinkage.keep(8, null, error); }
    }
    try { ((CallSite) void_.get()).getTarget().invokeExact(p0); } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
  }

  private static void logError(final Object p0, final Object p1) {
    CallSiteLinkage void_ = CallSiteLinkage.cells.get(9);
    if (void_ == null) {
      try {
        void_ = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", logType(), ""), null);
      } catch (final LinkageError error) { void_ = CallSiteLinkage.keep(9, null, error); }
    }
    try { ((CallSite) void_.get()).getTarget().invokeExact(p0, p1); } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
  }

  private static Object invokeMethod(final Object p0, final Object p1, final Object[] p2) throws InvocationTargetException, IllegalAccessException {
    CallSiteLinkage object = CallSiteLinkage.cells.get(10);
    if (object == null) {
      try {
        object = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", invokeType(), ""), null);
      } catch (final LinkageError error) { object = CallSiteLinkage.keep(10, null, error); }
    }
    try { return ((CallSite) object.get()).getTarget().invokeExact(p0, p1, p2); } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
  }

  private static MethodType invokeType() {
    final Class<?>[] c = {Object.class, Object.class, Object[].class};
    return MethodType.methodType(Object.class, c);
  }

  private static void printInvocationError(final Object p0) {
    CallSiteLinkage void_ = CallSiteLinkage.cells.get(11);
    if (void_ == null) {
      try {
        void_ = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", errorType(), ""), null);
      } catch (final LinkageError error) { void_ = CallSiteLinkage.keep(11, null, error); }
    }
    try { ((CallSite) void_.get()).getTarget().invokeExact(p0); } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
  }

  private static void logFailure(final Object p0, final Object p1) {
    CallSiteLinkage void_ = CallSiteLinkage.cells.get(12);
    if (void_ == null) {
      try {
        void_ = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", logType(), ""), null);
      } catch (final LinkageError error) { void_ = CallSiteLinkage.keep(12, null, error); }
    }
    try { ((CallSite) void_.get()).getTarget().invokeExact(p0, p1); } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
  }

  private static void restoreAccessible(final Object p0, final boolean p1) {
    CallSiteLinkage void_ = CallSiteLinkage.cells.get(13);
    if (void_ == null) {
      try {
        void_ = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", accessibleType(), ""), null);
      } catch (final LinkageError error) { void_ = CallSiteLinkage.keep(13, null, error); }
    }
    try { ((CallSite) void_.get()).getTarget().invokeExact(p0, p1); } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
  }

  private static boolean checkEnabled(final Object p0, final Object p1) {
    CallSiteLinkage boolean_ = CallSiteLinkage.cells.get(14);
    if (boolean_ == null) {
      try {
        boolean_ = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
      } catch (final LinkageError error) { boolean_ = CallSiteLinkage.keep(14, null, error); }
    }
    try { return (boolean) ((CallSite) boolean_.get()).getTarget().invokeExact(p0, p1); } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
  }

  private static Object getValue(final Object p0, final Object p1) {
    CallSiteLinkage object = CallSiteLinkage.cells.get(15);
    if (object == null) {
      try {
        object = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", valueType(), ""), null);
      } catch (final LinkageError error) { object = CallSiteLinkage.keep(15, null, error); }
    }
    try { return ((CallSite) object.get()).getTarget().invokeExact(p0, p1); } catch (Throwable t) { throw CallSiteLinkage.pass(t); }
  }

  private static MethodType valueType() {
    final Class<?>[] c = {Object.class, Object.class};
    return MethodType.methodType(Object.class, c);
  }

  // Lazily links the call sites used above and caches the result or the linkage error per slot.
  private static final class CallSiteLinkage {
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(16);

    final Object value;
    final LinkageError error;

    CallSiteLinkage(final Object value, final LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
      cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    static Object site(final MethodHandle bootstrap, final Object... args) {
      try {
        final Object result = bootstrap.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) result).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }

        return result;
      } catch (final Error error) {
        throw error;
      } catch (final Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(final MethodHandle bootstrap, final Object... args) {
      try {
        if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
          return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
        }
        throw new BootstrapMethodError();
      } catch (final Error error) {
        throw error;
      } catch (final Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static LinkageError failure(final ReflectiveOperationException cause) {
      if (cause.getCause() instanceof LinkageError) {
        return (LinkageError) cause.getCause();
      }

      LinkageError result = new IncompatibleClassChangeError(cause.getMessage());

      if (cause instanceof IllegalAccessException) {
        result = new IllegalAccessError(cause.getMessage());
      }
      if (cause instanceof NoSuchMethodException) {
        result = new NoSuchMethodError(cause.getMessage());
      }
      if (cause instanceof NoSuchFieldException) {
        result = new NoSuchFieldError(cause.getMessage());
      }

      result.initCause(cause.getCause() == null ? cause : cause.getCause());
      return result;
    }

    static <T extends Throwable> RuntimeException pass(final Throwable cause) throws T {
      throw (T) cause;
    }
  }

}

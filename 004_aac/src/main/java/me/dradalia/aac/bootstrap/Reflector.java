/*
 * Loads classes of the running Bukkit server by name and finds their declared fields, methods and
 * constructors, returning them made accessible inside ReflectedField, ReflectedMethod or
 * ConstructorInvoker wrappers. A class name first goes through remapInnerClassNames, which
 * replaces each match of classNamePattern with one of three package prefixes. Those prefixes are
 * derived once, at class initialization, from the package of the server's class. The name then
 * passes through NameRemapper before it is loaded. Most library calls go through private helpers
 * that link a call site on first use via bootstrap, which decodes an owner, member name and
 * descriptor from its argument text. The linked site, or the error from linking it, is cached in
 * one slot of the 68-slot CallSiteCell table.
 */
package me.dradalia.aac.bootstrap;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dradalia.aac.NameRemapper;

import org.bukkit.Bukkit;

public class Reflector {
    /**
     * Computed once during class initialization from the class of the object Bukkit.getServer()
     * returns, passed through packageOf and then packageName. The two prefixes below read this
     * field, so it must stay declared first: static initializers run in textual order, and moving
     * it down would leave them reading null.
     */
    private static String serverPackageName = packageName(packageOf(Bukkit.getServer().getClass()));
    /**
     * Joins serverPackageName with two texts through the three-argument joinNames site. The result
     * is used by loadNmsClass, and remapInnerClassNames substitutes it when its first test passes.
     */
    private static String nmsPrefix = joinNames(serverPackageName, Texts.get(""), Texts.get(""));
    /**
     * Built by nesting joinPrefix inside joinSuffix, each taking three parts, so joinPrefix runs
     * first and its result becomes joinSuffix's left part. remapInnerClassNames substitutes this
     * prefix when its third test passes.
     */
    private static String craftPrefix = joinSuffix(joinPrefix(serverPackageName, Texts.get(""), ""), Texts.get(""), "");
    /**
     * Compiled once and shared by every remapInnerClassNames call. That method reads capture group
     * 1 of each match, so any replacement pattern must keep at least one capture group or
     * groupText will fail.
     */
    private static Pattern classNamePattern = compilePattern(Texts.get(""));

    /**
     * Every member is static, so the constructor is private and Reflector is never instantiated.
     */
    private Reflector() {
    }

    /**
     * Returns the first field that both has this name and passes the type check, searching clazz
     * first and then its superclasses. Index 0 means no qualifying field is skipped.
     */
    public static <T> FieldAccessor<T> findField(Class<?> clazz, String name, Class<T> type) {
        return findField(clazz, name, type, 0);
    }

    /**
     * Resolves the class through loadClass before searching, so className goes through placeholder
     * rewriting and NameRemapper. An unknown class fails in forName with IllegalArgumentException
     * before any field is examined.
     */
    public static <T> FieldAccessor<T> findField(String className, String name, Class<T> type) {
        Class<?> clazz = loadClass(className);
        return findField(clazz, name, type, 0);
    }

    /**
     * Selects by position among the fields that pass the type check, whatever their names. Index 0
     * picks the first such field and index 1 the second, and counting continues across the
     * superclass chain.
     */
    public static <T> FieldAccessor<T> findField(Class<?> clazz, Class<T> type, int index) {
        return findField(clazz, null, type, index);
    }

    /**
     * String-named form of the positional lookup. The class is loaded by loadClass and the search
     * is then delegated to the Class-based overload.
     */
    public static <T> FieldAccessor<T> findField(String className, Class<T> type, int index) {
        Class<?> clazz = loadClass(className);
        return findField(clazz, type, index);
    }

    /**
     * Shared worker for all four findField entries: skip is how many qualifying fields are still
     * to be passed over. With index 1 and two qualifying fields, the first tests 1 <= 0, which is
     * false, and leaves skip at 0. The second tests 0 <= 0, which is true, and is returned.
     * Because && short-circuits, skip is decremented only for fields that already passed the name
     * and type checks.
     */
    private static <T> FieldAccessor<T> findField(Class<?> clazz, String name, Class<T> type, int skip) {
        for (Field field : declaredFields(clazz)) {
            // the index only counts fields whose name and type both match
            if (!((name == null || sameString(fieldName(field), name)) && sameClass(type, fieldType(field)) && skip-- <= 0))
                continue;
            // Accessibility is switched on for the chosen field before it is wrapped, and it stays
            // on for that Field object.
            setAccessibleField(field, true);
            return new ReflectedField(field);
        }
        // When no field in clazz qualified, the remaining skip count is carried into the
        // superclass search. With index 2 and one qualifying field in clazz, the superclass is
        // searched with skip 1. The walk stops when superclassOf returns null.
        if (superclassOf(clazz) != null)
            return findField(declaringSuperclass(clazz), name, type, skip);
        // Reached only after the whole chain was searched. The message is built from a text
        // followed by the requested type; the requested name is not part of it.
        throw new IllegalArgumentException(toText(appendText(appendText2(new StringBuilder(), Texts.get("")), type)));
    }

    /**
     * String-named form with no return-type filter. It loads the class through loadClass and
     * passes null as returnType.
     */
    public static MethodInvoker findMethod(String className, String name, Class<?>... parameterTypes) {
        Class<?> clazz = loadClass(className);
        return findMethod(clazz, name, null, parameterTypes);
    }

    /**
     * Class-based form that passes null as returnType, so a method with any return type can match.
     */
    public static MethodInvoker findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        return findMethod(clazz, name, null, parameterTypes);
    }

    /**
     * A method is rejected if any of three conditions fails. A non-null name must pass sameName. A
     * non-null returnType must equal the method's return type. The parameter arrays must pass
     * sameParameters. The first entry of the declaredMethods array that passes all three is made
     * accessible and wrapped in a ReflectedMethod.
     */
    public static MethodInvoker findMethod(Class<?> clazz, String name, Class<?> returnType, Class<?>... parameterTypes) {
        for (Method method : declaredMethods(clazz)) {
            if (!(name == null || sameName(methodName(method), name)) || !(returnType == null || methodReturnType(method).equals(returnType)) || !sameParameters(parameterTypes(method), parameterTypes))
                continue;
            setAccessibleMethod(method, true);
            return new ReflectedMethod(method);
        }
        // If no declared method matched, the search repeats on the class parentClassAgain returns,
        // as long as parentClass returned non-null for clazz.
        if (parentClass(clazz) != null)
            return findMethod(parentClassAgain(clazz), name, parameterTypes);
        // Thrown once the chain runs out. The message is formatted from a text with two arguments:
        // the requested name and the requested parameter types as a list.
        throw new IllegalStateException(formatMessage(Texts.get(""), new Object[]{name, listOf(parameterTypes)}));
    }

    /**
     * String-named form. The class is resolved through loadClass, so the same rewriting and
     * remapping rules apply as for findField and findMethod.
     */
    public static ConstructorInvoker findConstructor(String className, Class<?>... parameterTypes) {
        Class<?> clazz = loadClass(className);
        return findConstructor(clazz, parameterTypes);
    }

    /**
     * Only constructors declared by clazz itself are checked, with no superclass walk. The first
     * whose parameter types pass sameConstructorParameters is made accessible and wrapped in a new
     * ConstructorInvoker.
     */
    public static ConstructorInvoker findConstructor(Class<?> clazz, Class<?>... parameterTypes) {
        for (Constructor constructor : declaredConstructors(clazz)) {
            if (!sameConstructorParameters(constructorParameterTypes(constructor), parameterTypes))
                continue;
            setAccessibleConstructor(constructor, true);
            return new ConstructorInvoker(constructor);
        }
        // The message is formatted with the class and the requested parameter types as a list, so
        // a failed lookup names both.
        throw new IllegalStateException(formatMessage2(NameTexts.get(""), new Object[]{clazz, listOf2(parameterTypes)}));
    }

    /**
     * The cast is unchecked: the same Class object is returned and only its static type changes.
     */
    public static Class<Object> loadObjectClass(String className) {
        return (Class<Object>) loadClass(className);
    }

    /**
     * Rewriting happens in two stages. remapInnerClassNames turns pattern matches into package
     * prefixes here, then forName passes the result through NameRemapper.
     */
    public static Class<?> loadClass(String className) {
        return forName(remapInnerClassNames(className));
    }

    /**
     * Builds nmsPrefix, a text and name into one string. No pattern rewriting is applied, but
     * forName still remaps the result.
     */
    public static Class<?> loadNmsClass(String name) {
        return forName(toText2(appendText3(appendText4(appendText5(new StringBuilder(), nmsPrefix), Texts.get("")), name)));
    }

    /**
     * Like loadNmsClass, but the string starts with serverPackageName instead of nmsPrefix.
     */
    public static Class<?> loadServerClass(String name) {
        return forName(toText3(appendText6(appendText7(appendText8(new StringBuilder(), serverPackageName), NameTexts.get("")), name)));
    }

    /**
     * Single loading path for loadClass, loadNmsClass and loadServerClass, so remapping and error
     * wrapping are the same for all three.
     */
    private static Class<?> forName(String className) {
        try {
            // Remapping runs before loading, so the name passed to classForName may differ from
            // the caller's string.
            String name = NameRemapper.remapDescriptor(className);
            Class<?> clazz = classForName(name);
            return clazz;
        } catch (ClassNotFoundException e) {
            // The message uses className as the caller passed it, before remapping. The
            // ClassNotFoundException is kept as the cause, so the remapped name can still be
            // recovered from it.
            throw new IllegalArgumentException(toText4(appendText9(appendText10(new StringBuilder(), MessageTexts.get("")), className)), e);
        }
    }

    /**
     * Rewrites every match of classNamePattern in a find, appendReplacement, appendTail loop. Text
     * between matches is copied unchanged, and each match is replaced by a package prefix chosen
     * from its first group.
     */
    private static String remapInnerClassNames(String className) {
        StringBuffer buffer = new StringBuffer();
        Matcher matcher = matcherOf(classNamePattern, className);
        // Each pass handles one further match. The loop ends when hasNext reports no more matches,
        // after which only the tail is left to copy.
        while (hasNext(matcher)) {
            Matcher matcher2 = matcher;
            // matcher2 is another reference to the same Matcher, so reading the group and
            // appending the replacement both act on the current match.
            String group = groupText(matcher2, 1);
            String classNamePrefix = "";
            // The three tests run in order and the first that passes wins. If a group could pass
            // more than one test, the earlier branch decides: nmsPrefix before serverPackageName
            // before craftPrefix.
            if (sameString2(NameTexts.get(""), group)) {
                classNamePrefix = nmsPrefix;
            } else if (containsName(NameTexts.get(""), group)) {
                classNamePrefix = serverPackageName;
            } else if (endsWithName(NameTexts.get(""), group)) {
                classNamePrefix = craftPrefix;
            } else {
                // A group that passes none of the three tests stops the whole rewrite with
                // IllegalArgumentException naming that group. No partially rewritten name is
                // returned.
                throw new IllegalArgumentException(toText5(appendText11(appendText12(new StringBuilder(), NameTexts.get("")), group)));
            }
            // A separator text is added to the prefix only if three things hold: the prefix is
            // non-empty, the match does not reach the end of className, and the character where
            // the match starts is not a dot. If the match ends at the last character, matcherEnd
            // equals the length and nothing is added.
            if (stringLength(classNamePrefix) > 0 && matcherEnd(matcher) < stringLength2(className) && charAt(className, matcherStart(matcher)) != '.')
                classNamePrefix = toText6(appendText13(appendText14(new StringBuilder(), classNamePrefix), NameTexts.get("")));
            // Replaces the matched text with the prefix after first copying the text that lay
            // between the previous match and this one.
            appendReplacement(matcher2, buffer, toText7(classNamePrefix));
        }
        // Copies what follows the last match. If there were no matches at all, the whole className
        // is copied unchanged.
        appendTail(matcher, buffer);
        return bufferToString(buffer);
    }

    /**
     * Slot 0. Every helper below follows this pattern: read its cell, link the call site on first
     * use, cache the site or the linkage error, then invoke the site's target with exactly the
     * declared types.
     */
    private static String packageName(Object object) {
        // Read without a lock. If two threads both see null, both link, but keep's compareAndSet
        // stores only the first cell and both threads use that one.
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                // linkSite calls bootstrap with a lookup, a name text, the MethodType the site
                // must have and an argument text. It returns the call site only if the site's
                // target already has that type.
                linked = CallSiteCell.keep(0,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""),
                        null);
            } catch (LinkageError error) {
                // The error is stored in the cell, so later calls rethrow the same error from
                // get() and never try to link again.
                linked = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact static types: an Object argument and a String result
            // cast. Changing the cast or the argument's declared type would cause
            // WrongMethodTypeException at run time.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            // rethrow lets checked throwables from the target pass out unwrapped. The throw
            // keyword only keeps the compiler satisfied, because rethrow itself never returns.
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 1 holds the handle to bootstrap, shared by every other helper. Each linkSite call in
     * this class therefore goes through this lookup on its first use.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                // findStatic on Reflector with bootstrapType, the four-Object shape of the
                // bootstrap method below.
                linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(Reflector.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to a LinkageError by linkFailure, so
                // they are cached the same way as the other failures.
                linked = CallSiteCell.keep(1, null, CallSiteCell.linkFailure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }
        // get() rethrows a cached error. If this lookup failed, every helper that has not yet
        // linked fails on its first call.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Object result and four Object parameters, matching the bootstrap method below, which
        // linkSite calls through invokeWithArguments.
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType typeToString() {
        // Site type for helpers taking one object and returning a String, shared by slots 0, 8,
        // 15, 19, 35, 39, 44, 53, 61, 65 and 67.
        return MethodType.methodType(String.class, Object.class);
    }

    /**
     * Slot 2. Returns a Package and is the first step of serverPackageName's initializer; its
     * result is handed to packageName.
     */
    private static Package packageOf(Object object) {
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(2,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToPackage(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (Package) ((CallSite) linked.get()).getTarget().invokeExact(object);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    private static MethodType typeToPackage() {
        // Site type with a Package result, used only by slot 2.
        return MethodType.methodType(Package.class, Object.class);
    }

    /**
     * Slot 3. Takes three parts and returns a String; used only to build nmsPrefix.
     */
    private static String joinNames(Object left, Object separator, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(3,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeThreeToString(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(left, separator, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    private static MethodType typeThreeToString() {
        // Three-object-to-String site type, shared by slots 3, 4 and 5.
        return MethodType.methodType(String.class, Object.class, Object.class, Object.class);
    }

    /**
     * Slot 4. The outer call when craftPrefix is built; its left part is the result of joinPrefix.
     */
    private static String joinSuffix(Object left, Object separator, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(4,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeThreeToString(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(left, separator, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 5. The inner call when craftPrefix is built, so it is linked and run before slot 4.
     */
    private static String joinPrefix(Object left, Object separator, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(5,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeThreeToString(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(left, separator, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 6. Produces the Pattern stored in classNamePattern during class initialization.
     */
    private static Pattern compilePattern(Object regex) {
        CallSiteCell linked = CallSiteCell.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(6,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToPattern(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(6, null, error);
            }
        }
        try {
            return (Pattern) ((CallSite) linked.get()).getTarget().invokeExact(regex);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Site type with a Pattern result, used only by slot 6.
     */
    private static MethodType typeToPattern() {
        return MethodType.methodType(Pattern.class, Object.class);
    }

    /**
     * Slot 7. Supplies the array that findField loops over, fetched once for each class in the
     * chain.
     */
    private static Field[] declaredFields(Object clazz) {
        CallSiteCell linked = CallSiteCell.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(7,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToFields(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(7, null, error);
            }
        }
        try {
            return (Field[]) ((CallSite) linked.get()).getTarget().invokeExact(clazz);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Site type with a Field array result, used only by slot 7.
     */
    private static MethodType typeToFields() {
        return MethodType.methodType(Field[].class, Object.class);
    }

    /**
     * Slot 8. Supplies the name compared in findField; it is reached only when a name was
     * requested.
     */
    private static String fieldName(Object field) {
        CallSiteCell linked = CallSiteCell.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(8,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(field);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 9. Compares the field's name with the requested name; its boolean result needs the
     * primitive cast for invokeExact.
     */
    private static boolean sameString(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(9,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBoolean(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(9, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Two-object-to-boolean site type, shared by slots 9, 10, 20, 50, 51 and 52.
     */
    private static MethodType typeTwoToBoolean() {
        return MethodType.methodType(Boolean.TYPE, Object.class, Object.class);
    }

    /**
     * Slot 10. findField passes the requested type first and the field's type second.
     */
    private static boolean sameClass(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(10,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBoolean(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(10, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 11. Supplies the field's type as the second argument of sameClass.
     */
    private static Class fieldType(Object field) {
        CallSiteCell linked = CallSiteCell.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(11,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToClass(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(11, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(field);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    private static MethodType typeToClass() {
        // One-object-to-Class site type, shared by slots 11, 13, 14, 21, 25, 26 and 43.
        return MethodType.methodType(Class.class, Object.class);
    }

    /**
     * Slot 12. The site returns void, so invokeExact has no result to cast, and the flag is passed
     * as a primitive boolean to match typeSetAccessible.
     */
    private static void setAccessibleField(Object accessible, boolean value) {
        CallSiteCell linked = CallSiteCell.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(12,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeSetAccessible(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(accessible, value);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    private static MethodType typeSetAccessible() {
        // Void.TYPE return with an Object and a primitive boolean parameter, shared by slots 12,
        // 24 and 32.
        return MethodType.methodType(Void.TYPE, Object.class, Boolean.TYPE);
    }

    /**
     * Slot 13. findField uses its result only for the null test that ends the walk up the chain.
     */
    private static Class superclassOf(Object clazz) {
        CallSiteCell linked = CallSiteCell.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(13,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToClass(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(13, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(clazz);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 14. Supplies the class that findField searches next; it has its own slot even though
     * its type matches slot 13, since each helper links independently.
     */
    private static Class declaringSuperclass(Object clazz) {
        CallSiteCell linked = CallSiteCell.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(14,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToClass(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(14, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(clazz);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 15. Turns the builder for findField's failure message into a String.
     */
    private static String toText(Object stringBuilder) {
        CallSiteCell linked = CallSiteCell.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(15,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 16. The outer append in findField's message, adding the requested type after the text.
     */
    private static StringBuilder appendText(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(16,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBuilder(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(16, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Two-object-to-StringBuilder site type, shared by every append helper from slot 16 to slot
     * 63.
     */
    private static MethodType typeTwoToBuilder() {
        return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
    }

    /**
     * Slot 17. The inner append that adds the text to a fresh builder; it runs before slot 16
     * because its result is slot 16's first argument.
     */
    private static StringBuilder appendText2(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(17,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBuilder(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(17, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 18. Supplies the array that findMethod loops over for each class in the chain.
     */
    private static Method[] declaredMethods(Object clazz) {
        CallSiteCell linked = CallSiteCell.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(18,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToMethods(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(18, null, error);
            }
        }
        try {
            return (Method[]) ((CallSite) linked.get()).getTarget().invokeExact(clazz);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Site type with a Method array result, used only by slot 18.
     */
    private static MethodType typeToMethods() {
        return MethodType.methodType(Method[].class, Object.class);
    }

    /**
     * Slot 19. Supplies the method name compared by sameName.
     */
    private static String methodName(Object method) {
        CallSiteCell linked = CallSiteCell.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(19,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(method);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 20. Name comparison in findMethod; the method's name is passed first and the requested
     * name second.
     */
    private static boolean sameName(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(20,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBoolean(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(20, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 21. Its result is compared with the requested return type through equals, only when
     * returnType is non-null.
     */
    private static Class methodReturnType(Object method) {
        CallSiteCell linked = CallSiteCell.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(21,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToClass(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(21, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(method);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 22. Receives the method's parameter types first and the requested ones second. A
     * varargs call that gives no types passes an empty array, not null.
     */
    private static boolean sameParameters(Object[] left, Object[] right) {
        CallSiteCell linked = CallSiteCell.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(22,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoArraysToBoolean(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(22, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Site type taking two Object arrays and returning boolean, shared by slots 22 and 30.
     */
    private static MethodType typeTwoArraysToBoolean() {
        return MethodType.methodType(Boolean.TYPE, Object[].class, Object[].class);
    }

    /**
     * Slot 23. Supplies the method's parameter types for sameParameters.
     */
    private static Class[] parameterTypes(Object method) {
        CallSiteCell linked = CallSiteCell.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(23,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToClassArray(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(23, null, error);
            }
        }
        try {
            return (Class[]) ((CallSite) linked.get()).getTarget().invokeExact(method);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Site type with a Class array result, shared by slots 23 and 31.
     */
    private static MethodType typeToClassArray() {
        return MethodType.methodType(Class[].class, Object.class);
    }

    /**
     * Slot 24. Makes the matched method accessible before it is wrapped.
     */
    private static void setAccessibleMethod(Object accessible, boolean value) {
        CallSiteCell linked = CallSiteCell.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(24,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeSetAccessible(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(24, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(accessible, value);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 25. findMethod uses its result only for the null test that decides whether to recurse.
     */
    private static Class parentClass(Object clazz) {
        CallSiteCell linked = CallSiteCell.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(25,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToClass(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(25, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(clazz);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 26. Supplies the class that findMethod searches next.
     */
    private static Class parentClassAgain(Object clazz) {
        CallSiteCell linked = CallSiteCell.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(26,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToClass(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(26, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(clazz);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 27. Receives a format text and a fresh Object array holding the method name and the
     * list of parameter types.
     */
    private static String formatMessage(Object format, Object[] values) {
        CallSiteCell linked = CallSiteCell.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(27,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToStringWithArray(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, values);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Site type taking an Object and an Object array and returning String, shared by slots 27 and
     * 33.
     */
    private static MethodType typeToStringWithArray() {
        return MethodType.methodType(String.class, Object.class, Object[].class);
    }

    /**
     * Slot 28. Turns the requested parameter types into a List for findMethod's failure message.
     */
    private static List listOf(Object[] array) {
        CallSiteCell linked = CallSiteCell.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(28,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayToList(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(28, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(array);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Site type turning an Object array into a List, shared by slots 28 and 34.
     */
    private static MethodType typeArrayToList() {
        return MethodType.methodType(List.class, Object[].class);
    }

    /**
     * Slot 29. Supplies the constructors that findConstructor checks, from clazz only.
     */
    private static Constructor[] declaredConstructors(Object clazz) {
        CallSiteCell linked = CallSiteCell.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(29,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToConstructors(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(29, null, error);
            }
        }
        try {
            return (Constructor[]) ((CallSite) linked.get()).getTarget().invokeExact(clazz);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Site type with a Constructor array result, used only by slot 29.
     */
    private static MethodType typeToConstructors() {
        return MethodType.methodType(Constructor[].class, Object.class);
    }

    /**
     * Slot 30. Receives the constructor's parameter types first and the requested ones second.
     */
    private static boolean sameConstructorParameters(Object[] left, Object[] right) {
        CallSiteCell linked = CallSiteCell.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(30,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoArraysToBoolean(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(30, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 31. Supplies each constructor's parameter types for sameConstructorParameters.
     */
    private static Class[] constructorParameterTypes(Object constructor) {
        CallSiteCell linked = CallSiteCell.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(31,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToClassArray(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(31, null, error);
            }
        }
        try {
            return (Class[]) ((CallSite) linked.get()).getTarget().invokeExact(constructor);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 32. Makes the matched constructor accessible before it is wrapped.
     */
    private static void setAccessibleConstructor(Object accessible, boolean value) {
        CallSiteCell linked = CallSiteCell.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(32,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeSetAccessible(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(32, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(accessible, value);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 33. Formats findConstructor's failure message from the class and the list of parameter
     * types.
     */
    private static String formatMessage2(Object format, Object[] values) {
        CallSiteCell linked = CallSiteCell.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(33,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToStringWithArray(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(format, values);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 34. Turns the requested parameter types into a List for findConstructor's message.
     */
    private static List listOf2(Object[] array) {
        CallSiteCell linked = CallSiteCell.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(34,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayToList(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(34, null, error);
            }
        }
        try {
            return (List) ((CallSite) linked.get()).getTarget().invokeExact(array);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 35. Turns the builder from loadNmsClass into the name passed to forName.
     */
    private static String toText2(Object stringBuilder) {
        CallSiteCell linked = CallSiteCell.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(35,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 36. The outermost append in loadNmsClass, adding the caller's name last.
     */
    private static StringBuilder appendText3(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(36,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBuilder(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(36, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 37. The middle append in loadNmsClass, adding the text between the prefix and the name.
     */
    private static StringBuilder appendText4(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(37,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBuilder(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(37, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 38. The innermost append in loadNmsClass, putting nmsPrefix into the fresh builder
     * first.
     */
    private static StringBuilder appendText5(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(38,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBuilder(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(38, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 39. Turns the builder from loadServerClass into the name passed to forName.
     */
    private static String toText3(Object stringBuilder) {
        CallSiteCell linked = CallSiteCell.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(39,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 40. The outermost append in loadServerClass, adding the caller's name last.
     */
    private static StringBuilder appendText6(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(40,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBuilder(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(40, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 41. The middle append in loadServerClass, adding the text after serverPackageName.
     */
    private static StringBuilder appendText7(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(41,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBuilder(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(41, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 42. The innermost append in loadServerClass, putting serverPackageName into the fresh
     * builder first.
     */
    private static StringBuilder appendText8(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(42,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBuilder(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(42, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 43. It declares ClassNotFoundException so that forName's catch clause compiles, and
     * rethrow lets such an exception from the target reach that catch unchanged.
     */
    private static Class classForName(Object name) throws ClassNotFoundException {
        CallSiteCell linked = CallSiteCell.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(43,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToClass(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(43, null, error);
            }
        }
        try {
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(name);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 44. Turns the builder for forName's failure message into a String.
     */
    private static String toText4(Object stringBuilder) {
        CallSiteCell linked = CallSiteCell.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(44,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 45. The outer append in forName's message, adding the caller's unremapped className.
     */
    private static StringBuilder appendText9(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(45,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBuilder(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(45, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 46. The inner append in forName's message, putting the text into the fresh builder.
     */
    private static StringBuilder appendText10(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(46,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBuilder(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(46, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 47. Creates the Matcher that remapInnerClassNames steps through, with the pattern
     * passed first and the input second.
     */
    private static Matcher matcherOf(Object pattern, Object input) {
        CallSiteCell linked = CallSiteCell.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(47,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToMatcher(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(47, null, error);
            }
        }
        try {
            return (Matcher) ((CallSite) linked.get()).getTarget().invokeExact(pattern, input);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Site type with a Matcher result from two objects, used only by slot 47.
     */
    private static MethodType typeTwoToMatcher() {
        return MethodType.methodType(Matcher.class, Object.class, Object.class);
    }

    /**
     * Slot 48. The loop condition in remapInnerClassNames; each true result moves the Matcher to
     * its next match.
     */
    private static boolean hasNext(Object matcher) {
        CallSiteCell linked = CallSiteCell.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(48,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToBoolean(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(48, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(matcher);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * One-object-to-boolean site type, used only by slot 48.
     */
    private static MethodType typeToBoolean() {
        return MethodType.methodType(Boolean.TYPE, Object.class);
    }

    /**
     * Slot 49. The group number is a primitive int, and invokeExact requires it to stay int rather
     * than Integer.
     */
    private static String groupText(Object matcher, int group) {
        CallSiteCell linked = CallSiteCell.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(49,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToStringAt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(matcher, group);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Site type with a String result from an Object and an int, used only by slot 49.
     */
    private static MethodType typeToStringAt() {
        return MethodType.methodType(String.class, Object.class, Integer.TYPE);
    }

    /**
     * Slot 50. The first test in remapInnerClassNames; a pass selects nmsPrefix.
     */
    private static boolean sameString2(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(50,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBoolean(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(50, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 51. The second test, tried only if the first failed; a pass selects serverPackageName.
     */
    private static boolean containsName(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(51,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBoolean(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(51, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 52. The third test, tried only if both earlier ones failed; a pass selects craftPrefix.
     */
    private static boolean endsWithName(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(52,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBoolean(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(52, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 53. Turns the builder for remapInnerClassNames' failure message into a String.
     */
    private static String toText5(Object stringBuilder) {
        CallSiteCell linked = CallSiteCell.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(53,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(53, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 54. The outer append in that message, adding the group that passed no test.
     */
    private static StringBuilder appendText11(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(54,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBuilder(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(54, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 55. The inner append in that message, putting the text into the fresh builder.
     */
    private static StringBuilder appendText12(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(55,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBuilder(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(55, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 56. remapInnerClassNames calls it on classNamePrefix, a String, despite the parameter
     * name; the result decides whether a separator is needed.
     */
    private static int stringLength(Object stringBuilder) {
        CallSiteCell linked = CallSiteCell.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(56,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToInt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(56, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * One-object-to-int site type, shared by slots 56, 57, 58 and 60.
     */
    private static MethodType typeToInt() {
        return MethodType.methodType(Integer.TYPE, Object.class);
    }

    /**
     * Slot 57. Gives the end of the current match, which is compared with the length of className.
     */
    private static int matcherEnd(Object matcher) {
        CallSiteCell linked = CallSiteCell.cells.get(57);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(57,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToInt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(57, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(matcher);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 58. Gives the length of className for the end-of-input test.
     */
    private static int stringLength2(Object string) {
        CallSiteCell linked = CallSiteCell.cells.get(58);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(58,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToInt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(58, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(string);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 59. Returns a primitive char, which is compared with '.' at the position where the
     * match starts.
     */
    private static char charAt(Object string, int index) {
        CallSiteCell linked = CallSiteCell.cells.get(59);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(59,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToCharAt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(59, null, error);
            }
        }
        try {
            return (char) ((CallSite) linked.get()).getTarget().invokeExact(string, index);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Site type with a char result from an Object and an int, used only by slot 59.
     */
    private static MethodType typeToCharAt() {
        return MethodType.methodType(Character.TYPE, Object.class, Integer.TYPE);
    }

    /**
     * Slot 60. Gives the start of the current match, used as the index for charAt.
     */
    private static int matcherStart(Object matcher) {
        CallSiteCell linked = CallSiteCell.cells.get(60);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(60,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToInt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(60, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(matcher);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 61. Turns the prefix-plus-separator builder back into a String.
     */
    private static String toText6(Object stringBuilder) {
        CallSiteCell linked = CallSiteCell.cells.get(61);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(61,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(61, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 62. The outer append, adding the separator text after the prefix.
     */
    private static StringBuilder appendText13(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(62);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(62,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBuilder(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(62, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 63. The inner append, putting the chosen prefix into a fresh builder.
     */
    private static StringBuilder appendText14(Object left, Object right) {
        CallSiteCell linked = CallSiteCell.cells.get(63);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(63,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBuilder(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(63, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 64. Copies the text since the previous match into the buffer, followed by the
     * replacement.
     */
    private static Matcher appendReplacement(Object matcher, Object buffer, Object replacement) {
        CallSiteCell linked = CallSiteCell.cells.get(64);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(64,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeThreeToMatcher(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(64, null, error);
            }
        }
        try {
            return (Matcher) ((CallSite) linked.get()).getTarget().invokeExact(matcher, buffer, replacement);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Site type with a Matcher result from three objects, used only by slot 64.
     */
    private static MethodType typeThreeToMatcher() {
        return MethodType.methodType(Matcher.class, Object.class, Object.class, Object.class);
    }

    /**
     * Slot 65. Called on classNamePrefix, a String, so the replacement is passed as that string's
     * text.
     */
    private static String toText7(Object stringBuilder) {
        CallSiteCell linked = CallSiteCell.cells.get(65);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(65,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(65, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringBuilder);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 66. Copies the unmatched remainder of className into the buffer.
     */
    private static StringBuffer appendTail(Object matcher, Object buffer) {
        CallSiteCell linked = CallSiteCell.cells.get(66);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(66,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeTwoToBuffer(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(66, null, error);
            }
        }
        try {
            return (StringBuffer) ((CallSite) linked.get()).getTarget().invokeExact(matcher, buffer);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Site type with a StringBuffer result from two objects, used only by slot 66.
     */
    private static MethodType typeTwoToBuffer() {
        return MethodType.methodType(StringBuffer.class, Object.class, Object.class);
    }

    /**
     * Slot 67, the highest slot in use, which is why the cell table has 68 entries.
     */
    private static String bufferToString(Object buffer) {
        CallSiteCell linked = CallSiteCell.cells.get(67);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(67,
                        CallSiteCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", typeToString(), ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(67, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(buffer);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    // Decodes the member reference carried in the arguments and binds it as a constant call site
    private static Object bootstrap(Object lookup, Object name, Object methodType, Object args) {
        try {
            // All four accumulators start at zero on every call, so the decoded output depends
            // only on the key and the characters, not on earlier calls.
            int mutable1 = 0;
            int mutable2 = 0;
            int mutable3 = 0;
            int mutable4 = 0;
            // Builds four 32-bit words from the first eight chars of name, with the odd-index char
            // as the high half. For example, chars 0x0001 and 0x0002 give key[0] = 0x00020001.
            int[] key = new int[4];
            char[] keyChars;
            // name may be a char array or a String. Casting a String to char[] throws
            // ClassCastException, which is caught, and then toCharArray is used; linkSite passes
            // Strings, so the fallback is the path taken.
            try {
                keyChars = (char[]) name;
            } catch (Exception e) {
                keyChars = ((String) name).toCharArray();
            }
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];
            char[] decoded;
            // A char array passed in would be decoded in place and so changed for the caller,
            // while the String path decodes a fresh copy from toCharArray.
            try {
                decoded = (char[]) args;
            } catch (Exception e) {
                decoded = ((String) args).toCharArray();
            }
            int decodedLength = decoded.length;
            for (int decodedIndex = 0; decodedIndex < decodedLength; ++decodedIndex) {
                // Every eight characters the state is stirred for 48 rounds, each adding key word
                // round % 4 plus the round number. Java int overflow wraps silently, so the sums
                // never fail.
                if (decodedIndex % 8 == 0)
                    for (int round = 0; round <= 47; ++round) {
                        mutable2 += mutable1 + ((mutable1 << 6 ^ mutable1 >> 8) + (key[round % 4] + round));
                        mutable1 += mutable2 + ((mutable2 << 6 ^ mutable2 >> 8) + (key[round % 4] + round));
                        mutable4 += mutable3 + ((mutable3 << 6 ^ mutable3 >> 8) + (key[round % 4] + round));
                        mutable3 += mutable4 + ((mutable4 << 6 ^ mutable4 >> 8) + (key[round % 4] + round));
                    }
                // Positions 0 to 3 and 4 to 7 use the same four words: even positions take the
                // high 16 bits of mutable1 or mutable3, and odd positions take the low 16 bits of
                // mutable2 or mutable4 through the char cast. For example, index 9 gives 9 % 8 =
                // 1, so it uses mutable2 as refreshed at index 8.
                switch (decodedIndex % 8) {
                    case 0:
                        decoded[decodedIndex] = (char) (decoded[decodedIndex] ^ mutable1 >> 16);
                        break;
                    case 1:
                        decoded[decodedIndex] = (char) (decoded[decodedIndex] ^ mutable2);
                        break;
                    case 2:
                        decoded[decodedIndex] = (char) (decoded[decodedIndex] ^ mutable3 >> 16);
                        break;
                    case 3:
                        decoded[decodedIndex] = (char) (decoded[decodedIndex] ^ mutable4);
                        break;
                    case 4:
                        decoded[decodedIndex] = (char) (decoded[decodedIndex] ^ mutable1 >> 16);
                        break;
                    case 5:
                        decoded[decodedIndex] = (char) (decoded[decodedIndex] ^ mutable2);
                        break;
                    case 6:
                        decoded[decodedIndex] = (char) (decoded[decodedIndex] ^ mutable3 >> 16);
                        break;
                    case 7:
                        decoded[decodedIndex] = (char) (decoded[decodedIndex] ^ mutable4);
                        break;
                }
            }
            // Decoded layout: char 0 is the kind, char 1 is the owner length L, and the owner name
            // fills L chars starting at index 2. Char L+2 is the member name length N, the name
            // starts at L+3, and the descriptor runs from L+N+3 to the end. With L=10 and N=4, the
            // owner is at 2 to 11, N at 12, the name at 13 to 16, and the descriptor from 17.
            Class<?> owner = Class.forName(new String(decoded, 2, decoded[1]));
            // The descriptor is resolved with Reflector's class loader, so the types it names must
            // be visible to that loader.
            MethodType type = MethodType.fromMethodDescriptorString(new String(decoded, decoded[1] + decoded[decoded[1] + 2] + 3, decoded.length - (decoded[1] + decoded[decoded[1] + 2] + 3)), Reflector.class.getClassLoader());
            MethodHandle methodHandle;
            // 184 is the invokestatic opcode
            switch (decoded[0]) {
                case 184:
                    methodHandle = ((MethodHandles.Lookup) lookup).findStatic(owner,
                            new String(decoded, decoded[1] + 3, decoded[decoded[1] + 2]), type);
                    break;
                // Any kind other than the static case uses findVirtual, whose handle takes the
                // receiver as an extra first parameter. This is how a one-argument site such as
                // fieldName maps onto an instance method that takes no parameters.
                default:
                    methodHandle = ((MethodHandles.Lookup) lookup).findVirtual(owner,
                            new String(decoded, decoded[1] + 3, decoded[decoded[1] + 2]), type);
                    break;
            }
            // asType adapts the handle to the exact type the site requested, adding casts and
            // boxing, so linkSite's type check passes. A ConstantCallSite's target never changes
            // after linking.
            return new ConstantCallSite(methodHandle.asType((MethodType) methodType));
        } catch (Exception e) {
            // Any Exception during decoding or lookup becomes a BootstrapMethodError without a
            // message or cause. linkSite lets Errors through, and the calling helper caches it as
            // the slot's LinkageError.
            throw new BootstrapMethodError();
        }
    }

    /**
     * Holds either a linked value or the LinkageError from linking it; both fields are final, so a
     * cell never changes after it is made.
     */
    private static final class CallSiteCell {
        /**
         * Slot ids 0 to 67 are each fixed to one helper. A new helper needs an unused id, and an
         * id above 67 also needs a larger length.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(68);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, so the first cell stored wins. The cell returned
         * may therefore be another thread's, and a cached failure stays for good.
         */
        static CallSiteCell keep(int id, Object value, LinkageError error) {
            cells.compareAndSet(id, null, new CallSiteCell(value, error));
            return cells.get(id);
        }

        /**
         * Throws the stored error on every call, so a failed link fails each later use in the same
         * way.
         */
        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * invokeWithArguments spreads the four arguments into bootstrap's parameters. The result
         * must be a CallSite whose target type equals args[2], the requested MethodType. Errors
         * pass through unchanged, and any other Throwable is wrapped in BootstrapMethodError.
         */
        static Object linkSite(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object linkConstant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * If the cause is already a LinkageError, it is returned as is. Otherwise the exception
         * type picks the error: for example, a NoSuchMethodException without a cause becomes a
         * NoSuchMethodError with the same message and the exception as its cause. Unlisted types
         * become IncompatibleClassChangeError.
         */
        static LinkageError linkFailure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * T is inferred at each call site, and after erasure the cast is unchecked, so a checked
         * throwable escapes without being declared. The method never returns normally.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}

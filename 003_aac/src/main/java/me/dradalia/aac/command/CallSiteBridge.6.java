/*
 * Routes fifteen private static helpers through lazily linked java.lang.invoke call sites, each
 * helper owning one integer key from 57 to 71 in the shared CallsiteLinkage.cells table. On a miss
 * a helper passes bootstrap(), a lookup made in this class, a method type and two empty strings to
 * CallsiteLinkage.site, stores the outcome through keep, then casts the stored value to CallSite
 * and calls its current target with invokeExact. Any Throwable from that call goes to
 * CallsiteLinkage.pass and its result is thrown. The helpers differ only in key, method type and
 * return handling.
 */
package me.dradalia.aac.command;

import java.lang.invoke.MethodHandles;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;

/**
 * Declares the Bukkit CommandExecutor and Listener interfaces; every helper below is static, so no
 * instance state is involved and all of them read and write the one CallsiteLinkage table.
 */
public class CallSiteBridge implements CommandExecutor, Listener {

    // Each helper links its call site once, keeps the result (or the link error) in the shared
    // cell table and then invokes the linked target.

    private static boolean isAllowed(Object value, Object literal) {
        // Key 58 is used by no other helper in this class; sharing a key would hand this helper a
        // call site built for another method type, and invokeExact would then reject it.
        CallsiteLinkage linked = CallsiteLinkage.cells.get(58);
        // A null cell means nothing has been kept under 58 yet, so this call does the linking.
        if (linked == null) {
            try {
                // MethodHandles.lookup() runs inside this class, so the lookup carries its access
                // rights; booleanPairType() has to describe (Object,Object)boolean, since
                // invokeExact below demands exactly the type formed by the Object parameters and
                // the boolean cast.
                linked = CallsiteLinkage.keep(58, CallsiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
            } catch (LinkageError error) {
                // A LinkageError is kept in the cell with null as the site instead of escaping
                // from linking.
                linked = CallsiteLinkage.keep(58, null, error);
            }
        }
        try {
            // getTarget() is read on every call, so if the site is mutable, a target set on it
            // later is used from the next call on.
            return (boolean) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(value, literal);
        } catch (Throwable thrown) {
            // This catch also takes a ClassCastException from the CallSite cast or a
            // WrongMethodTypeException from invokeExact; with no throws clause declared, whatever
            // pass returns must be unchecked, and the throw ends the method for the compiler.
            throw CallsiteLinkage.pass(thrown);
        }
    }

    private static boolean isMatch(Object value, Object literal) {
        // Same steps as isAllowed under key 59; dropping the (boolean) cast would make invokeExact
        // expect an Object return and fail at run time.
        CallsiteLinkage linked = CallsiteLinkage.cells.get(59);
        if (linked == null) {
            try {
                linked = CallsiteLinkage.keep(59, CallsiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
            } catch (LinkageError error) {
                linked = CallsiteLinkage.keep(59, null, error);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(value, literal);
        } catch (Throwable thrown) {
            throw CallsiteLinkage.pass(thrown);
        }
    }

    private static String textOf(Object value) {
        // Key 60 holds a one-argument site; stringType() must be (Object)String to match the
        // single Object argument and the (String) cast.
        CallsiteLinkage linked = CallsiteLinkage.cells.get(60);
        if (linked == null) {
            try {
                linked = CallsiteLinkage.keep(60, CallsiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = CallsiteLinkage.keep(60, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallsiteLinkage.pass(thrown);
        }
    }

    private static StringBuilder builderTo(Object builder, Object value) {
        CallsiteLinkage linked = CallsiteLinkage.cells.get(61);
        if (linked == null) {
            try {
                // builderPairType() must be (Object,Object)StringBuilder; the builder parameter is
                // declared Object, so the handle is called with Object even when a StringBuilder
                // is passed in.
                linked = CallsiteLinkage.keep(61, CallsiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", builderPairType(), ""), null);
            } catch (LinkageError error) {
                linked = CallsiteLinkage.keep(61, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallsiteLinkage.pass(thrown);
        }
    }

    private static boolean isEqual(Object value, Object literal) {
        // Key 67 links with booleanPairType(), the same method type as keys 58 and 59.
        CallsiteLinkage linked = CallsiteLinkage.cells.get(67);
        if (linked == null) {
            try {
                linked = CallsiteLinkage.keep(67, CallsiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
            } catch (LinkageError error) {
                linked = CallsiteLinkage.keep(67, null, error);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(value, literal);
        } catch (Throwable thrown) {
            throw CallsiteLinkage.pass(thrown);
        }
    }

    private static String textAt(Object value) {
        // Key 68 links another (Object)String site through stringType().
        CallsiteLinkage linked = CallsiteLinkage.cells.get(68);
        if (linked == null) {
            try {
                linked = CallsiteLinkage.keep(68, CallsiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = CallsiteLinkage.keep(68, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallsiteLinkage.pass(thrown);
        }
    }

    private static StringBuilder builderAt(Object builder, Object value) {
        // Key 69 links a builder-pair site; the result is the StringBuilder the target returns.
        CallsiteLinkage linked = CallsiteLinkage.cells.get(69);
        if (linked == null) {
            try {
                linked = CallsiteLinkage.keep(69, CallsiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", builderPairType(), ""), null);
            } catch (LinkageError error) {
                linked = CallsiteLinkage.keep(69, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallsiteLinkage.pass(thrown);
        }
    }

    private static StringBuilder builderWith(Object builder, Object value) {
        // Key 62 uses builderPairType(), so its target must take two Object arguments and return
        // StringBuilder.
        CallsiteLinkage linked = CallsiteLinkage.cells.get(62);
        if (linked == null) {
            try {
                linked = CallsiteLinkage.keep(62, CallsiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", builderPairType(), ""), null);
            } catch (LinkageError error) {
                linked = CallsiteLinkage.keep(62, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallsiteLinkage.pass(thrown);
        }
    }

    private static StringBuilder builderOf(Object builder, Object value) {
        // Key 65 follows the same builder-pair steps.
        CallsiteLinkage linked = CallsiteLinkage.cells.get(65);
        if (linked == null) {
            try {
                linked = CallsiteLinkage.keep(65, CallsiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", builderPairType(), ""), null);
            } catch (LinkageError error) {
                linked = CallsiteLinkage.keep(65, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallsiteLinkage.pass(thrown);
        }
    }

    private static String textFrom(Object value) {
        // Key 64 links a third (Object)String site.
        CallsiteLinkage linked = CallsiteLinkage.cells.get(64);
        if (linked == null) {
            try {
                linked = CallsiteLinkage.keep(64, CallsiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linked = CallsiteLinkage.keep(64, null, error);
            }
        }
        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallsiteLinkage.pass(thrown);
        }
    }

    private static void sendPair(Object first, Object second) {
        CallsiteLinkage linked = CallsiteLinkage.cells.get(63);
        if (linked == null) {
            try {
                // voidPairType() must be (Object,Object)void, because the call below has no cast
                // and is used as a statement, which invokeExact reads as a void return.
                linked = CallsiteLinkage.keep(63, CallsiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linked = CallsiteLinkage.keep(63, null, error);
            }
        }
        try {
            ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallsiteLinkage.pass(thrown);
        }
    }

    private static StringBuilder builderFor(Object builder, Object value) {
        // Key 66 links one more builder-pair site.
        CallsiteLinkage linked = CallsiteLinkage.cells.get(66);
        if (linked == null) {
            try {
                linked = CallsiteLinkage.keep(66, CallsiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", builderPairType(), ""), null);
            } catch (LinkageError error) {
                linked = CallsiteLinkage.keep(66, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallsiteLinkage.pass(thrown);
        }
    }

    private static StringBuilder builderFrom(Object builder, Object value) {
        // Key 57 is the lowest key in the table range used here.
        CallsiteLinkage linked = CallsiteLinkage.cells.get(57);
        if (linked == null) {
            try {
                linked = CallsiteLinkage.keep(57, CallsiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", builderPairType(), ""), null);
            } catch (LinkageError error) {
                linked = CallsiteLinkage.keep(57, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallsiteLinkage.pass(thrown);
        }
    }

    private static void sendSplit(Object first, Object second) {
        CallsiteLinkage linked = CallsiteLinkage.cells.get(71);
        if (linked == null) {
            try {
                // Key 71, the highest, also links through voidPairType(), so this target returns
                // nothing either.
                linked = CallsiteLinkage.keep(71, CallsiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", voidPairType(), ""), null);
            } catch (LinkageError error) {
                linked = CallsiteLinkage.keep(71, null, error);
            }
        }
        try {
            ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallsiteLinkage.pass(thrown);
        }
    }

    private static StringBuilder builderSplit(Object builder, Object value) {
        // Key 70 links the last builder-pair site; each key from 57 to 71 appears in exactly one
        // helper.
        CallsiteLinkage linked = CallsiteLinkage.cells.get(70);
        if (linked == null) {
            try {
                linked = CallsiteLinkage.keep(70, CallsiteLinkage.site(bootstrap(), MethodHandles.lookup(), "", builderPairType(), ""), null);
            } catch (LinkageError error) {
                linked = CallsiteLinkage.keep(70, null, error);
            }
        }
        try {
            return (StringBuilder) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw CallsiteLinkage.pass(thrown);
        }
    }
}

/*
 * Every helper here resolves a call site by a fixed index in the shared CallSiteCell.cells table.
 * On first use it builds the site from bootstrap(), this class's lookup and a MethodType, then
 * hands the result, or the LinkageError, to CallSiteCell.keep. After that it invokes the site's
 * target with invokeExact. Indexes 87 through 101 each belong to one helper. The MethodType picked
 * when linking must equal the static call type formed at the invoke line, down to the cast.
 */
package me.dradalia.aac.command;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;

/**
 * Invokes dynamically linked call sites. Each slot is linked on first use, and the linked site or the
 * linkage failure is cached under the slot's index.
 */
public class CallSiteBridge implements CommandExecutor, Listener {

    /**
     * Index 87 helper: two Object arguments in, StringBuilder out. builderOfTwoObjects() must
     * describe exactly that type, or invokeExact rejects the call.
     */
    private static StringBuilder concatClickCommandMobile(Object lhs, Object rhs) {
        // Only a missing cell triggers linking; once a cell exists, later calls skip straight to
        // the invoke.
        CallSiteCell cell = CallSiteCell.cells.get(87);
        if (cell == null) {
            try {
                // Only LinkageError is caught around the link step; other exceptions from site or
                // bootstrap escape without reaching keep.
                cell = CallSiteCell.keep(87,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderOfTwoObjects(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // A failed link is recorded by passing null as the site and the error alongside
                // it, so the caller still gets a cell to call get() on.
                cell = CallSiteCell.keep(87, null, error);
            }
        }
        try {
            // The cast to StringBuilder and the Object static types of lhs and rhs make up the
            // exact call type. Removing the cast or passing a more specific static type yields
            // WrongMethodTypeException.
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(lhs, rhs);
        } catch (Throwable thrown) {
            // Whatever is thrown inside the try, from get, the target or a type mismatch, is
            // wrapped by CallSiteCell.pass and rethrown, since no checked exceptions are declared.
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Index 88 helper, with the same flow and (Object, Object)StringBuilder shape as index 87.
     */
    private static StringBuilder concatClickCommandAlertMessage(Object lhs, Object rhs) {
        CallSiteCell cell = CallSiteCell.cells.get(88);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(88,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderOfTwoObjects(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // This failure is kept under 88 alone and has no effect on linking other indexes.
                cell = CallSiteCell.keep(88, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(lhs, rhs);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Index 89 helper. The lookup index and both keep indexes must match, or the outcome is kept
     * in one place and searched for in another.
     */
    private static StringBuilder concatClickCommandDownloadMessage(Object lhs, Object rhs) {
        CallSiteCell cell = CallSiteCell.cells.get(89);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(89,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderOfTwoObjects(),
                        ""),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(89, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(lhs, rhs);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Index 90 helper, linked with voidOfObject(): one Object in, nothing back.
     */
    private static void bukkitSendMessage(Object value) {
        CallSiteCell cell = CallSiteCell.cells.get(90);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(90,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", voidOfObject(),
                        ""),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(90, null, error);
            }
        }
        // The invoke below has no cast and is not assigned, so its call type returns void. Using
        // its value would alter that type and break the match with voidOfObject().
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * The (Object)void type for index 90; the target's parameter must be declared as Object
     * itself.
     */
    private static MethodType voidOfObject() {
        return MethodType.methodType(void.class, new Class<?>[]{Object.class});
    }

    /**
     * Index 91 helper, with one Object in and a String out, following stringOfObject().
     */
    private static String toStringAtSlot91(Object value) {
        CallSiteCell cell = CallSiteCell.cells.get(91);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(91,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", stringOfObject(),
                        ""),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(91, null, error);
            }
        }
        try {
            // The String cast fixes the call's return type, which must equal the one from
            // stringOfObject().
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder concatWithAttackValues(Object lhs, Object rhs) {
        CallSiteCell cell = CallSiteCell.cells.get(92);
        if (cell == null) {
            // Two threads that both find index 92 empty will each run this link attempt, and each
            // uses whatever cell keep hands back to it.
            try {
                cell = CallSiteCell.keep(92,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderOfTwoObjects(),
                        ""),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(92, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(lhs, rhs);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder concatClickCommandExempt(Object lhs, Object rhs) {
        CallSiteCell cell = CallSiteCell.cells.get(93);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(93,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderOfTwoObjects(),
                        ""),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(93, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(lhs, rhs);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Index 94 helper with the (Object)String shape, the same flow as index 91.
     */
    private static String toStringAtSlot94(Object value) {
        CallSiteCell cell = CallSiteCell.cells.get(94);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(94,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", stringOfObject(),
                        ""),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(94, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder concatResolveClickCommandEntry(Object lhs, Object rhs) {
        CallSiteCell cell = CallSiteCell.cells.get(95);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(95,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderOfTwoObjects(),
                        ""),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(95, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(lhs, rhs);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Index 96 helper with the (Object, Object)StringBuilder shape.
     */
    private static StringBuilder concatResolveLastEnableClickCommand(Object lhs, Object rhs) {
        CallSiteCell cell = CallSiteCell.cells.get(96);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(96,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderOfTwoObjects(),
                        ""),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(96, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(lhs, rhs);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String toStringAtSlot97(Object value) {
        CallSiteCell cell = CallSiteCell.cells.get(97);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(97,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", stringOfObject(),
                        ""),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(97, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Index 98 helper with the (Object, Object)StringBuilder shape.
     */
    private static StringBuilder concatTokenMessage(Object lhs, Object rhs) {
        CallSiteCell cell = CallSiteCell.cells.get(98);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(98,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderOfTwoObjects(),
                        ""),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(98, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(lhs, rhs);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Index 99 helper, the final one here linked with builderOfTwoObjects().
     */
    private static StringBuilder concatSendDownloadLinkVersion(Object lhs, Object rhs) {
        CallSiteCell cell = CallSiteCell.cells.get(99);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(99,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderOfTwoObjects(),
                        ""),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(99, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(lhs, rhs);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Index 100 takes two Object arguments but links with stringOfTwoObjects(), so the result cast
     * below is String, not StringBuilder.
     */
    private static String concatScopedPunishmentToken(Object lhs, Object rhs) {
        CallSiteCell cell = CallSiteCell.cells.get(100);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(100,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", stringOfTwoObjects(),
                        ""),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(100, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(lhs, rhs);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * The (Object, Object)String type for index 100; the parameter order matches the order of lhs
     * then rhs.
     */
    private static MethodType stringOfTwoObjects() {
        return MethodType.methodType(String.class, new Class<?>[]{Object.class, Object.class});
    }

    /**
     * Index 101 helper, linked with booleanOfTwoObjects(), whose target yields a primitive
     * boolean.
     */
    private static boolean meanApproximatelyEqualCached(Object lhs, Object rhs) {
        CallSiteCell cell = CallSiteCell.cells.get(101);
        if (cell == null) {
            try {
                cell = CallSiteCell.keep(101,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", booleanOfTwoObjects(),
                        ""),
                        null);
            } catch (LinkageError error) {
                cell = CallSiteCell.keep(101, null, error);
            }
        }
        try {
            // Casting to primitive boolean, not Boolean, makes the exact call type return boolean,
            // so a target declared as returning Boolean would not match and would not be unboxed.
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(lhs, rhs);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }
}

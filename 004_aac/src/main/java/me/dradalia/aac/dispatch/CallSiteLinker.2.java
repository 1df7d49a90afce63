/*
 * Holds sixteen private static stubs, for cells 5 through 20, each of which calls a dynamically
 * linked call site whose target returns a Service, UUID, Entry or boolean. The first time a stub
 * is used, it asks SiteLink.site for a CallSite. The site is built from bootstrapHandle(), this
 * class's lookup and a MethodType from one of the small type helpers, and SiteLink.keep stores it
 * under the stub's cell number. Later calls read the stored link from SiteLink.cells. The stubs
 * share only that cell table, so each cell number must stay tied to one call type.
 */
package me.dradalia.aac.dispatch;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.UUID;

class CallSiteLinker implements Runnable {

    // Each stub links its call site lazily into a numbered cell; a failed link is cached and rethrown on use.
    private static Service serviceFromCell5() {
        // Only a null cell triggers linking; a cell that already holds a link, whether it
        // succeeded or failed, skips straight to the invocation.
        SiteLink linked = SiteLink.cells.get(5);
        if (linked == null) {
            try {
                // MethodHandles.lookup() is evaluated inside this class, so the bootstrap gets
                // this class's access rights. The MethodType passed here must equal the type
                // implied by the invokeExact call below.
                linked = SiteLink.keep(5,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgServiceType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // Only LinkageError is caught, so any other exception thrown while linking reaches
                // the caller and leaves cell 5 empty for the next attempt.
                linked = SiteLink.keep(5, null, error);
            }
        }
        try {
            // invokeExact compares the call's static type against the target's type with no
            // conversion. Here the cast makes the call type () returning Service, which matches
            // noArgServiceType(); casting to any other type would throw WrongMethodTypeException.
            return (Service) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            // invokeExact is declared to throw Throwable, so this catch covers failures from the
            // target as well as from linked.get(). Throwing pass's result lets the compiler treat
            // the method as ending here without a return.
            throw SiteLink.pass(thrown);
        }
    }

    /**
     * Call type for the zero-argument stubs for cells 5, 11, 16 and 20: no parameters, with a
     * Service result.
     */
    private static MethodType noArgServiceType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(Service.class, parameters);
    }

    /**
     * The parameter is declared Object because oneArgUuidType() fixes the site's parameter to
     * Object.class. A caller may pass a String, since the call below uses this parameter's
     * declared type, not the runtime class.
     */
    private static UUID uuidFromCell6(Object argument) {
        SiteLink linked = SiteLink.cells.get(6);
        if (linked == null) {
            try {
                linked = SiteLink.keep(6,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", oneArgUuidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = SiteLink.keep(6, null, error);
            }
        }
        try {
            // The (UUID) cast and the single Object argument together give the call type (Object)
            // returning UUID, which is exactly what cells 6, 12 and 17 are linked with.
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw SiteLink.pass(thrown);
        }
    }

    /**
     * Shared by the UUID stubs for cells 6, 12 and 17; each of them still links its own site in
     * its own cell.
     */
    private static MethodType oneArgUuidType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Same linking steps as cell 5, but with a one-argument type whose result is Entry.
     */
    private static Entry entryFromCell7(Object argument) {
        SiteLink linked = SiteLink.cells.get(7);
        if (linked == null) {
            try {
                linked = SiteLink.keep(7,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", oneArgEntryType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = SiteLink.keep(7, null, error);
            }
        }
        try {
            return (Entry) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw SiteLink.pass(thrown);
        }
    }

    /**
     * Used by cells 7 and 19, so both stubs must keep a single Object parameter and an (Entry)
     * cast.
     */
    private static MethodType oneArgEntryType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Entry.class, parameters);
    }

    /**
     * flag is a primitive boolean to match boolean.class in objectFlagToBooleanType(). Declaring
     * it Boolean would change the call type to (Object, Boolean) and break invokeExact.
     */
    private static boolean testFromCell8(Object receiver, boolean flag) {
        SiteLink linked = SiteLink.cells.get(8);
        if (linked == null) {
            try {
                linked = SiteLink.keep(8,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", objectFlagToBooleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = SiteLink.keep(8, null, error);
            }
        }
        try {
            // The (boolean) cast sets the call's return type to primitive boolean; a (Boolean)
            // cast would not match the linked type.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver, flag);
        } catch (Throwable thrown) {
            throw SiteLink.pass(thrown);
        }
    }

    /**
     * Only cell 8 links with this type, taking a receiver object plus a primitive flag.
     */
    private static MethodType objectFlagToBooleanType() {
        Class<?>[] parameters = {Object.class, boolean.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Cells 9, 10, 14, 15 and 18 all use twoArgEntryType(), but each links its own call site in
     * its own cell, so the five are independent even though their signatures match.
     */
    private static Entry entryFromCell9(Object first, Object second) {
        SiteLink linked = SiteLink.cells.get(9);
        if (linked == null) {
            try {
                linked = SiteLink.keep(9,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", twoArgEntryType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = SiteLink.keep(9, null, error);
            }
        }
        try {
            // Both arguments keep their declared Object types here, matching the two Object.class
            // parameters of twoArgEntryType().
            return (Entry) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw SiteLink.pass(thrown);
        }
    }

    /**
     * Differs from entryFromCell9 only in its cell number.
     */
    private static Entry entryFromCell10(Object first, Object second) {
        SiteLink linked = SiteLink.cells.get(10);
        if (linked == null) {
            try {
                linked = SiteLink.keep(10,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", twoArgEntryType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = SiteLink.keep(10, null, error);
            }
        }
        try {
            return (Entry) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw SiteLink.pass(thrown);
        }
    }

    /**
     * Same call type as cell 5 but a separate cell, so it links and caches its own site.
     */
    private static Service serviceFromCell11() {
        SiteLink linked = SiteLink.cells.get(11);
        if (linked == null) {
            try {
                linked = SiteLink.keep(11,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgServiceType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = SiteLink.keep(11, null, error);
            }
        }
        try {
            return (Service) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw SiteLink.pass(thrown);
        }
    }

    /**
     * Same steps as cell 6, stored in cell 12.
     */
    private static UUID uuidFromCell12(Object argument) {
        SiteLink linked = SiteLink.cells.get(12);
        if (linked == null) {
            try {
                linked = SiteLink.keep(12,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", oneArgUuidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = SiteLink.keep(12, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw SiteLink.pass(thrown);
        }
    }

    /**
     * Links with noArgBooleanType(), so the call below must stay a (boolean) invokeExact() with no
     * arguments for the types to match.
     */
    private static boolean flagFromCell13() {
        SiteLink linked = SiteLink.cells.get(13);
        if (linked == null) {
            try {
                linked = SiteLink.keep(13,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgBooleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = SiteLink.keep(13, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw SiteLink.pass(thrown);
        }
    }

    /**
     * Two-argument Entry stub stored in cell 14, using the same steps as cell 9.
     */
    private static Entry entryFromCell14(Object first, Object second) {
        SiteLink linked = SiteLink.cells.get(14);
        if (linked == null) {
            try {
                linked = SiteLink.keep(14,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", twoArgEntryType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = SiteLink.keep(14, null, error);
            }
        }
        try {
            return (Entry) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw SiteLink.pass(thrown);
        }
    }

    /**
     * Two-argument Entry stub stored in cell 15; a failed link here does not affect cell 14.
     */
    private static Entry entryFromCell15(Object first, Object second) {
        SiteLink linked = SiteLink.cells.get(15);
        if (linked == null) {
            try {
                linked = SiteLink.keep(15,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", twoArgEntryType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = SiteLink.keep(15, null, error);
            }
        }
        try {
            return (Entry) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw SiteLink.pass(thrown);
        }
    }

    /**
     * Third stub sharing noArgServiceType(), kept apart from cells 5 and 11 only by its cell
     * number.
     */
    private static Service serviceFromCell16() {
        SiteLink linked = SiteLink.cells.get(16);
        if (linked == null) {
            try {
                linked = SiteLink.keep(16,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgServiceType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = SiteLink.keep(16, null, error);
            }
        }
        try {
            return (Service) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw SiteLink.pass(thrown);
        }
    }

    /**
     * One-argument UUID stub stored in cell 17, with the same steps as cell 6.
     */
    private static UUID uuidFromCell17(Object argument) {
        SiteLink linked = SiteLink.cells.get(17);
        if (linked == null) {
            try {
                linked = SiteLink.keep(17,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", oneArgUuidType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = SiteLink.keep(17, null, error);
            }
        }
        try {
            return (UUID) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw SiteLink.pass(thrown);
        }
    }

    /**
     * Last of the two-argument Entry stubs, using cell 18.
     */
    private static Entry entryFromCell18(Object first, Object second) {
        SiteLink linked = SiteLink.cells.get(18);
        if (linked == null) {
            try {
                linked = SiteLink.keep(18,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", twoArgEntryType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = SiteLink.keep(18, null, error);
            }
        }
        try {
            return (Entry) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw SiteLink.pass(thrown);
        }
    }

    /**
     * Same one-argument Entry type as cell 7, but it uses cell 19 and so links its own site.
     */
    private static Entry entryFromCell19(Object argument) {
        SiteLink linked = SiteLink.cells.get(19);
        if (linked == null) {
            try {
                linked = SiteLink.keep(19,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", oneArgEntryType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = SiteLink.keep(19, null, error);
            }
        }
        try {
            return (Entry) ((CallSite) linked.get()).getTarget().invokeExact(argument);
        } catch (Throwable thrown) {
            throw SiteLink.pass(thrown);
        }
    }

    /**
     * Fourth stub with noArgServiceType(). In the shown code only its cell number separates its
     * link from those of cells 5, 11 and 16.
     */
    private static Service serviceFromCell20() {
        SiteLink linked = SiteLink.cells.get(20);
        if (linked == null) {
            try {
                linked = SiteLink.keep(20,
                        SiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgServiceType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = SiteLink.keep(20, null, error);
            }
        }
        try {
            return (Service) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw SiteLink.pass(thrown);
        }
    }
}

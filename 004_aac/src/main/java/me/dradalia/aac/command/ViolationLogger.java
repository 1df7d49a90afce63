/*
 * Sends each violation entry to permitted online players, the console and aac.log, and appends it
 * as a record to a file in the plugin's data folder, named from a player's name, while aac.player
 * is set. beginLogging opens that file in append mode and writes heading lines built from the
 * player's name, UUID and AAC's package. It then copies the filtered lines of a data-folder file,
 * sets aac.player and writes a first record. log and logForTarget then write only entries tied to
 * that player. stopLogging writes a last record, clears aac.player and runs shutdown. Nearly every
 * library call goes through a private static wrapper whose call site bootstrap binds on first use,
 * cached in a Linkage cell.
 */
package me.dradalia.aac.command;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReferenceArray;

import me.dradalia.aac.AAC;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ViolationLogger {

    /**
     * Public and mutable, so other code can add or remove UUIDs; log skips staff notification for
     * any online player whose UUID is listed. ArrayList.contains scans linearly and duplicate
     * entries change nothing, and the list has no synchronization, so changes from other threads
     * need outside locking.
     */
    public List<UUID> excludedPlayers = new ArrayList<>();
    SimpleDateFormat dateFormat = new SimpleDateFormat(ObfuscatedStrings.A(""));
    private AAC aac;
    /**
     * fileWriter and writer stay null until openLogFile succeeds; writer wraps fileWriter, and
     * writeEntry treats a null writer as no file being open.
     */
    private FileWriter fileWriter;
    private PrintWriter writer;
    /**
     * These initial values are the fallbacks the constructor passes to getBoolean, so a missing
     * config key leaves console output on and staff notification off.
     */
    private boolean logToConsole = true;
    private boolean notifyStaff = false;
    /**
     * Created in the constructor with a reference to this logger; shutdown passes it to
     * interruptThread.
     */
    private Thread workerThread;
    private Thread pollerThread;
    /**
     * Unbounded queue of strings, reachable from outside this class only through getQueue.
     */
    private BlockingQueue<String> queue = new LinkedBlockingQueue<>();

    public ViolationLogger(AAC aac) {
        this.aac = aac;
        // Field initializers have already run when this line executes, so each getBoolean call
        // falls back to the field's initial value when its key is absent.
        this.logToConsole = aac.getConfig().getBoolean(ObfuscatedStrings.A(""), logToConsole);
        this.notifyStaff = aac.getConfig().getBoolean(ObfuscatedStrings.A(""), notifyStaff);

        // The new WriterThread receives this logger before the constructor has returned.
        workerThread = new WriterThread(this, ObfuscatedStrings.A(""));
    }


    /**
     * Fans one entry out in a fixed order: staff chat, console, aac.log, then the file. The first
     * two steps depend on the config flags, aac.log always runs, and the file step runs only while
     * a player is tracked and the entry passes containsName.
     */
    public void log(String entry) {
        // The if has no braces, so the whole for loop is its body; with notifyStaff false no
        // player is messaged.
        if (notifyStaff)
            // Send a message to all permitted players who have not opted out
            for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                // Players whose UUID is in excludedPlayers are skipped even when they pass the
                // permission check.
                if (player.hasPermission(ObfuscatedStrings.A("")) && !excludedPlayers.contains(player.getUniqueId())) {
                    // A new StringBuilder is passed through appendLabel and appendMessage for each
                    // recipient, so the text is rebuilt once per player rather than shared.
                    player.sendMessage(toMessage(appendMessage(appendLabel(new StringBuilder(), ObfuscatedStrings.A("")), entry)));
                }
            }
        // Console output needs both flags: with logToConsole true but notifyStaff false, nothing
        // goes to the console.
        if (logToConsole && notifyStaff) {
            Bukkit.getConsoleSender().sendMessage(toConsoleMessage(appendConsoleMessage(appendConsoleLabel(new StringBuilder(), ObfuscatedStrings.A("")), entry)));
        }
        // Runs on every call, after the staff and console steps, so aac.log gets every entry even
        // when both flags are off or no player is tracked.
        aac.log(entry);

        // Only messages about the logged player reach the log file
        if (aac.player == null) {
            return;
        } else if (!containsName(entry, aac.player.getName())) {
            // containsName receives the entry and the tracked player's name; a false result keeps
            // the entry out of the file.
            return;
        }

        // Reached only with aac.player set; writeEntry itself still does nothing while writer is
        // null.
        writeEntry(entry);
    }

    /**
     * Writes to the file only, with no staff, console or aac.log output, and only when a player is
     * tracked and sameUuid, given the tracked and target UUIDs, returns true. The null check
     * short-circuits, so target is not touched when nobody is tracked; with a player tracked, a
     * null target throws NullPointerException.
     */
    public void logForTarget(Player target, String entry) {
        if (aac.player == null || !sameUuid(aac.player.getUniqueId(), target.getUniqueId()))
            return;
        writeEntry(entry);
    }

    /**
     * Returns a status string in every case. A failure to open the file returns before anything is
     * written. A failure while reading the data-folder file returns after the heading lines, and
     * perhaps some copied lines, are already in the file, but before aac.player is set, so log
     * still keeps entries out of the file.
     */
    public String beginLogging(Player playerToLog) {
        try {
            // Opening first makes writer point at this player's file for every write below.
            openLogFile(playerToLog.getName());
        } catch (IOException e) {
            return ObfuscatedStrings.A("");
        }
        // One StringBuilder runs through five wrappers, innermost first: a value, the player's
        // name, a value, the UUID, a value; buildText turns it into the String that writeLine
        // receives together with writer.
        writeLine(writer, buildText(appendEndLabel(appendUuid(appendMidLabel(appendName(appendStartLabel(new StringBuilder(),
                ObfuscatedStrings.A("")), playerToLog.getName()), ObfuscatedStrings.A("")),
                playerToLog.getUniqueId()), ObfuscatedStrings.A(""))));
        // classPackage receives AAC.class and packageName receives its result, so this line
        // depends on AAC's Package, not on the player.
        writeLinePackage(writer, toPackageText(appendPackageText(appendHeaderLabel(new StringBuilder(),
                ObfuscatedStrings.A("")), packageName(classPackage(AAC.class)))));
        writeEmptyLine(writer, "");
        writeText(writer, ObfuscatedStrings.A(""));
        try {
            // The FileReader constructor opens the file here, so a missing file throws
            // FileNotFoundException, an IOException that the outer catch turns into the second
            // failure status.
            BufferedReader reader = new BufferedReader(new FileReader(new File(aac.getDataFolder(), ObfuscatedStrings.A(""))));
            // Holds the loop's failure so that a failure while closing can be attached to it
            // instead of replacing it.
            Throwable primary = null;
            try {
                try {
                    String line;
                    // readLine returns null at the end, so an empty file copies nothing. Taking
                    // the length and character wrappers as reading the line, as the comment below
                    // states, "ab" is dropped as too short, "#abcd" and "abc#d" are dropped, and
                    // "abcde" is copied; the length test runs first so index 3 exists when it is
                    // read.
                    while ((line = readLine(reader)) != null) {
                        // Skip short lines and lines marked with '#'
                        if (lengthOf(line) > 3 && charAt(line, 0) != '#' && charAtIndex(line, 3) != '#')
                            writeBufferLine(writer, line);
                    }
                } catch (Throwable t) {
                    // Recorded before rethrowing so the close step knows a failure is already on
                    // its way out.
                    primary = t;
                    throw t;
                }
            } catch (Throwable t) {
                if (reader != null) {
                    if (primary != null) {
                        try {
                            // The reader is closed before the loop's failure leaves the method, so
                            // the file handle is released on this path too.
                            closeReader(reader);
                        } catch (Throwable t2) {
                            // A close failure becomes a suppressed exception of the loop's
                            // failure, so the loop's failure is the one that propagates.
                            addSuppressed(primary, t2);
                        }
                    } else
                        closeReaderAgain(reader);
                }
                // Rethrown unchanged; an IOException lands in the outer catch and yields the
                // failure status, anything else leaves beginLogging.
                throw t;
            }
            // On normal completion no failure was recorded, so the reader is closed plainly; any
            // exception from that close, passed through unchanged, reaches the outer catch as
            // well.
            if (reader != null) {
                if (primary != null) {
                    try {
                        closeReaderFinal(reader);
                    } catch (Throwable t2) {
                        addSuppressedFinal(primary, t2);
                    }
                } else
                    closeReaderLast(reader);
            }
        } catch (IOException e) {
            return ObfuscatedStrings.A("");
        }

        writeBlank(writer, "");

        // Tracking starts only after the heading and copied lines are in the file; from here log
        // and logForTarget may write, and writeEntry passes this player to idOf.
        aac.player = playerToLog;
        // These ten calls each pass writer and one value to their own wrapper and cell, outside
        // writeEntry, so none of them gets the record format writeEntry builds.
        writeFieldA(writer, (ObfuscatedStrings.A("")));
        writeFieldB(writer, (ObfuscatedStrings.A("")));
        writeFieldC(writer, (ObfuscatedStrings.A("")));
        writeFieldD(writer, (ObfuscatedStrings.A("")));
        writeFieldE(writer, (ObfuscatedStrings.A("")));
        writeFieldF(writer, (ObfuscatedStrings.A("")));
        writeFieldG(writer, (ObfuscatedStrings.A("")));
        writeFieldH(writer, (ObfuscatedStrings.A("")));
        writeFieldI(writer, (ObfuscatedStrings.A("")));
        writeFieldJ(writer, "");
        // The first record goes through writeEntry, so it is built by the same chain as every
        // later record and handed to flushWriter.
        writeEntry(ObfuscatedStrings.A(""));

        // The success status joins a value and the player's name through appendBase and
        // appendPlayerName.
        return buildString(appendPlayerName(appendBase(new StringBuilder(), ObfuscatedStrings.A("")), playerToLog.getName()));

    }


    /**
     * Returns at once when nobody is tracked, so a second call does nothing. The last record is
     * written while aac.player is still set, because writeEntry passes aac.player to idOf; only
     * then is tracking cleared and shutdown run.
     */
    public void stopLogging() {
        if (aac.player == null) return;
        writeEntry(LookupStrings.S(""));
        aac.player = null;
        shutdown();
    }

    /**
     * Any exception from the wrappers or the FileWriter constructor, IOException included,
     * propagates to beginLogging, which turns an IOException into its first failure status.
     */
    private void openLogFile(String playerName) throws IOException {
        // Create the data folder if it does not exist
        File file = aac.getDataFolder();
        if (!exists(file)) {
            // The boolean result of mkdirs is discarded.
            mkdirs(file);
        }
        // The builder carries the player's name followed by a value from LookupStrings.S, so each
        // name maps to one file and a player logged again reuses it.
        File logLocation = new File(file, buildFileName(appendSuffix(appendFileName(new StringBuilder(), playerName), LookupStrings.S(""))));
        // A new file is created only when absent; an existing file is kept and extended.
        if (!fileExists(logLocation)) {
            createNewFile(logLocation);
        } else {
            isWritable(logLocation);
            isReadable(logLocation);
        }
        // Open in append mode
        fileWriter = new FileWriter(logLocation, true);
        // PrintWriter's own print and write methods never throw IOException; they set an error
        // flag that only checkError reports.
        writer = new PrintWriter(fileWriter);
    }

    /**
     * Runs the three steps in order. A NullPointerException from any of them becomes a warning on
     * the Bukkit logger and skips the steps after it, while other exceptions propagate to
     * stopLogging.
     */
    private void shutdown() {
        try {
            interruptThread(workerThread);
            logInfo(Bukkit.getLogger(), LookupStrings.S(""));
            closeWriter(writer);
        } catch (NullPointerException e) {
            logWarning(Bukkit.getLogger(), LookupStrings.S(""));
        }
    }

    /**
     * Builds one record and writes it only when writer is set; before any successful openLogFile
     * the call does nothing. The chain runs innermost first: a LookupStrings value, the formatted
     * date, a value, entry, a value, idOf of aac.player, a value, a number, a value; buildRecord
     * turns it into the String handed to writeRecord.
     */
    public void writeEntry(String entry) {
        if (writer != null) {
            // One Date per record, taken just before formatting, so the stamp marks the write, not
            // when the entry arose.
            Date logDate = new Date();
            // The numeric field comes from nextRandom and from nothing else: whatever long roundUp
            // returns for nextRandom() * 1000d is divided by 1000d, a double, so the fraction
            // survives; a result of 124 becomes 0.124.
            writeRecord(writer, buildRecord(
                    appendRecordEnd(
                            appendElapsed(
                                    appendLiteralRecord(
                                            appendIdNumber(
                                                    appendSeparator(
                                                            appendMessageText(appendSpacer(appendDate(appendRecordStart(new StringBuilder(), LookupStrings.S("")), formatDate(dateFormat, logDate)), LookupStrings.S("")), entry),
                                                            LookupStrings.S("")), idOf(aac.player)),
                                            LookupStrings.S("")), roundUp(nextRandom() * 1000d) / 1000d),
                            LookupStrings.S(""))
            ));
            // writer goes to flushWriter after every record, so no record is left waiting for a
            // later write.
            flushWriter(writer);
        }
    }

    /**
     * Gives other code in the package static access to the private queue; the raw BlockingQueue
     * return type drops the String element type, so callers see Object elements.
     */
    static BlockingQueue getQueue(ViolationLogger log) {
        return log.queue;
    }

    /**
     * The same pattern exposes the private AAC instance.
     */
    static AAC getAac(ViolationLogger log) {
        return log.aac;
    }

    // Decodes the call-site descriptor and binds it to the described method
    private static Object bootstrap(Object lookup, Object name, Object type, Object info) {
        // Every Exception below, from a failed cast to a missing method, is caught at the end and
        // replaced by a BootstrapMethodError.
        MethodHandle mh;
        try {
            // Two pairs of running state feed the mask; they are never reset, so each eight-char
            // block's mask depends on all earlier rounds.
            int prev1 = 0;
            int temp1 = 0;
            int prev2 = 0;
            int temp2 = 0;
            int[] key = new int[4];
            char[] value;
            try {
                // A char[] is used directly and changed in place; a String fails the cast with
                // ClassCastException and falls back to toCharArray, which returns a new array.
                value = (char[]) name;
            } catch (Exception e) {
                value = ((String) name).toCharArray();
            }
            // Packs the first eight chars of name into four ints, the odd-index char in the high
            // half, since << binds tighter than |: 'A' (0x41) at 0 and 'B' (0x42) at 1 give
            // 0x00420041. A name shorter than eight chars throws here and ends as
            // BootstrapMethodError.
            key[0] = value[1] << 16 | value[0];
            key[1] = value[3] << 16 | value[2];
            key[2] = value[5] << 16 | value[4];
            key[3] = value[7] << 16 | value[6];

            try {
                // The same cast-or-copy rule applies to info, the array that gets unmasked.
                value = (char[]) info;
            } catch (Exception e) {
                value = ((String) info).toCharArray();
            }
            int j = value.length;
            for (int i = 0; i < j; i++) {
                // At i = 0, 8, 16 and so on, 48 rounds (k from 0 to 47) stir the state, with key[k
                // % 4] cycling through all four key ints twelve times.
                if (i % 8 == 0) {
                    for (int k = 0; k <= 47; k++) {
                        temp1 += prev1 + (prev1 << 6 ^ prev1 >> 8) + (key[k % 4] + k);
                        prev1 += temp1 + (temp1 << 6 ^ temp1 >> 8) + (key[k % 4] + k);
                        temp2 += prev2 + (prev2 << 6 ^ prev2 >> 8) + (key[k % 4] + k);
                        prev2 += temp2 + (temp2 << 6 ^ temp2 >> 8) + (key[k % 4] + k);
                    }
                }
                // Compound ^= narrows the int mask to its low 16 bits, so prev1 >> 16 contributes
                // bits 16 to 31 of prev1 and temp1 its own low bits. No state changes inside a
                // block, so positions i and i + 4 get the same mask.
                switch (i % 8) {
                    case 0: value[i] ^= prev1 >> 16; break;
                    case 1: value[i] ^= temp1; break;
                    case 2: value[i] ^= prev2 >> 16; break;
                    case 3: value[i] ^= temp2; break;
                    case 4: value[i] ^= prev1 >> 16; break;
                    case 5: value[i] ^= temp1; break;
                    case 6: value[i] ^= prev2 >> 16; break;
                    case 7: value[i] ^= temp2; break;
                }
            }

            // After unmasking, value[0] is a kind tag and value[1] the class-name length, with the
            // name starting at index 2. Class.forName initializes the class it loads.
            Class<?> c = Class.forName(new String(value, 2, value[1]));
            // The method-name length follows the class name. With value[1] = 5, the class name
            // spans 2 to 6, value[7] holds the length n, and the name spans 8 to 7 + n.
            String s = new String(value, value[1] + 3, value[value[1] + 2]);
            // All chars after the method name form the descriptor; with the numbers above it
            // starts at 8 + n and runs to the end. Its types are resolved with this class's
            // loader.
            MethodType mt = MethodType.fromMethodDescriptorString(new String(value, value[1] + value[value[1] + 2] + 3,
                    value.length - (value[1] + value[value[1] + 2] + 3)), ViolationLogger.class.getClassLoader());

            switch (value[0]) {
                case '\u00b8':
                    mh = ((MethodHandles.Lookup) lookup).findStatic(c, s, mt);
                    break;
                default:
                    // A virtual handle takes the receiver as an extra first parameter, so a
                    // two-argument call site can bind to a one-argument instance method with the
                    // first argument as receiver.
                    mh = ((MethodHandles.Lookup) lookup).findVirtual(c, s, mt);
                    break;
            }

            // asType adapts the handle to the call site's declared type by inserting casts from
            // Object; an argument of the wrong class then fails with ClassCastException at call
            // time, while a type that cannot be adapted fails here.
            mh = mh.asType((MethodType) type);
        } catch (Exception e) {
            // Only Exception is caught, so Errors, such as one from class initialization, leave
            // unchanged; the caught exception is not attached as the cause.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite's target never changes, so each cell binds once for the life of the
        // class.
        return new ConstantCallSite(mh);
    }

    /**
     * Cell 0. On first use the cell is empty, so makeIndy runs bootstrap through bootstrapHandle
     * with this class's lookup and stringFromObject's (Object)String type. make stores the call
     * site, or the LinkageError if linking fails, and later calls reuse it. invokeExact demands
     * the exact symbolic type, so the Object parameter and the (String) cast must stay. Target
     * exceptions leave through passThrough unchanged. Only LinkageError is cached; other Errors
     * escape and linking is tried again on the next call.
     */
    private static String toMessage(Object val) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.make(0,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 1 holds the handle every other wrapper gives to makeIndy: a static method of this class
     * with bootstrapType's four-Object signature, the same shape as bootstrap. A
     * ReflectiveOperationException becomes a LinkageError through passLinkage and is cached, so a
     * failed lookup makes every wrapper whose cell is still empty fail too.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.make(1, MethodHandles.lookup().findStatic(ViolationLogger.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.make(1, null, Linkage.passLinkage(error));
            } catch (LinkageError error) {
                linked = Linkage.make(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Four Object parameters and an Object result, matching the lookup, name, type and info that
     * makeIndy passes.
     */
    private static MethodType bootstrapType() {
        Class<?>[] types = { Object.class, Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, types);
    }

    /**
     * Shared shape for wrappers taking one object and returning a String, such as toMessage,
     * buildText and readLine.
     */
    private static MethodType stringFromObject() {
        Class<?>[] types = { Object.class };
        return MethodType.methodType(String.class, types);
    }

    /**
     * Cell 2; in log it receives appendLabel's builder and entry, and its result feeds toMessage.
     */
    private static StringBuilder appendMessage(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.make(2,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(2, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Used by every builder-chain wrapper that takes the builder and one more value.
     */
    private static MethodType builderFromTwo() {
        Class<?>[] types = { Object.class, Object.class };
        return MethodType.methodType(StringBuilder.class, types);
    }

    private static StringBuilder appendLabel(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.make(3,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(3, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 4 is separate from cell 0 although both have type (Object)String, so the console chain
     * and the staff chain link and fail independently.
     */
    private static String toConsoleMessage(Object val) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.make(4,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 5; receives appendConsoleLabel's builder and entry.
     */
    private static StringBuilder appendConsoleMessage(Object a, Object b) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.make(5,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(5, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 6; starts the console chain from a new StringBuilder.
     */
    private static StringBuilder appendConsoleLabel(Object a, Object b) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.make(6,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(6, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 7; the (boolean) cast must match boolFromTwo's primitive result exactly, since a cast
     * to Boolean would make invokeExact throw WrongMethodTypeException.
     */
    private static boolean containsName(Object val0, Object val1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.make(7,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", boolFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(7, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(val0, val1);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Two Object arguments to a primitive boolean, shared by containsName and sameUuid.
     */
    private static MethodType boolFromTwo() {
        Class<?>[] types = { Object.class, Object.class };
        return MethodType.methodType(boolean.class, types);
    }

    /**
     * Cell 8; logForTarget passes the tracked UUID first and the target UUID second.
     */
    private static boolean sameUuid(Object a, Object b) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.make(8,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", boolFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(8, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 9; the void result means the call stands as a statement with no cast, matching
     * voidFromTwo.
     */
    private static void writeLine(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.make(9,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(9, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Shape for the two-argument writer wrappers, the logger wrappers and the suppression
     * wrappers.
     */
    private static MethodType voidFromTwo() {
        Class<?>[] types = { Object.class, Object.class };
        return MethodType.methodType(void.class, types);
    }

    /**
     * Cell 10; turns the first heading builder into a String.
     */
    private static String buildText(Object lookup) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.make(10,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(lookup);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 11; the outermost link of the first heading chain, so its value is applied last.
     */
    private static StringBuilder appendEndLabel(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.make(11,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(11, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 12; receives the player's UUID object.
     */
    private static StringBuilder appendUuid(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.make(12,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(12, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 13; adds a value between the name and the UUID.
     */
    private static StringBuilder appendMidLabel(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.make(13,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(13, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 14; receives the player's name.
     */
    private static StringBuilder appendName(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.make(14,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(14, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 15; the innermost link, applied first to the new StringBuilder.
     */
    private static StringBuilder appendStartLabel(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.make(15,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(15, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 16; receives writer and the package line.
     */
    private static void writeLinePackage(Object a, Object b) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.make(16,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 17; turns the package builder into a String.
     */
    private static String toPackageText(Object lookup) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.make(17,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(lookup);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 18; receives the header builder and packageName's result.
     */
    private static StringBuilder appendPackageText(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.make(18,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(18, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 19; starts the package line from a new StringBuilder.
     */
    private static StringBuilder appendHeaderLabel(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.make(19,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 20; receives the Package that classPackage returns.
     */
    private static String packageName(Object klass) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.make(20,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(klass);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 21; AAC.class goes in as an Object, and the (Package) cast matches packageFromObject's
     * result type.
     */
    private static Package classPackage(Object obj) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.make(21,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", packageFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(21, null, error);
            }
        }
        try {
            return (Package) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Used only by classPackage.
     */
    private static MethodType packageFromObject() {
        Class<?>[] types = { Object.class };
        return MethodType.methodType(Package.class, types);
    }

    /**
     * Cell 22; receives writer and an empty string.
     */
    private static void writeEmptyLine(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.make(22,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(22, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 23; receives writer and a value written before the copied lines.
     */
    private static void writeText(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.make(23,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(23, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 24; the copy loop relies on a null result to stop.
     */
    private static String readLine(Object lookup) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.make(24,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(lookup);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 25; int result, compared against 3 in the copy filter.
     */
    private static int lengthOf(Object obj) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.make(25,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", intFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(25, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Shape shared by lengthOf and idOf.
     */
    private static MethodType intFromObject() {
        Class<?>[] types = { Object.class };
        return MethodType.methodType(int.class, types);
    }

    /**
     * Cell 26; the index parameter is a primitive int in charFromObjectInt, so passing it unboxed
     * keeps invokeExact's type exact.
     */
    private static char charAt(Object lookup, int i) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.make(26,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", charFromObjectInt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(26, null, error);
            }
        }
        try {
            return (char) ((CallSite) linked.get()).getTarget().invokeExact(lookup, i);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    private static MethodType charFromObjectInt() {
        Class<?>[] types = { Object.class, int.class };
        return MethodType.methodType(char.class, types);
    }

    /**
     * Cell 27; same type as charAt but a cell of its own, so the copy filter's two character reads
     * link separately.
     */
    private static char charAtIndex(Object a, int b) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.make(27,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", charFromObjectInt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(27, null, error);
            }
        }
        try {
            return (char) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 28; receives writer and one copied line.
     */
    private static void writeBufferLine(Object a, Object b) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.make(28,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(28, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 29; an IOException thrown by the target reaches beginLogging unchanged through
     * passThrough.
     */
    private static void closeReader(Object obj) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.make(29,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Shape for the one-argument void wrappers such as the close, interrupt and flush calls.
     */
    private static MethodType voidFromObject() {
        Class<?>[] types = { Object.class };
        return MethodType.methodType(void.class, types);
    }

    /**
     * Cell 30; receives the recorded loop failure and the close failure.
     */
    private static void addSuppressed(Object a, Object b) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.make(30,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(30, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 31; the close in the outer catch when no loop failure was recorded.
     */
    private static void closeReaderAgain(Object obj) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.make(31,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(31, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 32; the close after the blocks when a loop failure is recorded.
     */
    private static void closeReaderFinal(Object lookup) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.make(32,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(32, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 33; receives the recorded failure and the failure from closeReaderFinal.
     */
    private static void addSuppressedFinal(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.make(33,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(33, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 34; the close on normal completion of the copy loop.
     */
    private static void closeReaderLast(Object lookup) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.make(34,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(34, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 35; receives writer and an empty string after the copied lines.
     */
    private static void writeBlank(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.make(35,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(35, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cells 36 to 45 back writeFieldA through writeFieldJ, one each and all with voidFromTwo's
     * type; beginLogging calls each once with writer and a value.
     */
    private static void writeFieldA(Object a, Object b) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.make(36,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(36, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 37.
     */
    private static void writeFieldB(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.make(37,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(37, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 38.
     */
    private static void writeFieldC(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.make(38,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(38, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 39.
     */
    private static void writeFieldD(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.make(39,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(39, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 40.
     */
    private static void writeFieldE(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.make(40,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(40, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 41.
     */
    private static void writeFieldF(Object obj0, Object obj1) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.make(41,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(41, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(obj0, obj1);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 42.
     */
    private static void writeFieldG(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.make(42,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(42, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 43.
     */
    private static void writeFieldH(Object a, Object b) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.make(43,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(43, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 44.
     */
    private static void writeFieldI(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.make(44,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(44, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 45; the only one of these ten that beginLogging calls with a literal empty string.
     */
    private static void writeFieldJ(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.make(45,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(45, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 46; turns the success builder into beginLogging's return value.
     */
    private static String buildString(Object a) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.make(46,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(a);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 47; receives appendBase's builder and the player's name.
     */
    private static StringBuilder appendPlayerName(Object a, Object b) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.make(47,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(47, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 48; starts the success status from a new StringBuilder.
     */
    private static StringBuilder appendBase(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.make(48,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(48, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 49; receives the data folder File, and a false result leads openLogFile to call mkdirs.
     */
    private static boolean exists(Object lookup) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.make(49,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", boolFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(49, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(lookup);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Shape for the one-argument boolean wrappers used by openLogFile.
     */
    private static MethodType boolFromObject() {
        Class<?>[] types = { Object.class };
        return MethodType.methodType(boolean.class, types);
    }

    /**
     * Cell 50; openLogFile discards its boolean result.
     */
    private static boolean mkdirs(Object obj) {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.make(50,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", boolFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(50, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 51; turns the file-name builder into the child name passed to new File.
     */
    private static String buildFileName(Object lookup) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.make(51,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(lookup);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 52; adds the LookupStrings value after the player's name.
     */
    private static StringBuilder appendSuffix(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.make(52,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(52, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 53; the innermost link of the file-name chain, receiving the player's name.
     */
    private static StringBuilder appendFileName(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.make(53,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(53, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 54; its result chooses between createNewFile and the two permission checks.
     */
    private static boolean fileExists(Object lookup) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.make(54,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", boolFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(54, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(lookup);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 55; an IOException from the target reaches openLogFile's caller unchanged.
     */
    private static boolean createNewFile(Object lookup) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.make(55,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", boolFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(55, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(lookup);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 56; receives the existing log file.
     */
    private static boolean isWritable(Object obj) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.make(56,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", boolFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(56, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 57; receives the existing log file.
     */
    private static boolean isReadable(Object lookup) {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.make(57,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", boolFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(57, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(lookup);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 58; receives workerThread, which is set in the constructor.
     */
    private static void interruptThread(Object a) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.make(58,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(58, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(a);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 59; receives Bukkit's logger and a LookupStrings value.
     */
    private static void logInfo(Object obj, Object msg) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.make(59,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(59, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(obj, msg);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 60; receives writer.
     */
    private static void closeWriter(Object obj) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.make(60,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(60, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 61; reached only from shutdown's NullPointerException handler.
     */
    private static void logWarning(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.make(61,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(61, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 62; receives writer and the finished record.
     */
    private static void writeRecord(Object a, Object b) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.make(62,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(62, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 63; turns the record builder into a String.
     */
    private static String buildRecord(Object obj) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.make(63,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", stringFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(63, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(obj);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 64; the outermost link of the record chain, applied last.
     */
    private static StringBuilder appendRecordEnd(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.make(64,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(64, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 65; the double parameter is primitive in builderFromObjectDouble, so the quotient goes
     * in without boxing.
     */
    private static StringBuilder appendElapsed(Object lookup, double val) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.make(65,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromObjectDouble(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(65, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, val);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Used only by appendElapsed.
     */
    private static MethodType builderFromObjectDouble() {
        Class<?>[] types = { Object.class, double.class };
        return MethodType.methodType(StringBuilder.class, types);
    }

    /**
     * Cell 66; adds the value between the player id and the number.
     */
    private static StringBuilder appendLiteralRecord(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.make(66,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(66, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 67; receives idOf's int result.
     */
    private static StringBuilder appendIdNumber(Object lookup, int i) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.make(67,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromObjectInt(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(67, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, i);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Used only by appendIdNumber.
     */
    private static MethodType builderFromObjectInt() {
        Class<?>[] types = { Object.class, int.class };
        return MethodType.methodType(StringBuilder.class, types);
    }

    /**
     * Cell 68; adds the value after the entry text.
     */
    private static StringBuilder appendSeparator(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.make(68,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(68, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 69; receives entry.
     */
    private static StringBuilder appendMessageText(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.make(69,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(69, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 70; adds the value between the date and the entry.
     */
    private static StringBuilder appendSpacer(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.make(70,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(70, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 71; receives formatDate's result.
     */
    private static StringBuilder appendDate(Object lookup, Object name) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.make(71,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(71, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(lookup, name);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 72; the innermost link, applied first to the new StringBuilder.
     */
    private static StringBuilder appendRecordStart(Object a, Object b) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.make(72,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(72, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(a, b);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 73; the SimpleDateFormat and the Date arrive as two Objects.
     */
    private static String formatDate(Object obj, Object dt) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.make(73,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", stringFromTwo(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(73, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(obj, dt);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Used only by formatDate.
     */
    private static MethodType stringFromTwo() {
        Class<?>[] types = { Object.class, Object.class };
        return MethodType.methodType(String.class, types);
    }

    /**
     * Cell 74; receives aac.player as it is when writeEntry runs.
     */
    private static int idOf(Object a) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.make(74,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", intFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(74, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(a);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Cell 75; returns a long, which writeEntry divides by 1000d.
     */
    private static long roundUp(double val) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.make(75,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", longFromDouble(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(75, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact(val);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Used only by roundUp.
     */
    private static MethodType longFromDouble() {
        Class<?>[] types = { double.class };
        return MethodType.methodType(long.class, types);
    }

    /**
     * Cell 76; invokeExact is called with no arguments, matching doubleFromNothing.
     */
    private static double nextRandom() {
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.make(76,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", doubleFromNothing(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(76, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    /**
     * Used only by nextRandom.
     */
    private static MethodType doubleFromNothing() {
        Class<?>[] types = {  };
        return MethodType.methodType(double.class, types);
    }

    /**
     * Cell 77, the last of the 78 cells.
     */
    private static void flushWriter(Object lookup) {
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.make(77,
                        Linkage.makeIndy(bootstrapHandle(), MethodHandles.lookup(), "", voidFromObject(), ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.make(77, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(lookup);
        } catch (Throwable thrown) {
            throw Linkage.passThrough(thrown);
        }
    }

    // One lazily linked call site (or its linkage failure) per cell
    private static final class Linkage {
        /**
         * Indexes 0 to 77, one per wrapper; an index above 77 throws IndexOutOfBoundsException,
         * and two wrappers given the same index would share whatever was linked first.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(78);

        /**
         * A CallSite, or in cell 1 a MethodHandle; null when error is set.
         */
        final Object val;
        /**
         * Non-null marks a cell whose linking failed.
         */
        final LinkageError error;

        Linkage(Object val, LinkageError error) {
            this.val = val;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty slot, so when two threads link one cell at
         * once, both get the first stored result and the other allocation is dropped. The first
         * result, failure included, stays for the life of the class.
         */
        static Linkage make(int index, Object val, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(val, error));
            return cells.get(index);
        }

        /**
         * Rethrows the same stored error instance on each call, so a failed cell fails every use.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else
                return this.val;
        }

        /**
         * Runs boot with lookup, name, type and info; args[2] is the MethodType, and the returned
         * site's target must match it exactly or WrongMethodTypeException follows. Errors pass
         * unchanged; other Throwables are wrapped in BootstrapMethodError, which the wrappers
         * catch and cache as a LinkageError.
         */
        static Object makeIndy(MethodHandle boot, Object... args) {
            try {
                Object target = boot.invokeWithArguments(args);
                if (!(target instanceof CallSite))
                    throw new ClassCastException();
                MethodType mpw = ((CallSite) target).getTarget().type();
                if (!mpw.equals(args[2]))
                    throw new WrongMethodTypeException();
                return target;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object makeCondy(MethodHandle boot, Object... args) {
            Object target;
            try {
                MethodType mt2 = boot.type();
                if (mt2.parameterCount() < 2 || mt2.parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                MethodHandle mh = boot;
                Object[] vals = args;
                Object last = vals[2];
                Class<?> rt = (Class<?>) last;
                MethodHandle idHandle = MethodHandles.identity(rt);
                target = mh.invokeWithArguments(vals);
                return idHandle.invoke(target);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure onto a LinkageError: a LinkageError cause is returned as is;
         * otherwise IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
         * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
         * IncompatibleClassChangeError.
         */
        static LinkageError passLinkage(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();

            LinkageError le = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                le = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                le = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                le = new NoSuchFieldError(e.getMessage());
            // The new error's cause is e's own cause when one exists, else e itself.
            le.initCause((Throwable) (e.getCause() != null ? e.getCause() : e));
            return le;
        }

        /**
         * The cast to T is erased, so any Throwable, checked ones included, is thrown without a
         * throws clause at the call site. The method never returns; the RuntimeException return
         * type only lets callers write throw passThrough(t).
         */
        static <T extends Throwable> RuntimeException passThrough(Throwable t) throws T {
            throw (T) t;
        }
    }

}

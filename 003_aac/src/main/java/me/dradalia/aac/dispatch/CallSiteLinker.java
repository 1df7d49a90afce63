/*
 * Runs one round of placing fake entities around the player held by a DecoyTracker. It makes sure
 * the tracker has a task object, spawns one entity above the player and, when the tracker's checks
 * allow, two more on either side of the player's yaw, then schedules a ScheduledTask. Spawns can
 * be preceded by ADD_PLAYER and followed by REMOVE_PLAYER info sends, and each entity id is put
 * into a tracker map with false and recorded on the tracker. Nearly every tracker read and write
 * goes through a static helper that links a method handle once, keeps it in a numbered
 * CallSiteCache cell and invokes it exactly, with bootstrap decoding each helper's packed target.
 */
package me.dradalia.aac.dispatch;

import com.comphenix.protocol.wrappers.EnumWrappers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import me.dradalia.aac.AAC;
import me.dradalia.aac.protocol.npc.CheckOutcome;
import me.dradalia.aac.protocol.npc.FakeEntity;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Holds the tracker it works on; run passes this same instance to ScheduledTask, so the delayed
 * step reaches the same tracker.
 */
class CallSiteLinker implements Runnable {
    final DecoyTracker holder;

    CallSiteLinker(DecoyTracker holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Settings.flag is copied once into a local, so every branch in this run sees one value
        // even if the static field changes midway.
        boolean bail = Settings.flag;
        // With no player resolved there is nothing to place entities around, so the run ends
        // before touching the tracker, scheduling anything or calling finishOf.
        if (resolvePlayer(this.holder) == null) {
            return;
        }
        DecoyTracker current;
        linked: {
            chosen: {
                boolean enabled;
                decide: {
                    fallback: {
                        // Paths: with bail false and isEnabled true, swapTask replaces the task,
                        // and if getTask then reads null the tracker is set inactive and storeTask
                        // runs; with isEnabled false, isEnabledRetry picks putTask, or else
                        // setTask. With bail true, putTask runs only if isEnabled is true, and
                        // setTask always follows.
                        enabled = isEnabled();
                        if (bail) {
                            break decide;
                        }
                        if (!enabled) {
                            break fallback;
                        }
                        swapTask(this.holder, createTask(currentState(), uuidOf(this.holder)));
                        current = this.holder;
                        if (bail) {
                            break linked;
                        }
                        if (getTask(current) != null) {
                            break chosen;
                        }
                        setActive(this.holder, false);
                        storeTask(this.holder, createTaskFor(stateForStore(), uuidForStore(this.holder)));
                        if (bail) {
                            break fallback;
                        }
                        break chosen;
                    }
                    enabled = isEnabledRetry();
                }
                if (enabled) {
                    putTask(this.holder, createTaskAt(stateForPut(), uuidForPut(this.holder)));
                    if (!bail) {
                        break chosen;
                    }
                }
                setTask(this.holder, newTask(stateForReset()));
            }
            // Every path out of these blocks leaves current equal to holder, so the spawn below
            // always uses the tracker's own player.
            current = this.holder;
        }
        // Offset is built from the player's location, e.g. at (10, 64, 20) with randomOffsetX 0.8,
        // heightFactor 1.0 and randomOffsetZ 0.2 the point is (10.3, 65.7, 19.7).
        FakeEntity npc = spawnFake(playerOf(current).getLocation()
                .add(randomOffsetX(AAC.random) - 0.5, heightFactor() * 1.7, randomOffsetZ(AAC.random) - 0.5).toVector(),
                spawnFlag(), taskOf(this.holder), playerForFake(this.holder));
        boolean pending;
        shown: {
            listed: {
                // isHidden true skips only the ADD_PLAYER send while the entity still spawns; bail
                // true skips the spawn and map entry as well.
                pending = isHidden(this.holder);
                if (bail) {
                    break shown;
                }
                if (pending) {
                    break listed;
                }
                outcomeFor(EnumWrappers.PlayerInfoAction.ADD_PLAYER, flagOn(), taskForHide(this.holder))
                        .send(playerForHide(this.holder));
            }
            npc.spawn(playerForShow(this.holder));
            // The new id is entered as false; the boxed key and value come from linked helpers
            // rather than autoboxing.
            mapOf(this.holder).put(boxId(npc.getEntityId()), boxBool(false));
            // pending is reused as the skip flag for the next block.
            pending = isPending();
        }
        registered: {
            unlisted: {
                if (bail) {
                    break registered;
                }
                // A true pending skips isShown and the REMOVE_PLAYER send, but setId still records
                // the entity.
                if (pending) {
                    break unlisted;
                }
                pending = isShown(this.holder);
                if (bail) {
                    break registered;
                }
                if (pending) {
                    break unlisted;
                }
                outcomeForRemove(EnumWrappers.PlayerInfoAction.REMOVE_PLAYER, flagOff(), taskForLink(this.holder))
                        .send(playerForLink(this.holder));
            }
            setId(this.holder, npc.getEntityId());
            // hasUuid decides whether the two side entities are placed below.
            pending = hasUuid();
        }
        scheduled: {
            // bail true skips the side entities and the scheduling, leaving only finishOf.
            if (bail) {
                break scheduled;
            }
            // Past the bail check, bail is false for the rest of this block, so each later bail
            // test takes its non-bail branch.
            if (pending) {
                goalSet: {
                    goalReset: {
                        if (!hasPlayer()) {
                            break goalReset;
                        }
                        // With a player present the task is rebuilt from that player's UUID and
                        // the swap task is skipped; otherwise newSwapTask is used.
                        taskForUuid(this.holder, uuidForGoal(stateForGoal(), playerForUuid(this.holder).getUniqueId()));
                        if (!bail) {
                            break goalSet;
                        }
                    }
                    taskForSwap(this.holder, newSwapTask(stateForLinkOne()));
                }
                // Two more fake entities, placed 1.7 blocks out at yaw + 190 and yaw + 10.
                double angle = angleTwo((int) playerForAngle(this.holder).getLocation().getYaw() + 190);
                // x and z are 1.7 times sinOf and cosOf of the angle; y is half of offsetY minus
                // 1, so a value of 1.0 gives -0.5.
                FakeEntity olderOut = spawnFakeYaw(playerForOrigin(this.holder).getLocation()
                        .add(1.7 * sinOf(angle), offsetY(AAC.random) / 2.0F - 1.0F, 1.7 * cosOf(angle)).toVector(), true,
                        taskForSpawn(this.holder), playerForSpawn(this.holder));
                outcomeForGoal(EnumWrappers.PlayerInfoAction.ADD_PLAYER, hasGoal(), taskForGoal(this.holder))
                        .send(playerForGoal(this.holder));
                olderOut.spawn(playerForGoalTwo(this.holder));
                mapForGoal(this.holder).put(boxGoalId(olderOut.getEntityId()), boxGoalBool(false));
                // The REMOVE_PLAYER outcome is built here but only sent at the start of the next
                // block, before the second id is marked.
                CheckOutcome removed2 = outcomeForHide(EnumWrappers.PlayerInfoAction.REMOVE_PLAYER, hasHide(),
                        taskForHideTwo(this.holder));
                secondDone: {
                    DecoyTracker current2;
                    secondReset: {
                        secondCheck: {
                            removed2.send(playerForHideTwo(this.holder));
                            current2 = this.holder;
                            if (bail) {
                                break secondReset;
                            }
                            markSecondId(current2, olderOut.getEntityId());
                            // hasNone true runs setGoalTask and skips the reset; hasNone false
                            // goes straight to resetGoalTask.
                            if (!hasNone()) {
                                break secondCheck;
                            }
                            setGoalTask(this.holder,
                                    createGoalTask(stateForGoalTwo(), playerForAngleTwo(this.holder).getUniqueId()));
                            if (bail) {
                                break secondCheck;
                            }
                            break secondDone;
                        }
                        current2 = this.holder;
                    }
                    resetGoalTask(current2, newGoalTask(stateForGoalThree()));
                }
                // This argument is yaw + 10, exactly 180 more or less than the yaw + 190 used
                // above.
                double angle2 = angleThree((int) playerForAngleThree(this.holder).getLocation().getYaw() + 10);
                FakeEntity older = spawnFakeTwo(playerForSpawnTwo(this.holder).getLocation()
                        .add(1.7 * sinTwo(angle2), offsetYTwo(AAC.random) / 2.0F - 1.0F, 1.7 * cosTwo(angle2)).toVector(),
                        true, taskForSpawnThird(this.holder), playerForSpawnThird(this.holder));
                outcomeForSpawnThree(EnumWrappers.PlayerInfoAction.ADD_PLAYER, hasSpawnThree(), taskForSpawnTwo(this.holder))
                        .send(playerForAddThird(this.holder));
                older.spawn(playerForSpawnThree(this.holder));
                mapForThird(this.holder).put(boxThirdId(older.getEntityId()), boxThirdBool(false));
                outcomeForLastOne(EnumWrappers.PlayerInfoAction.REMOVE_PLAYER, hasLastOne(), taskForLastOne(this.holder))
                        .send(playerForLastOne(this.holder));
                // The tracker ends up holding three ids from this run: the first entity through
                // setId, the second through markSecondId and this one through setIdLast.
                setIdLast(this.holder, older.getEntityId());
            }
            // The delayed task id returned by the scheduler is stored on the tracker, using the
            // tracker's plugin and delay.
            setIdTwo(this.holder,
                    Bukkit.getScheduler().scheduleSyncDelayedTask(apiOf(this.holder), new ScheduledTask(this), delayOf(this.holder)));
        }
        // Reached on every path past the null-player check, whether or not bail cut the run short.
        finishOf(this.holder);
    }

    // Decodes the packed owner, name and descriptor and links a constant call site to the target.
    private static Object bootstrap(Object callerObj, Object nameObj, Object typeObj, Object staticObj) {
        // done is set to 2 before any work, so an exception's continue leaves the loop and ends in
        // BootstrapMethodError instead of retrying; success returns from inside.
        int done = 0;
        while (done == 0) {
            MethodHandle wrapped;
            try {
                done = 2;
                int h0 = 0;
                int h1 = 0;
                int h2 = 0;
                int h3 = 0;
                int[] key = new int[4];
                int tries = 0;
                char[] label;
                while (true) {
                    // The name may arrive as char[] or String: tries is set before the cast, so a
                    // failed cast loops back and takes the String branch.
                    if (tries != 0) {
                        label = ((String) nameObj).toCharArray();
                        break;
                    }
                    try {
                        tries = 2;
                        label = (char[]) nameObj;
                    } catch (Exception notChars) {
                        continue;
                    }
                    break;
                }
                // The first eight chars form four key ints, two chars each, the higher index in
                // the upper 16 bits; a shorter name throws and so fails linking.
                key[0] = label[1] << 16 | label[0];
                key[1] = label[3] << 16 | label[2];
                key[2] = label[5] << 16 | label[4];
                key[3] = label[7] << 16 | label[6];
                int hits = 0;
                char[] args;
                while (true) {
                    if (hits != 0) {
                        // toCharArray gives a fresh array, while the char[] branch decodes the
                        // passed array in place.
                        args = ((String) staticObj).toCharArray();
                        break;
                    }
                    try {
                        hits += 2;
                        args = (char[]) staticObj;
                    } catch (Exception caught) {
                        continue;
                    }
                    break;
                }
                int n = args.length;
                for (int i = 0; i < n; i++) {
                    // Every eight chars the four state words run 48 mixing rounds with key[round %
                    // 4] + round; state carries over, so each block's stream depends on all
                    // earlier rounds.
                    if (i % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            h1 += h0 + (h0 << 6 ^ h0 >> 8) + (key[round % 4] + round);
                            h0 += h1 + (h1 << 6 ^ h1 >> 8) + (key[round % 4] + round);
                            h3 += h2 + (h2 << 6 ^ h2 >> 8) + (key[round % 4] + round);
                            h2 += h3 + (h3 << 6 ^ h3 >> 8) + (key[round % 4] + round);
                        }
                    }
                    // Positions 0 and 4 use the top half of h0, 2 and 6 of h2; 1, 5, 3 and 7 use
                    // the low 16 bits of h1 or h3 through the char cast.
                    switch (i % 8) {
                        case 0:
                        case 4: {
                            args[i] = (char) (h0 >> 16 ^ (int) args[i]);
                            break;
                        }
                        case 1:
                        case 5: {
                            args[i] = (char) (h1 ^ (int) args[i]);
                            break;
                        }
                        case 2:
                        case 6: {
                            args[i] = (char) (h2 >> 16 ^ (int) args[i]);
                            break;
                        }
                        case 3:
                        case 7: {
                            args[i] = (char) (h3 ^ (int) args[i]);
                        }
                    }
                }
                // Decoded layout: args[0] is the kind, args[1] the owner length L, owner from 2;
                // then a name length M at 2 + L, the name, and the descriptor to the end. With L =
                // 5 and M = 3 the owner is 2 to 6, the name 8 to 10, the descriptor from 11.
                Class<?> owner = Class.forName(new String(args, 2, (int) args[1]));
                Object namePart = new String(args, 2 + (int) args[1] + 1, (int) args[2 + (int) args[1]]);
                Object descPart = new String(args, 2 + (int) args[1] + 1 + (int) args[2 + (int) args[1]],
                        args.length - (2 + (int) args[1] + 1 + (int) args[2 + (int) args[1]]));
                // Types in the descriptor are resolved through this class's loader.
                MethodType sig = MethodType.fromMethodDescriptorString((String) descPart, CallSiteLinker.class.getClassLoader());
                MethodHandle impl = switch (args[0]) {
                    case '\u00b8': {
                        yield ((MethodHandles.Lookup) callerObj).findStatic(owner, (String) namePart, sig);
                    }
                    default: {
                        yield ((MethodHandles.Lookup) callerObj).findVirtual(owner, (String) namePart, sig);
                    }
                };
                // asType adapts the handle to the call-site type, such as Object parameters; an
                // incompatible type throws and ends in BootstrapMethodError.
                wrapped = impl.asType((MethodType) typeObj);
            } catch (Exception caught) {
                continue;
            }
            return new ConstantCallSite(wrapped);
        }
        throw new BootstrapMethodError();
    }

    private static Player resolvePlayer(Object p0) {
        // Cell 0 is linked on first use; a LinkageError is kept in the cell in place of a call
        // site.
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(CallSiteLinker.bootstrapHandle(), MethodHandles.lookup(), "", CallSiteLinker.playerType(), ""), null);
            }
            catch (LinkageError e) {
                cache = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the symbolic type (Object)Player to match playerType, which the
            // Object parameter and the Player cast supply; any Throwable is handed to pass.
            return (Player) ((CallSite) cache.get()).getTarget().invokeExact(p0);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle shared by every helper; a ReflectiveOperationException is
     * turned into a failure before being kept.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(CallSiteLinker.class, "", CallSiteLinker.bootstrapType()), null);
            }
            catch (ReflectiveOperationException e) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            }
            catch (LinkageError e) {
                cache = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle) cache.get();
    }

    private static MethodType bootstrapType() {
        // Four Object parameters and an Object result match bootstrap's declared signature, which
        // findStatic requires.
        Class<?>[] clsArray = new Class[]{Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, clsArray);
    }

    private static MethodType playerType() {
        Class<?>[] clsArray = new Class[]{Object.class};
        return MethodType.methodType(Player.class, clsArray);
    }

    private static boolean isEnabled() {
        // Cell 2, linked as ()boolean; the boolean cast keeps invokeExact's symbolic type equal to
        // noArgBooleanType.
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(CallSiteLinker.bootstrapHandle(), MethodHandles.lookup(), "", CallSiteLinker.noArgBooleanType(), ""), null);
            }
            catch (LinkageError e) {
                cache = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget().invokeExact();
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodType noArgBooleanType() {
        Class<?>[] clsArray = new Class[0];
        return MethodType.methodType(Boolean.TYPE, clsArray);
    }

    private static DisableTask swapTask(Object p0, Object p1) {
        // Cell 3, typed (Object, Object)DisableTask.
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(CallSiteLinker.bootstrapHandle(), MethodHandles.lookup(), "", CallSiteLinker.disableTaskType(), ""), null);
            }
            catch (LinkageError e) {
                cache = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (DisableTask) ((CallSite) cache.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static MethodType disableTaskType() {
        Class<?>[] clsArray = new Class[]{Object.class, Object.class};
        return MethodType.methodType(DisableTask.class, clsArray);
    }

    private static DisableTask createTask(Object p0, Object p1) {
        // Same type as swapTask but its own cell 4, so each helper links and keeps its own target.
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(CallSiteLinker.bootstrapHandle(), MethodHandles.lookup(), "", CallSiteLinker.disableTaskType(), ""), null);
            }
            catch (LinkageError e) {
                cache = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (DisableTask) ((CallSite) cache.get()).getTarget().invokeExact(p0, p1);
        }
        catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

}

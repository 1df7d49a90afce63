/*
 * Runs as a task that, for the player tied to a PlayerData, stores a result object chosen by
 * whichever result branch is enabled, then spawns a fake entity near that player. When side bots
 * are enabled, it spawns two more bots on opposite sides of the player's yaw and records every
 * entity id in per-owner registries. Each spawn sends an ADD_PLAYER info packet, spawns the entity
 * for a viewer, then may send REMOVE_PLAYER. Every helper call goes through a call site linked on
 * first use by the static bootstrap routine and kept in a numbered CallSiteCache slot.
 */
package me.dradalia.aac.dispatch;

import com.comphenix.protocol.wrappers.EnumWrappers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import me.dradalia.aac.AAC;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Holds only the owner; each run reads and writes all of its state through that PlayerData.
 */
class CallSiteLinker implements Runnable {

    final PlayerData owner;

    CallSiteLinker(PlayerData owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // When no player resolves for the owner, the whole run ends here and nothing is spawned or
        // stored; later steps read player locations, so this check must come first.
        if (targetPlayer(this.owner) == null) {
            return;
        }

        if (primaryResultEnabled()) {
            storePrimaryResult(this.owner, createPrimaryResult(primaryResultFactory(), primaryResultId(this.owner)));
            // When the primary result read back is null, the primary flag is cleared and a
            // fallback result is stored, so later steps still have a result to use.
            if (currentPrimaryResult(this.owner) == null) {
                setPrimaryResultFlag(this.owner, false);
                storeFallbackResult(this.owner, createFallbackResult(fallbackResultFactory(), fallbackResultId(this.owner)));
            }
        } else if (secondaryResultEnabled()) {
            storeSecondaryResult(this.owner, createSecondaryResult(secondaryResultFactory(), secondaryResultId(this.owner)));
        } else {
            storeDefaultResult(this.owner, createDefaultResult(defaultResultFactory()));
        }

        // The position is the anchor player's location shifted by the random X and Z offsets minus
        // 0.5 each, and raised by the height factor times 1.7; e.g. offsets of 0.5 and a factor of
        // 1 put the bot 1.7 above the anchor at the same X and Z.
        var double1 = createMainBot(
                mainBotAnchorPlayer(this.owner).getLocation().add(
                        mainBotOffsetX(AAC.random) - 0.5,
                        mainBotHeightFactor() * 1.7,
                        mainBotOffsetZ(AAC.random) - 0.5
                ).toVector(), mainBotFlag(),
                mainBotResult(this.owner), mainBotOwnerPlayer(this.owner));
        // The ADD_PLAYER info goes out before the spawn below unless skipMainBotAddInfo suppresses
        // it.
        if (!skipMainBotAddInfo(this.owner)) {
            createMainBotAddInfo(EnumWrappers.PlayerInfoAction.ADD_PLAYER, mainBotAddInfoFlag(),
                    mainBotAddInfoResult(this.owner))
                    .sendTo(mainBotAddInfoReceiver(this.owner));
        }
        double1.spawnFor(mainBotViewer(this.owner));
        // The bot is registered under its boxed entity id with false as its initial state.
        mainBotRegistry(this.owner).put(boxMainBotId(double1.getEntityId()), boxMainBotState(false));

        // the info entry is only removed again when neither check asks to keep it
        if (!mainBotInfoRetained() && !mainBotInfoRetainedFor(this.owner)) {
            createMainBotRemoveInfo(EnumWrappers.PlayerInfoAction.REMOVE_PLAYER, mainBotRemoveInfoFlag(),
                    mainBotRemoveInfoResult(this.owner))
                    .sendTo(mainBotRemoveInfoReceiver(this.owner));
        }

        // The main bot's id is stored only after its info and spawn packets have been sent.
        storeMainBotId(this.owner, double1.getEntityId());

        if (sideBotsEnabled()) {
            if (secondBotUsesPlayerId()) {
                storeSecondBotResult(this.owner, createSecondBotResult(secondBotResultFactory(), secondBotIdSource(this.owner).getUniqueId()));
            } else {
                storeSecondBotDefaultResult(this.owner, createSecondBotDefaultResult(secondBotDefaultFactory()));
            }

            // The second bot uses the owner's yaw plus 190 and the third uses yaw plus 10, which
            // puts them 180 degrees apart. The int cast drops the fraction first, so a yaw of 45.7
            // gives 235.
            var yaw = (int) secondBotYawSource(this.owner).getLocation().getYaw()
                    + 190;
            double yaw1 = secondBotAngle(yaw);
            // The bot is placed 1.7 blocks out along the offsets derived from yaw1, and at half a
            // random height minus 1 vertically; e.g. a height value of 2 puts it level with the
            // anchor.
            var double2 = createSecondBot(
                    secondBotAnchorPlayer(this.owner).getLocation().add(
                            1.7 * secondBotOffsetX(yaw1),
                            secondBotHeight(AAC.random) / 2f - 1,
                            1.7 * secondBotOffsetZ(yaw1)
                    ).toVector(), true,
                    secondBotResult(this.owner), secondBotOwnerPlayer(this.owner));
            createSecondBotAddInfo(EnumWrappers.PlayerInfoAction.ADD_PLAYER, secondBotAddInfoFlag(),
                    secondBotAddInfoResult(this.owner)).sendTo(secondBotAddInfoReceiver(this.owner));
            double2.spawnFor(secondBotViewer(this.owner));
            secondBotRegistry(this.owner).put(boxSecondBotId(double2.getEntityId()), boxSecondBotState(false));

            // Unlike the main bot, the side bot's REMOVE_PLAYER info is sent with no condition,
            // straight after the spawn.
            createSecondBotRemoveInfo(EnumWrappers.PlayerInfoAction.REMOVE_PLAYER, secondBotRemoveInfoFlag(),
                    secondBotRemoveInfoResult(this.owner))
                    .sendTo(secondBotRemoveInfoReceiver(this.owner));
            storeSecondBotId(this.owner, double2.getEntityId());
            if (thirdBotUsesPlayerId()) {
                storeThirdBotResult(this.owner, createThirdBotResult(thirdBotResultFactory(), thirdBotIdSource(this.owner).getUniqueId()));
            } else {
                storeThirdBotDefaultResult(this.owner, createThirdBotDefaultResult(thirdBotDefaultFactory()));
            }

            // The yaw is read again instead of reused, so the third bot is opposite the second
            // only if the player has not turned in between.
            yaw = (int) thirdBotYawSource(this.owner).getLocation().getYaw()
                    + 10;
            yaw1 = thirdBotAngle(yaw);
            var double3 = createThirdBot(
                    thirdBotAnchorPlayer(this.owner).getLocation().add(
                            1.7 * thirdBotOffsetX(yaw1),
                            thirdBotHeight(AAC.random) / 2f - 1,
                            1.7 * thirdBotOffsetZ(yaw1)
                    ).toVector(), true,
                    thirdBotResult(this.owner), thirdBotOwnerPlayer(this.owner));
            createThirdBotAddInfo(EnumWrappers.PlayerInfoAction.ADD_PLAYER, thirdBotAddInfoFlag(), thirdBotAddInfoResult(this.owner)).sendTo(thirdBotAddInfoReceiver(this.owner));
            double3.spawnFor(thirdBotViewer(this.owner));
            thirdBotRegistry(this.owner).put(boxThirdBotId(double3.getEntityId()), boxThirdBotState(false));

            createThirdBotRemoveInfo(
                    EnumWrappers.PlayerInfoAction.REMOVE_PLAYER, thirdBotRemoveInfoFlag(), thirdBotRemoveInfoResult(this.owner)
            ).sendTo(thirdBotRemoveInfoReceiver(this.owner));
            storeThirdBotId(this.owner, double3.getEntityId());

            // This is scheduled only on the side-bot path. It runs DelayedRemoval on the main
            // thread after removalDelay ticks, and the returned task id is stored on the owner.
            storeRemovalTaskId(this.owner,
                    Bukkit.getScheduler().scheduleSyncDelayedTask(
                            schedulingPlugin(this.owner),
                            new DelayedRemoval(this),
                            removalDelay(this.owner)
                    )
            );
        }

        // Runs on every path that passed the player check, whether or not side bots were spawned.
        finishSpawn(this.owner);
    }

    // decodes an encrypted call-site descriptor (owner class, method name, descriptor) and links it
    private static Object bootstrap(Object lookupObject, Object nameObject, Object typeObject, Object encodedObject) {
        try {
            final MethodHandles.Lookup lookup = (MethodHandles.Lookup) lookupObject;
            char[] meta1 = nameObject instanceof char[] ? (char[]) nameObject : ((String) nameObject).toCharArray();
            // The first eight characters of the name argument form four 32-bit key words, each
            // made of two chars with the odd one in the high half. A shorter name throws, which
            // ends in BootstrapMethodError.
            int[] key = new int[]{
                    (meta1[1] << 16) | meta1[0], (meta1[3] << 16) | meta1[2],
                    (meta1[5] << 16) | meta1[4], (meta1[7] << 16) | meta1[6]
            };
            char[] meta = encodedObject instanceof char[] ? (char[]) encodedObject : ((String) encodedObject).toCharArray();
            int key0 = 0, key1 = 0, key2 = 0, key3 = 0;
            for (int i = 0; i < meta.length; i++) {
                if (i % 8 == 0) {
                    // Before each block of eight characters, the four accumulators are mixed for
                    // 48 rounds using the key words in turn. The accumulators carry over between
                    // blocks, so each block depends on all earlier ones.
                    for (int j = 0; j <= 47; j++) {
                        key1 += key0 + (key0 << 6 ^ key0 >> 8) + (key[j % 4] + j);
                        key0 += key1 + (key1 << 6 ^ key1 >> 8) + (key[j % 4] + j);
                        key3 += key2 + (key2 << 6 ^ key2 >> 8) + (key[j % 4] + j);
                        key2 += key3 + (key3 << 6 ^ key3 >> 8) + (key[j % 4] + j);
                    }
                }
                // Positions 0 and 4 of a block use the high half of key0, 1 and 5 the low half of
                // key1, 2 and 6 the high half of key2, and 3 and 7 the low half of key3.
                switch (i % 8) {
                    case 0:
                        meta[i] ^= (char) (key0 >> 16);
                        break;
                    case 1:
                        meta[i] ^= (char) key1;
                        break;
                    case 2:
                        meta[i] ^= (char) (key2 >> 16);
                        break;
                    case 3:
                        meta[i] ^= (char) key3;
                        break;
                    case 4:
                        meta[i] ^= (char) (key0 >> 16);
                        break;
                    case 5:
                        meta[i] ^= (char) key1;
                        break;
                    case 6:
                        meta[i] ^= (char) (key2 >> 16);
                        break;
                    case 7:
                        meta[i] ^= (char) key3;
                        break;
                }
            }
            // In the decoded layout, char 0 picks the lookup kind and char 1 gives the owner class
            // name's length, with the name starting at index 2. The next char gives the method
            // name's length, then comes the name, and the rest is the descriptor. E.g. meta[1]=5
            // and meta[7]=3 put the class at 2..6, the name at 8..10 and the descriptor from 11.
            Class<?> owner = Class.forName(new String(meta, 2, meta[1]));
            String name = new String(meta, meta[1] + 3, meta[meta[1] + 2]);
            MethodType type = MethodType.fromMethodDescriptorString(
                    new String(meta, meta[1] + meta[meta[1] + 2] + 3,
                            meta.length - (meta[1] + meta[meta[1] + 2] + 3)),
                    CallSiteLinker.class.getClassLoader()
            );
            MethodHandle target;
            // A kind of 184 gives a static lookup; any other value is resolved as a virtual
            // method.
            switch (meta[0]) {
                case 184:
                    target = lookup.findStatic(owner, name, type);
                    break;
                default:
                    target = lookup.findVirtual(owner, name, type);
            }
            // asType adapts the handle to the site's declared type, such as Player(Object), so the
            // exact invocation at the call site matches; a ConstantCallSite keeps this target for
            // good.
            target = target.asType((MethodType) typeObject);
            return new ConstantCallSite(target);
        } catch (Exception e) {
            // A failure in decoding, class loading or lookup all surface as this error, with no
            // cause attached.
            throw new BootstrapMethodError();
        }
    }

    private static Player targetPlayer(Object owner) {
        // Slot 0 holds this call site. On first use it is linked through the bootstrap handle; if
        // linking throws a LinkageError, the error is kept in the slot instead of a site.
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", playerSiteType(), ""), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact Player(Object) signature, which is why the cast and
            // playerSiteType agree; any Throwable is handed to CallSiteCache.pass, and the
            // exception that returns is thrown.
            return (Player) ((CallSite) cache.get()).getTarget().invokeExact(owner);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the handle to the bootstrap method, which all the other slots use to link.
        // Reflective failures are wrapped through CallSiteCache.failure before they are kept.
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(CallSiteLinker.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle) cache.get();
    }

    private static MethodType bootstrapType() {
        // Must match bootstrap's four-Object signature exactly, because findStatic resolves by
        // exact type.
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType playerSiteType() {
        return MethodType.methodType(Player.class, Object.class);
    }

    private static boolean primaryResultEnabled() {
        // Slot 2 takes no arguments and yields the flag through the boolean() site type.
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", flagSiteType(), ""), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget().invokeExact();
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    private static MethodType flagSiteType() {
        return MethodType.methodType(boolean.class);
    }

    private static CheckResult storePrimaryResult(Object owner, Object result) {
        // Slot 3 shares the CheckResult(Object, Object) site type with createPrimaryResult, but
        // has its own slot and so its own linked target.
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", resultSiteType(), ""), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (CheckResult) ((CallSite) cache.get()).getTarget().invokeExact(owner, result);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    private static MethodType resultSiteType() {
        return MethodType.methodType(CheckResult.class, Object.class, Object.class);
    }

    private static CheckResult createPrimaryResult(Object factory, Object id) {
        // Slot 4 is linked separately from slot 3 even though the site type is the same, so the
        // two helpers can resolve to different methods.
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", resultSiteType(), ""), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (CheckResult) ((CallSite) cache.get()).getTarget().invokeExact(factory, id);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

}

/*
 * Builds a lookup array, once, when the class is initialized, that turns the ordinal of a Bukkit
 * Material into a small fixed integer, so code in this package can branch on a material using
 * plain int values. The static block sizes the array from Material.values() at run time and then
 * writes the values 1 through 153, one per listed constant, each inside its own try block. A
 * constant that the running server's Material enum lacks raises NoSuchFieldError when it is
 * resolved. That error is caught, so the constant's value never appears in the array and the
 * remaining entries still load. Any material not listed reads 0.
 */
package me.dradalia.aac.check.material;

import org.bukkit.Material;

/**
 * The class is package-private and declares no constructor or methods, so its only use is reading
 * the static array from classes in the same package. The JVM runs the static block once, at first
 * initialization, and completes it before any other thread can see the array.
 */
class MaterialOrdinals {
    /**
     * Indexed by Material.ordinal(). A slot holds the number written for that constant, or 0 if
     * none was written. The reference is final but the elements are not, so code in the package
     * could still overwrite a slot after initialization.
     */
    static final int[] materialIds;

    static {
        // Sizing from values() at run time, rather than from a fixed count, keeps the ordinal of
        // every constant in the loaded enum inside bounds. With N constants, ordinals run from 0
        // to N-1 and the array has exactly N slots.
        materialIds = new int[Material.values().length];
        // Each assignment gets its own try, so a missing constant only loses its own entry. If
        // BARRIER is absent, resolving it throws NoSuchFieldError, the catch swallows it, no slot
        // receives 1, and BEACON below is still set to 2.
        try {
            // Numbering starts at 1 rather than 0 because 0 is the array's default value and must
            // stay free to mean that no entry was written for a material.
            MaterialOrdinals.materialIds[Material.BARRIER.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError) {
        }
        try {
            // Values follow source order, one higher per entry, and have nothing to do with
            // ordinals. BEACON gets 2 whatever its ordinal is in the loaded enum, so the table
            // stays correct if the enum's order differs between servers.
            MaterialOrdinals.materialIds[Material.BEACON.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError1) {
        }
        try {
            MaterialOrdinals.materialIds[Material.BEDROCK.ordinal()] = 3;
        } catch (NoSuchFieldError localNoSuchFieldError2) {
        }
        try {
            MaterialOrdinals.materialIds[Material.BOOKSHELF.ordinal()] = 4;
        } catch (NoSuchFieldError localNoSuchFieldError3) {
        }
        try {
            // BRICK gets 5 and CLAY_BRICK, a few entries down, gets 8. Similarly named constants
            // are separate keys with separate values, so a test against one value does not match
            // the other constant.
            MaterialOrdinals.materialIds[Material.BRICK.ordinal()] = 5;
        } catch (NoSuchFieldError localNoSuchFieldError4) {
        }
        try {
            // BURNING_FURNACE takes 6 while FURNACE takes 22. Any branch meant to treat both the
            // same way has to name both numbers.
            MaterialOrdinals.materialIds[Material.BURNING_FURNACE.ordinal()] = 6;
        } catch (NoSuchFieldError localNoSuchFieldError5) {
        }
        try {
            MaterialOrdinals.materialIds[Material.CLAY.ordinal()] = 7;
        } catch (NoSuchFieldError localNoSuchFieldError6) {
        }
        try {
            MaterialOrdinals.materialIds[Material.CLAY_BRICK.ordinal()] = 8;
        } catch (NoSuchFieldError localNoSuchFieldError7) {
        }
        try {
            MaterialOrdinals.materialIds[Material.COAL_BLOCK.ordinal()] = 9
            ;
        } catch (NoSuchFieldError localNoSuchFieldError8) {
        }
        try {
            MaterialOrdinals.materialIds[Material.COAL_ORE.ordinal()] = 10;
        } catch (NoSuchFieldError localNoSuchFieldError9) {
        }
        try {
            MaterialOrdinals.materialIds[Material.COBBLESTONE.ordinal()] = 11;
        } catch (NoSuchFieldError localNoSuchFieldError10) {
        }
        try {
            // If COMMAND is absent at run time, no slot ever holds 12, yet DIAMOND_BLOCK still
            // gets 13. Every value is a literal rather than the output of a running counter, so a
            // missing entry shifts nothing after it.
            MaterialOrdinals.materialIds[Material.COMMAND.ordinal()] = 12;
        } catch (NoSuchFieldError localNoSuchFieldError11) {
        }
        try {
            MaterialOrdinals.materialIds[Material.DIAMOND_BLOCK.ordinal()] = 13;
        } catch (NoSuchFieldError localNoSuchFieldError12) {
        }
        try {
            MaterialOrdinals.materialIds[Material.DIAMOND_ORE.ordinal()] = 14;
        } catch (NoSuchFieldError localNoSuchFieldError13) {
        }
        try {
            // Worked lookup: once this block has run, materialIds[Material.DIRT.ordinal()] reads
            // 15. Any material not named anywhere in this block reads 0 through the same
            // expression.
            MaterialOrdinals.materialIds[Material.DIRT.ordinal()] = 15;
        } catch (NoSuchFieldError localNoSuchFieldError14) {
        }
        try {
            MaterialOrdinals.materialIds[Material.DISPENSER.ordinal()] = 16;
        } catch (NoSuchFieldError localNoSuchFieldError15) {
        }
        try {
            // DOUBLE_STEP (17) and DOUBLE_STONE_SLAB2 (18) are adjacent but distinct. No two
            // entries in this block share a value, and that uniqueness is what lets a single int
            // tell every listed material apart.
            MaterialOrdinals.materialIds[Material.DOUBLE_STEP.ordinal()] = 17;
        } catch (NoSuchFieldError localNoSuchFieldError16) {
        }
        try {
            MaterialOrdinals.materialIds[Material.DOUBLE_STONE_SLAB2.ordinal()] = 18;
        } catch (NoSuchFieldError localNoSuchFieldError17) {
        }
        try {
            MaterialOrdinals.materialIds[Material.DROPPER.ordinal()] = 19;
        } catch (NoSuchFieldError localNoSuchFieldError18) {
        }
        try {
            MaterialOrdinals.materialIds[Material.EMERALD_BLOCK.ordinal()] = 20
            ;
        } catch (NoSuchFieldError localNoSuchFieldError19) {
        }
        try {
            MaterialOrdinals.materialIds[Material.EMERALD_ORE.ordinal()] = 21
            ;
        } catch (NoSuchFieldError localNoSuchFieldError20) {
        }
        try {
            MaterialOrdinals.materialIds[Material.FURNACE.ordinal()] = 22;
        } catch (NoSuchFieldError localNoSuchFieldError21) {
        }
        try {
            MaterialOrdinals.materialIds[Material.GLASS.ordinal()] = 23;
        } catch (NoSuchFieldError localNoSuchFieldError22) {
        }
        try {
            // GLOWING_REDSTONE_ORE takes 24 and REDSTONE_ORE takes 63. They are unrelated slots,
            // so the two constants need separate handling wherever these values are compared.
            MaterialOrdinals.materialIds[Material.GLOWING_REDSTONE_ORE.ordinal()] = 24
            ;
        } catch (NoSuchFieldError localNoSuchFieldError23) {
        }
        try {
            MaterialOrdinals.materialIds[Material.GLOWSTONE.ordinal()] = 25;
        } catch (NoSuchFieldError localNoSuchFieldError24) {
        }
        try {
            MaterialOrdinals.materialIds[Material.GOLD_BLOCK.ordinal()] = 26;
        } catch (NoSuchFieldError localNoSuchFieldError25) {
        }
        try {
            MaterialOrdinals.materialIds[Material.GOLD_ORE.ordinal()] = 27;
        } catch (NoSuchFieldError localNoSuchFieldError26) {
        }
        try {
            // GRASS maps to 28 and GRAVEL to 29. Writing one slot never touches another, because
            // each constant has its own ordinal and therefore its own index.
            MaterialOrdinals.materialIds[Material.GRASS.ordinal()] = 28;
        } catch (NoSuchFieldError localNoSuchFieldError27) {
        }
        try {
            MaterialOrdinals.materialIds[Material.GRAVEL.ordinal()] = 29;
        } catch (NoSuchFieldError localNoSuchFieldError28) {
        }
        try {
            MaterialOrdinals.materialIds[Material.HARD_CLAY.ordinal()] = 30;
        } catch (NoSuchFieldError localNoSuchFieldError29) {
        }
        try {
            MaterialOrdinals.materialIds[Material.HAY_BLOCK.ordinal()] = 31;
        } catch (NoSuchFieldError localNoSuchFieldError30) {
        }
        try {
            // HUGE_MUSHROOM_1 and HUGE_MUSHROOM_2 get 32 and 33. If either is missing from the
            // loaded enum, only that one constant's value is absent from the array.
            MaterialOrdinals.materialIds[Material.HUGE_MUSHROOM_1.ordinal()] = 32
            ;
        } catch (NoSuchFieldError localNoSuchFieldError31) {
        }
        try {
            MaterialOrdinals.materialIds[Material.HUGE_MUSHROOM_2.ordinal()] = 33
            ;
        } catch (NoSuchFieldError localNoSuchFieldError32) {
        }
        try {
            // ICE gets 34 here and PACKED_ICE gets 53 further down. Related names sit wherever
            // their line falls in this block, not next to each other.
            MaterialOrdinals.materialIds[Material.ICE.ordinal()] = 34;
        } catch (NoSuchFieldError localNoSuchFieldError33) {
        }
        try {
            MaterialOrdinals.materialIds[Material.IRON_BLOCK.ordinal()] = 35;
        } catch (NoSuchFieldError localNoSuchFieldError34) {
        }
        try {
            MaterialOrdinals.materialIds[Material.IRON_ORE.ordinal()] = 36;
        } catch (NoSuchFieldError localNoSuchFieldError35) {
        }
        try {
            MaterialOrdinals.materialIds[Material.JACK_O_LANTERN.ordinal()] = 37
            ;
        } catch (NoSuchFieldError localNoSuchFieldError36) {
        }
        try {
            MaterialOrdinals.materialIds[Material.JUKEBOX.ordinal()] = 38;
        } catch (NoSuchFieldError localNoSuchFieldError37) {
        }
        try {
            MaterialOrdinals.materialIds[Material.LAPIS_BLOCK.ordinal()] = 39;
        } catch (NoSuchFieldError localNoSuchFieldError38) {
        }
        try {
            MaterialOrdinals.materialIds[Material.LAPIS_ORE.ordinal()] = 40;
        } catch (NoSuchFieldError localNoSuchFieldError39) {
        }
        try {
            // LEAVES (41), LEAVES_2 (42), LOG (43) and LOG_2 (44) are four separate values. A
            // LEAVES_2 or LOG_2 missing from the loaded enum is caught like any other missing
            // constant, and LOG still gets 43.
            MaterialOrdinals.materialIds[Material.LEAVES.ordinal()] = 41;
        } catch (NoSuchFieldError localNoSuchFieldError40) {
        }
        try {
            MaterialOrdinals.materialIds[Material.LEAVES_2.ordinal()] = 42;
        } catch (NoSuchFieldError localNoSuchFieldError41) {
        }
        try {
            MaterialOrdinals.materialIds[Material.LOG.ordinal()] = 43;
        } catch (NoSuchFieldError localNoSuchFieldError42) {
        }
        try {
            MaterialOrdinals.materialIds[Material.LOG_2.ordinal()] = 44;
        } catch (NoSuchFieldError localNoSuchFieldError43) {
        }
        try {
            MaterialOrdinals.materialIds[Material.MOB_SPAWNER.ordinal()] = 45;
        } catch (NoSuchFieldError localNoSuchFieldError44) {
        }
        try {
            MaterialOrdinals.materialIds[Material.MOSSY_COBBLESTONE.ordinal()] = 46
            ;
        } catch (NoSuchFieldError localNoSuchFieldError45) {
        }
        try {
            MaterialOrdinals.materialIds[Material.MYCEL.ordinal()] = 47;
        } catch (NoSuchFieldError localNoSuchFieldError46) {
        }
        try {
            MaterialOrdinals.materialIds[Material.NETHERRACK.ordinal()] = 48;
        } catch (NoSuchFieldError localNoSuchFieldError47) {
        }
        try {
            MaterialOrdinals.materialIds[Material.NETHER_BRICK.ordinal()] = 49;
        } catch (NoSuchFieldError localNoSuchFieldError48) {
        }
        try {
            // NETHER_BRICK gets 49 and NETHER_BRICK_ITEM gets 50. The two names are separate
            // constants with separate ordinals, so each must be listed for its slot to read
            // nonzero.
            MaterialOrdinals.materialIds[Material.NETHER_BRICK_ITEM.ordinal()] = 50
            ;
        } catch (NoSuchFieldError localNoSuchFieldError49) {
        }
        try {
            MaterialOrdinals.materialIds[Material.NOTE_BLOCK.ordinal()] = 51;
        } catch (NoSuchFieldError localNoSuchFieldError50) {
        }
        try {
            MaterialOrdinals.materialIds[Material.OBSIDIAN.ordinal()] = 52;
        } catch (NoSuchFieldError localNoSuchFieldError51) {
        }
        try {
            MaterialOrdinals.materialIds[Material.PACKED_ICE.ordinal()] = 53;
        } catch (NoSuchFieldError localNoSuchFieldError52) {
        }
        try {
            MaterialOrdinals.materialIds[Material.PISTON_BASE.ordinal()] = 54;
        } catch (NoSuchFieldError localNoSuchFieldError53) {
        }
        try {
            MaterialOrdinals.materialIds[Material.PISTON_STICKY_BASE.ordinal()] = 55
            ;
        } catch (NoSuchFieldError localNoSuchFieldError54) {
        }
        try {
            // If the loaded enum has no PRISMARINE, the NoSuchFieldError thrown while resolving it
            // is caught, the earlier entries keep their values, and PUMPKIN still receives 57.
            MaterialOrdinals.materialIds[Material.PRISMARINE.ordinal()] = 56;
        } catch (NoSuchFieldError localNoSuchFieldError55) {
        }
        try {
            MaterialOrdinals.materialIds[Material.PUMPKIN.ordinal()] = 57;
        } catch (NoSuchFieldError localNoSuchFieldError56) {
        }
        try {
            MaterialOrdinals.materialIds[Material.QUARTZ_BLOCK.ordinal()] = 58
            ;
        } catch (NoSuchFieldError localNoSuchFieldError57) {
        }
        try {
            MaterialOrdinals.materialIds[Material.QUARTZ_ORE.ordinal()] = 59
            ;
        } catch (NoSuchFieldError localNoSuchFieldError58) {
        }
        try {
            MaterialOrdinals.materialIds[Material.REDSTONE_BLOCK.ordinal()] = 60
            ;
        } catch (NoSuchFieldError localNoSuchFieldError59) {
        }
        try {
            // REDSTONE_LAMP_OFF and REDSTONE_LAMP_ON get 61 and 62, one value per constant. Apart
            // from their neighboring numbers, the table records no link between the two.
            MaterialOrdinals.materialIds[Material.REDSTONE_LAMP_OFF.ordinal()] = 61
            ;
        } catch (NoSuchFieldError localNoSuchFieldError60) {
        }
        try {
            MaterialOrdinals.materialIds[Material.REDSTONE_LAMP_ON.ordinal()] = 62
            ;
        } catch (NoSuchFieldError localNoSuchFieldError61) {
        }
        try {
            MaterialOrdinals.materialIds[Material.REDSTONE_ORE.ordinal()] = 63
            ;
        } catch (NoSuchFieldError localNoSuchFieldError62) {
        }
        try {
            MaterialOrdinals.materialIds[Material.RED_SANDSTONE.ordinal()] = 64
            ;
        } catch (NoSuchFieldError localNoSuchFieldError63) {
        }
        try {
            MaterialOrdinals.materialIds[Material.SAND.ordinal()] = 65;
        } catch (NoSuchFieldError localNoSuchFieldError64) {
        }
        try {
            MaterialOrdinals.materialIds[Material.SANDSTONE.ordinal()] = 66;
        } catch (NoSuchFieldError localNoSuchFieldError65) {
        }
        try {
            MaterialOrdinals.materialIds[Material.SEA_LANTERN.ordinal()] = 67;
        } catch (NoSuchFieldError localNoSuchFieldError66) {
        }
        try {
            // SMOOTH_BRICK gets 68, while SMOOTH_STAIRS appears much later with 100. A similar
            // name gives no hint about where a constant's value lies.
            MaterialOrdinals.materialIds[Material.SMOOTH_BRICK.ordinal()] = 68;
        } catch (NoSuchFieldError localNoSuchFieldError67) {
        }
        try {
            // SNOW_BLOCK gets 69 here and SNOW, the very last entry, gets 153. The distance
            // between them comes only from where each line sits in this block.
            MaterialOrdinals.materialIds[Material.SNOW_BLOCK.ordinal()] = 69;
        } catch (NoSuchFieldError localNoSuchFieldError68) {
        }
        try {
            MaterialOrdinals.materialIds[Material.SPONGE.ordinal()] = 70;
        } catch (NoSuchFieldError localNoSuchFieldError69) {
        }
        try {
            MaterialOrdinals.materialIds[Material.STAINED_CLAY.ordinal()] = 71;
        } catch (NoSuchFieldError localNoSuchFieldError70) {
        }
        try {
            MaterialOrdinals.materialIds[Material.STAINED_GLASS.ordinal()] = 72
            ;
        } catch (NoSuchFieldError localNoSuchFieldError71) {
        }
        try {
            // STONE gets 73. Looking a material up by ordinal is a single array read, with no
            // hashing or string comparison per lookup.
            MaterialOrdinals.materialIds[Material.STONE.ordinal()] = 73;
        } catch (NoSuchFieldError localNoSuchFieldError72) {
        }
        try {
            MaterialOrdinals.materialIds[Material.TNT.ordinal()] = 74;
        } catch (NoSuchFieldError localNoSuchFieldError73) {
        }
        try {
            MaterialOrdinals.materialIds[Material.WOOD.ordinal()] = 75;
        } catch (NoSuchFieldError localNoSuchFieldError74) {
        }
        try {
            MaterialOrdinals.materialIds[Material.WOOD_DOUBLE_STEP.ordinal()] = 76
            ;
        } catch (NoSuchFieldError localNoSuchFieldError75) {
        }
        try {
            MaterialOrdinals.materialIds[Material.WOOL.ordinal()] = 77;
        } catch (NoSuchFieldError localNoSuchFieldError76) {
        }
        try {
            // WORKBENCH (78) closes the first run, whose names are sorted by name. The entries
            // from BED_BLOCK onward follow no name order, but their values still rise by one per
            // entry.
            MaterialOrdinals.materialIds[Material.WORKBENCH.ordinal()] = 78;
        } catch (NoSuchFieldError localNoSuchFieldError77) {
        }
        try {
            // BED_BLOCK starts the unsorted run at 79. A new entry should take the next unused
            // number, 154, in its own try block; inserting it alphabetically and renumbering would
            // change values that readers already compare against.
            MaterialOrdinals.materialIds[Material.BED_BLOCK.ordinal()] = 79;
        } catch (NoSuchFieldError localNoSuchFieldError78) {
        }
        try {
            MaterialOrdinals.materialIds[Material.PISTON_EXTENSION.ordinal()] = 80
            ;
        } catch (NoSuchFieldError localNoSuchFieldError79) {
        }
        try {
            MaterialOrdinals.materialIds[Material.PISTON_MOVING_PIECE.ordinal()] = 81
            ;
        } catch (NoSuchFieldError localNoSuchFieldError80) {
        }
        try {
            MaterialOrdinals.materialIds[Material.STEP.ordinal()] = 82;
        } catch (NoSuchFieldError localNoSuchFieldError81) {
        }
        try {
            // WOOD_STAIRS gets 83, and the other stairs constants land at 87, 99, 100, 102, 110,
            // 112 to 114, 120, 122, 123 and 126. They are not one contiguous range, so no single
            // range test covers them all.
            MaterialOrdinals.materialIds[Material.WOOD_STAIRS.ordinal()] = 83;
        } catch (NoSuchFieldError localNoSuchFieldError82) {
        }
        try {
            MaterialOrdinals.materialIds[Material.CHEST.ordinal()] = 84;
        } catch (NoSuchFieldError localNoSuchFieldError83) {
        }
        try {
            MaterialOrdinals.materialIds[Material.SOIL.ordinal()] = 85;
        } catch (NoSuchFieldError localNoSuchFieldError84) {
        }
        try {
            MaterialOrdinals.materialIds[Material.WOODEN_DOOR.ordinal()] = 86;
        } catch (NoSuchFieldError localNoSuchFieldError85) {
        }
        try {
            MaterialOrdinals.materialIds[Material.COBBLESTONE_STAIRS.ordinal()] = 87
            ;
        } catch (NoSuchFieldError localNoSuchFieldError86) {
        }
        try {
            // WOODEN_DOOR gets 86 and IRON_DOOR_BLOCK gets 88, with COBBLESTONE_STAIRS at 87
            // between them.
            MaterialOrdinals.materialIds[Material.IRON_DOOR_BLOCK.ordinal()] = 88
            ;
        } catch (NoSuchFieldError localNoSuchFieldError87) {
        }
        try {
            MaterialOrdinals.materialIds[Material.CACTUS.ordinal()] = 89;
        } catch (NoSuchFieldError localNoSuchFieldError88) {
        }
        try {
            MaterialOrdinals.materialIds[Material.FENCE.ordinal()] = 90;
        } catch (NoSuchFieldError localNoSuchFieldError89) {
        }
        try {
            MaterialOrdinals.materialIds[Material.SOUL_SAND.ordinal()] = 91;
        } catch (NoSuchFieldError localNoSuchFieldError90) {
        }
        try {
            MaterialOrdinals.materialIds[Material.CAKE_BLOCK.ordinal()] = 92;
        } catch (NoSuchFieldError localNoSuchFieldError91) {
        }
        try {
            MaterialOrdinals.materialIds[Material.TRAP_DOOR.ordinal()] = 93;
        } catch (NoSuchFieldError localNoSuchFieldError92) {
        }
        try {
            // MONSTER_EGGS gets 94. If a constant were listed twice, only the later store would
            // survive; if a number were reused, two constants would read the same value. Neither
            // case raises an error.
            MaterialOrdinals.materialIds[Material.MONSTER_EGGS.ordinal()] = 94
            ;
        } catch (NoSuchFieldError localNoSuchFieldError93) {
        }
        try {
            MaterialOrdinals.materialIds[Material.IRON_FENCE.ordinal()] = 95;
        } catch (NoSuchFieldError localNoSuchFieldError94) {
        }
        try {
            MaterialOrdinals.materialIds[Material.THIN_GLASS.ordinal()] = 96;
        } catch (NoSuchFieldError localNoSuchFieldError95) {
        }
        try {
            MaterialOrdinals.materialIds[Material.MELON_BLOCK.ordinal()] = 97;
        } catch (NoSuchFieldError localNoSuchFieldError96) {
        }
        try {
            MaterialOrdinals.materialIds[Material.FENCE_GATE.ordinal()] = 98;
        } catch (NoSuchFieldError localNoSuchFieldError97) {
        }
        try {
            MaterialOrdinals.materialIds[Material.BRICK_STAIRS.ordinal()] = 99;
        } catch (NoSuchFieldError localNoSuchFieldError98) {
        }
        try {
            MaterialOrdinals.materialIds[Material.SMOOTH_STAIRS.ordinal()] = 100;
        } catch (NoSuchFieldError localNoSuchFieldError99) {
        }
        try {
            MaterialOrdinals.materialIds[Material.NETHER_FENCE.ordinal()] = 101;
        } catch (NoSuchFieldError localNoSuchFieldError100) {
        }
        try {
            MaterialOrdinals.materialIds[Material.NETHER_BRICK_STAIRS.ordinal()] = 102
            ;
        } catch (NoSuchFieldError localNoSuchFieldError101) {
        }
        try {
            // ENCHANTMENT_TABLE gets 103. A constant present in the enum but named nowhere here
            // reads 0, exactly as a listed constant that was missing would.
            MaterialOrdinals.materialIds[Material.ENCHANTMENT_TABLE.ordinal()] = 103
            ;
        } catch (NoSuchFieldError localNoSuchFieldError102) {
        }
        try {
            MaterialOrdinals.materialIds[Material.BREWING_STAND.ordinal()] = 104
            ;
        } catch (NoSuchFieldError localNoSuchFieldError103) {
        }
        try {
            MaterialOrdinals.materialIds[Material.CAULDRON.ordinal()] = 105;
        } catch (NoSuchFieldError localNoSuchFieldError104) {
        }
        try {
            MaterialOrdinals.materialIds[Material.ENDER_PORTAL_FRAME.ordinal()] = 106
            ;
        } catch (NoSuchFieldError localNoSuchFieldError105) {
        }
        try {
            MaterialOrdinals.materialIds[Material.ENDER_STONE.ordinal()] = 107;
        } catch (NoSuchFieldError localNoSuchFieldError106) {
        }
        try {
            MaterialOrdinals.materialIds[Material.DRAGON_EGG.ordinal()] = 108;
        } catch (NoSuchFieldError localNoSuchFieldError107) {
        }
        try {
            MaterialOrdinals.materialIds[Material.WOOD_STEP.ordinal()] = 109;
        } catch (NoSuchFieldError localNoSuchFieldError108) {
        }
        try {
            MaterialOrdinals.materialIds[Material.SANDSTONE_STAIRS.ordinal()] = 110
            ;
        } catch (NoSuchFieldError localNoSuchFieldError109) {
        }
        try {
            MaterialOrdinals.materialIds[Material.ENDER_CHEST.ordinal()] = 111;
        } catch (NoSuchFieldError localNoSuchFieldError110) {
        }
        try {
            MaterialOrdinals.materialIds[Material.SPRUCE_WOOD_STAIRS.ordinal()] = 112
            ;
        } catch (NoSuchFieldError localNoSuchFieldError111) {
        }
        try {
            MaterialOrdinals.materialIds[Material.BIRCH_WOOD_STAIRS.ordinal()] = 113
            ;
        } catch (NoSuchFieldError localNoSuchFieldError112) {
        }
        try {
            MaterialOrdinals.materialIds[Material.JUNGLE_WOOD_STAIRS.ordinal()] = 114
            ;
        } catch (NoSuchFieldError localNoSuchFieldError113) {
        }
        try {
            MaterialOrdinals.materialIds[Material.COBBLE_WALL.ordinal()] = 115
            ;
        } catch (NoSuchFieldError localNoSuchFieldError114) {
        }
        try {
            MaterialOrdinals.materialIds[Material.ANVIL.ordinal()] = 116;
        } catch (NoSuchFieldError localNoSuchFieldError115) {
        }
        try {
            MaterialOrdinals.materialIds[Material.TRAPPED_CHEST.ordinal()] = 117
            ;
        } catch (NoSuchFieldError localNoSuchFieldError116) {
        }
        try {
            // DAYLIGHT_DETECTOR gets 118 and DAYLIGHT_DETECTOR_INVERTED, further down, gets 138.
            // Each is matched only by its own number.
            MaterialOrdinals.materialIds[Material.DAYLIGHT_DETECTOR.ordinal()] = 118
            ;
        } catch (NoSuchFieldError localNoSuchFieldError117) {
        }
        try {
            MaterialOrdinals.materialIds[Material.HOPPER.ordinal()] = 119;
        } catch (NoSuchFieldError localNoSuchFieldError118) {
        }
        try {
            MaterialOrdinals.materialIds[Material.QUARTZ_STAIRS.ordinal()] = 120
            ;
        } catch (NoSuchFieldError localNoSuchFieldError119) {
        }
        try {
            MaterialOrdinals.materialIds[Material.STAINED_GLASS_PANE.ordinal()] = 121
            ;
        } catch (NoSuchFieldError localNoSuchFieldError120) {
        }
        try {
            MaterialOrdinals.materialIds[Material.ACACIA_STAIRS.ordinal()] = 122
            ;
        } catch (NoSuchFieldError localNoSuchFieldError121) {
        }
        try {
            MaterialOrdinals.materialIds[Material.DARK_OAK_STAIRS.ordinal()] = 123
            ;
        } catch (NoSuchFieldError localNoSuchFieldError122) {
        }
        try {
            MaterialOrdinals.materialIds[Material.SLIME_BLOCK.ordinal()] = 124
            ;
        } catch (NoSuchFieldError localNoSuchFieldError123) {
        }
        try {
            MaterialOrdinals.materialIds[Material.IRON_TRAPDOOR.ordinal()] = 125
            ;
        } catch (NoSuchFieldError localNoSuchFieldError124) {
        }
        try {
            MaterialOrdinals.materialIds[Material.RED_SANDSTONE_STAIRS.ordinal()] = 126
            ;
        } catch (NoSuchFieldError localNoSuchFieldError125) {
        }
        try {
            MaterialOrdinals.materialIds[Material.STONE_SLAB2.ordinal()] = 127;
        } catch (NoSuchFieldError localNoSuchFieldError126) {
        }
        try {
            // The five *_FENCE_GATE constants take 128 through 132, and the five *_FENCE constants
            // after them take 133 through 137. Because the run is contiguous, a test like 128 <= v
            // && v <= 137 would cover all ten, but only while no entry in that range is
            // renumbered.
            MaterialOrdinals.materialIds[Material.SPRUCE_FENCE_GATE.ordinal()] = 128
            ;
        } catch (NoSuchFieldError localNoSuchFieldError127) {
        }
        try {
            MaterialOrdinals.materialIds[Material.BIRCH_FENCE_GATE.ordinal()] = 129
            ;
        } catch (NoSuchFieldError localNoSuchFieldError128) {
        }
        try {
            MaterialOrdinals.materialIds[Material.JUNGLE_FENCE_GATE.ordinal()] = 130
            ;
        } catch (NoSuchFieldError localNoSuchFieldError129) {
        }
        try {
            MaterialOrdinals.materialIds[Material.DARK_OAK_FENCE_GATE.ordinal()] = 131
            ;
        } catch (NoSuchFieldError localNoSuchFieldError130) {
        }
        try {
            MaterialOrdinals.materialIds[Material.ACACIA_FENCE_GATE.ordinal()] = 132
            ;
        } catch (NoSuchFieldError localNoSuchFieldError131) {
        }
        try {
            MaterialOrdinals.materialIds[Material.SPRUCE_FENCE.ordinal()] = 133
            ;
        } catch (NoSuchFieldError localNoSuchFieldError132) {
        }
        try {
            MaterialOrdinals.materialIds[Material.BIRCH_FENCE.ordinal()] = 134
            ;
        } catch (NoSuchFieldError localNoSuchFieldError133) {
        }
        try {
            MaterialOrdinals.materialIds[Material.JUNGLE_FENCE.ordinal()] = 135
            ;
        } catch (NoSuchFieldError localNoSuchFieldError134) {
        }
        try {
            MaterialOrdinals.materialIds[Material.DARK_OAK_FENCE.ordinal()] = 136
            ;
        } catch (NoSuchFieldError localNoSuchFieldError135) {
        }
        try {
            MaterialOrdinals.materialIds[Material.ACACIA_FENCE.ordinal()] = 137
            ;
        } catch (NoSuchFieldError localNoSuchFieldError136) {
        }
        try {
            MaterialOrdinals.materialIds[Material.DAYLIGHT_DETECTOR_INVERTED.ordinal()] = 138
            ;
        } catch (NoSuchFieldError localNoSuchFieldError137) {
        }
        try {
            // The five *_DOOR constants here take 139 through 143 in one contiguous run.
            // WOODEN_DOOR and IRON_DOOR_BLOCK sit apart from them at 86 and 88.
            MaterialOrdinals.materialIds[Material.SPRUCE_DOOR.ordinal()] = 139
            ;
        } catch (NoSuchFieldError localNoSuchFieldError138) {
        }
        try {
            MaterialOrdinals.materialIds[Material.BIRCH_DOOR.ordinal()] = 140
            ;
        } catch (NoSuchFieldError localNoSuchFieldError139) {
        }
        try {
            MaterialOrdinals.materialIds[Material.JUNGLE_DOOR.ordinal()] = 141
            ;
        } catch (NoSuchFieldError localNoSuchFieldError140) {
        }
        try {
            MaterialOrdinals.materialIds[Material.ACACIA_DOOR.ordinal()] = 142
            ;
        } catch (NoSuchFieldError localNoSuchFieldError141) {
        }
        try {
            MaterialOrdinals.materialIds[Material.DARK_OAK_DOOR.ordinal()] = 143
            ;
        } catch (NoSuchFieldError localNoSuchFieldError142) {
        }
        try {
            // LADDER gets 144 and VINE gets 145. If LADDER is missing, VINE still gets 145.
            MaterialOrdinals.materialIds[Material.LADDER.ordinal()] = 144;
        } catch (NoSuchFieldError localNoSuchFieldError143) {
        }
        try {
            MaterialOrdinals.materialIds[Material.VINE.ordinal()] = 145;
        } catch (NoSuchFieldError localNoSuchFieldError144) {
        }
        try {
            MaterialOrdinals.materialIds[Material.WATER_LILY.ordinal()] = 146
            ;
        } catch (NoSuchFieldError localNoSuchFieldError145) {
        }
        try {
            MaterialOrdinals.materialIds[Material.SKULL.ordinal()] = 147;
        } catch (NoSuchFieldError localNoSuchFieldError146) {
        }
        try {
            MaterialOrdinals.materialIds[Material.FLOWER_POT.ordinal()] = 148
            ;
        } catch (NoSuchFieldError localNoSuchFieldError147) {
        }
        try {
            // DIODE_BLOCK_OFF and DIODE_BLOCK_ON get 149 and 150, and the two REDSTONE_COMPARATOR
            // constants after them get 151 and 152. Each on/off pair is two constants with two
            // values.
            MaterialOrdinals.materialIds[Material.DIODE_BLOCK_OFF.ordinal()] = 149
            ;
        } catch (NoSuchFieldError localNoSuchFieldError148) {
        }
        try {
            MaterialOrdinals.materialIds[Material.DIODE_BLOCK_ON.ordinal()] = 150
            ;
        } catch (NoSuchFieldError localNoSuchFieldError149) {
        }
        try {
            MaterialOrdinals.materialIds[Material.REDSTONE_COMPARATOR_OFF.ordinal()] = 151
            ;
        } catch (NoSuchFieldError localNoSuchFieldError150) {
        }
        try {
            MaterialOrdinals.materialIds[Material.REDSTONE_COMPARATOR_ON.ordinal()] = 152
            ;
        } catch (NoSuchFieldError localNoSuchFieldError151) {
        }
        try {
            // SNOW is the last entry and takes 153, the highest value. The numbers run from 1 to
            // 153 with none repeated, so 153 also equals the number of entries written when every
            // listed constant exists.
            MaterialOrdinals.materialIds[Material.SNOW.ordinal()] = 153;
        } catch (NoSuchFieldError localNoSuchFieldError152) {
        }
    }
}

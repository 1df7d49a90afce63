/*
 * Builds, once, a lookup table that turns a Material constant's ordinal into a fixed small integer
 * from 1 to 124 for a listed set of materials. The static block runs when the class is first
 * initialized, so the table is filled before any code can read it. A reader gets the number by
 * indexing the array with a material's ordinal(). Any material not named here, or named but absent
 * from the running server's Material enum, reads as 0 because Java fills a new int array with
 * zeros. Each assignment is wrapped separately, so a constant missing at run time costs only its
 * own slot and the other assignments still run.
 */
package me.dradalia.aac.dispatch;

import org.bukkit.Material;

/**
 * Maps each material's ordinal to a fixed index; materials missing on the running server are skipped.
 */
class MaterialIndexMap {

	/**
	 * The length comes from Material.values() at run time, not from the API the code was built
	 * against, so every ordinal the running server can produce is a valid index. For example, with
	 * 400 constants the valid slots are 0 to 399. Slots start at 0, and since no assigned value is
	 * 0, a 0 always means the material was never mapped here.
	 */
	static final int[] materialIndexes = new int[Material.values().length];

	static {
		// Each try covers exactly one store. Naming a constant that the running Material enum does
		// not declare throws NoSuchFieldError at that reference. Catching it per entry keeps one
		// absent material from stopping the whole static block. An uncaught error there would make
		// class initialization fail with ExceptionInInitializerError, and the class would then be
		// unusable.
		try {
			// Worked example: if ACACIA_STAIRS has ordinal 163 on the running server, slot 163
			// becomes 1, and a later read of materialIndexes[Material.ACACIA_STAIRS.ordinal()]
			// returns 1. The key is the ordinal, so the table follows whatever constant order the
			// running server's enum has.
			materialIndexes[Material.ACACIA_STAIRS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.ACTIVATOR_RAIL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.AIR.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.ANVIL.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.ARMOR_STAND.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			// If this server's enum has no BANNER, the field reference throws before the store and
			// slot 6 goes unused. The next block still sets BEACON to 7, because every value is a
			// literal and nothing is counted, so later numbers never shift.
			materialIndexes[Material.BANNER.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.BEACON.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.BED_BLOCK.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.BIRCH_WOOD_STAIRS.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.BREWING_STAND.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.BRICK_STAIRS.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.BROWN_MUSHROOM.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.CACTUS.ordinal()] = 13;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.CAKE_BLOCK.ordinal()] = 14;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.CARPET.ordinal()] = 15;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.CARROT.ordinal()] = 16;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.CAULDRON.ordinal()] = 17;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			// Because each value is written out rather than derived from position, adding or
			// removing a block does not renumber its neighbours. A new entry needs a number not
			// used by any other block, or two materials would read back the same value and a
			// reader could not tell them apart.
			materialIndexes[Material.CHEST.ordinal()] = 18;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.COBBLESTONE_STAIRS.ordinal()] = 19;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.COCOA.ordinal()] = 20;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.CROPS.ordinal()] = 21;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.DARK_OAK_STAIRS.ordinal()] = 22;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.DAYLIGHT_DETECTOR.ordinal()] = 23;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.DAYLIGHT_DETECTOR_INVERTED.ordinal()] = 24;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.DEAD_BUSH.ordinal()] = 25;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.DETECTOR_RAIL.ordinal()] = 26;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			// The OFF and ON constants are separate enum values with separate ordinals. They get
			// separate numbers, 27 and 28, so a reader sees the two states as distinct.
			materialIndexes[Material.DIODE_BLOCK_OFF.ordinal()] = 27;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.DIODE_BLOCK_ON.ordinal()] = 28;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.DOUBLE_PLANT.ordinal()] = 29;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.DRAGON_EGG.ordinal()] = 30;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.ENCHANTMENT_TABLE.ordinal()] = 31;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.ENDER_CHEST.ordinal()] = 32;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.ENDER_PORTAL.ordinal()] = 33;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.ENDER_PORTAL_FRAME.ordinal()] = 34;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.FIRE.ordinal()] = 35;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.FLOWER_POT.ordinal()] = 36;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.GOLD_PLATE.ordinal()] = 37;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.HOPPER.ordinal()] = 38;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.IRON_PLATE.ordinal()] = 39;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.JUNGLE_WOOD_STAIRS.ordinal()] = 40;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.LADDER.ordinal()] = 41;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.LAVA.ordinal()] = 42;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.LEVER.ordinal()] = 43;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.LONG_GRASS.ordinal()] = 44;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.MELON_STEM.ordinal()] = 45;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.NETHER_BRICK_STAIRS.ordinal()] = 46;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.NETHER_WARTS.ordinal()] = 47;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.PISTON_BASE.ordinal()] = 48;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.PISTON_EXTENSION.ordinal()] = 49;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.PISTON_MOVING_PIECE.ordinal()] = 50;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.PISTON_STICKY_BASE.ordinal()] = 51;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.PORTAL.ordinal()] = 52;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.POTATO.ordinal()] = 53;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.POWERED_RAIL.ordinal()] = 54;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.PUMPKIN_STEM.ordinal()] = 55;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.QUARTZ_STAIRS.ordinal()] = 56;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.RAILS.ordinal()] = 57;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.RED_MUSHROOM.ordinal()] = 58;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.RED_ROSE.ordinal()] = 59;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.RED_SANDSTONE_STAIRS.ordinal()] = 60;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.REDSTONE_COMPARATOR_OFF.ordinal()] = 61;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.REDSTONE_COMPARATOR_ON.ordinal()] = 62;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.REDSTONE_TORCH_OFF.ordinal()] = 63;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.REDSTONE_TORCH_ON.ordinal()] = 64;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.REDSTONE_WIRE.ordinal()] = 65;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.SANDSTONE_STAIRS.ordinal()] = 66;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.SAPLING.ordinal()] = 67;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.SEEDS.ordinal()] = 68;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.SIGN.ordinal()] = 69;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.SIGN_POST.ordinal()] = 70;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.SKULL.ordinal()] = 71;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.SMOOTH_STAIRS.ordinal()] = 72;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.SNOW.ordinal()] = 73;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.SOUL_SAND.ordinal()] = 74;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.SPRUCE_WOOD_STAIRS.ordinal()] = 75;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.STANDING_BANNER.ordinal()] = 76;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			// STATIONARY_LAVA gets 77 while LAVA got 42 earlier. Distinct constants always have
			// distinct ordinals, so the two occupy different slots and neither store overwrites
			// the other.
			materialIndexes[Material.STATIONARY_LAVA.ordinal()] = 77;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.STATIONARY_WATER.ordinal()] = 78;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.STEP.ordinal()] = 79;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.STONE_BUTTON.ordinal()] = 80;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.STONE_PLATE.ordinal()] = 81;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.STONE_SLAB2.ordinal()] = 82;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.SUGAR_CANE_BLOCK.ordinal()] = 83;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.TORCH.ordinal()] = 84;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.TRAPPED_CHEST.ordinal()] = 85;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.TRIPWIRE.ordinal()] = 86;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.TRIPWIRE_HOOK.ordinal()] = 87;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.VINE.ordinal()] = 88;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.WALL_BANNER.ordinal()] = 89;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.WALL_SIGN.ordinal()] = 90;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.WATER.ordinal()] = 91;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.WATER_LILY.ordinal()] = 92;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.WEB.ordinal()] = 93;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.WOOD_BUTTON.ordinal()] = 94;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.WOOD_PLATE.ordinal()] = 95;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.WOOD_STAIRS.ordinal()] = 96;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.WOOD_STEP.ordinal()] = 97;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			// YELLOW_FLOWER at 98 closes the run of entries numbered 1 to 98. The entries that
			// follow start again from names beginning with A, so a value reflects the order of
			// these blocks and not any sort order across the whole table.
			materialIndexes[Material.YELLOW_FLOWER.ordinal()] = 98;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			// Starts the run numbered 99 to 109. On a server without ACACIA_FENCE, the value 99 is
			// simply never stored anywhere, and BIRCH_FENCE still gets 100.
			materialIndexes[Material.ACACIA_FENCE.ordinal()] = 99;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.BIRCH_FENCE.ordinal()] = 100;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.COBBLE_WALL.ordinal()] = 101;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.DARK_OAK_FENCE.ordinal()] = 102;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.FENCE.ordinal()] = 103;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.IRON_FENCE.ordinal()] = 104;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.JUNGLE_FENCE.ordinal()] = 105;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.NETHER_FENCE.ordinal()] = 106;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.SPRUCE_FENCE.ordinal()] = 107;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.STAINED_GLASS_PANE.ordinal()] = 108;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.THIN_GLASS.ordinal()] = 109;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			// Starts the run numbered 110 to 115. As with every block, a missing constant only
			// leaves its own number unused.
			materialIndexes[Material.ACACIA_FENCE_GATE.ordinal()] = 110;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.BIRCH_FENCE_GATE.ordinal()] = 111;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.DARK_OAK_FENCE_GATE.ordinal()] = 112;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.FENCE_GATE.ordinal()] = 113;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.JUNGLE_FENCE_GATE.ordinal()] = 114;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.SPRUCE_FENCE_GATE.ordinal()] = 115;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			// TRAP_DOOR and IRON_TRAPDOOR take 116 and 117, between the gate run above and the
			// door run below.
			materialIndexes[Material.TRAP_DOOR.ordinal()] = 116;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.IRON_TRAPDOOR.ordinal()] = 117;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			// Starts the final run, numbered 118 to 124, which ends with WOODEN_DOOR.
			materialIndexes[Material.ACACIA_DOOR.ordinal()] = 118;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.BIRCH_DOOR.ordinal()] = 119;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.DARK_OAK_DOOR.ordinal()] = 120;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.IRON_DOOR_BLOCK.ordinal()] = 121;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.JUNGLE_DOOR.ordinal()] = 122;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			materialIndexes[Material.SPRUCE_DOOR.ordinal()] = 123;
		} catch (NoSuchFieldError e) {
			// ignore
		}
		try {
			// This is the last store, so the largest value in the table is 124. Every non-zero
			// entry lies between 1 and 124, and each of those numbers is assigned by exactly one
			// block. Any constant not named in this static block keeps 0, which is the same value
			// a reader sees for a named constant the running server lacks.
			materialIndexes[Material.WOODEN_DOOR.ordinal()] = 124;
		} catch (NoSuchFieldError e) {
			// ignore
		}
	}

}

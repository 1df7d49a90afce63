/*
 * Maps colour constants to and from their upper-case names and to a one-character code. The two
 * parseColorType overloads invert each other for all seventeen constants, and both fall back to
 * WHITE.
 */
package drasano.enums;

public enum ColorType {
	BLACK,
	DARK_GREEN,
	DARK_RED,
	GOLD,
	DARK_GRAY,
	GREEN,
	RED,
	YELLOW,
	DARK_BLUE,
	DARK_AQUA,
	DARK_PURPLE,
	GRAY,
	BLUE,
	AQUA,
	LIGHT_PURPLE,
	WHITE,
	HEX;

	/**
	 * Returns the constant's own name. Every constant has a case, so the WHITE default is never
	 * reached. A null argument throws NullPointerException in the switch.
	 */
	public static String parseColorType(ColorType color) {
		switch (color) {
		case AQUA:
			return "AQUA";
		case BLACK:
			return "BLACK";
		case BLUE:
			return "BLUE";
		case DARK_AQUA:
			return "DARK_AQUA";
		case DARK_BLUE:
			return "DARK_BLUE";
		case DARK_GRAY:
			return "DARK_GRAY";
		case DARK_GREEN:
			return "DARK_GREEN";
		case DARK_PURPLE:
			return "DARK_PURPLE";
		case DARK_RED:
			return "DARK_RED";
		case GOLD:
			return "GOLD";
		case GRAY:
			return "GRAY";
		case GREEN:
			return "GREEN";
		case LIGHT_PURPLE:
			return "LIGHT_PURPLE";
		case RED:
			return "RED";
		case WHITE:
			return "WHITE";
		case YELLOW:
			return "YELLOW";
		case HEX:
			return "HEX";
		default:
			return "WHITE";
		}
	}

	/**
	 * Matching is exact and case-sensitive, so "aqua" or an unknown name yields WHITE rather than
	 * an error. A null string throws NullPointerException.
	 */
	public static ColorType parseColorType(String color) {
		switch (color) {
		case "AQUA":
			return AQUA;
		case "BLACK":
			return BLACK;
		case "BLUE":
			return BLUE;
		case "DARK_AQUA":
			return DARK_AQUA;
		case "DARK_BLUE":
			return DARK_BLUE;
		case "DARK_GRAY":
			return DARK_GRAY;
		case "DARK_GREEN":
			return DARK_GREEN;
		case "DARK_PURPLE":
			return DARK_PURPLE;
		case "DARK_RED":
			return DARK_RED;
		case "GOLD":
			return GOLD;
		case "GRAY":
			return GRAY;
		case "GREEN":
			return GREEN;
		case "LIGHT_PURPLE":
			return LIGHT_PURPLE;
		case "RED":
			return RED;
		case "WHITE":
			return WHITE;
		case "YELLOW":
			return YELLOW;
		case "HEX":
			return HEX;
		default:
			return WHITE;
		}
	}

	/**
	 * Each named colour maps to one distinct hex digit, from 0 for BLACK to f for WHITE. HEX has
	 * no case and falls to the default, so it returns "f" just like WHITE.
	 */
	public static String getColorChar(ColorType color) {
		switch (color) {
		case AQUA:
			return "b";
		case BLACK:
			return "0";
		case BLUE:
			return "9";
		case DARK_AQUA:
			return "3";
		case DARK_BLUE:
			return "1";
		case DARK_GRAY:
			return "8";
		case DARK_GREEN:
			return "2";
		case DARK_PURPLE:
			return "5";
		case DARK_RED:
			return "4";
		case GOLD:
			return "6";
		case GRAY:
			return "7";
		case GREEN:
			return "a";
		case LIGHT_PURPLE:
			return "d";
		case RED:
			return "c";
		case WHITE:
			return "f";
		case YELLOW:
			return "e";
		default:
			return "f";

		}
	}
}

/*
 * Declares only the two constants USERS and CLANS, with no further behaviour.
 */
package drasano.enums;

public enum TableType {
	USERS,
	CLANS;
}

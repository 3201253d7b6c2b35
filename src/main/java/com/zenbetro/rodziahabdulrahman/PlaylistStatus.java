/*
 * UNKNOWN plus loading, expanding and saving groups; since names are stored, renaming a value
 * changes the stored data.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * Status of the playlist manager, stored by name in its shared preferences.
 */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, CANCELLED_EXPANDING, ERROR_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}

package com.nornevel.sdk.tracking.pclapi.enumeration;

/**
 * Gender codes written as single letters.
 */
public enum Gender {
	M, // Male
	F, // Female
	U // Uncertain
	}

package com.nornevel.sdk.tracking.pclapi.enumeration;

/**
 * Quest states, one letter per stage.
 */
public enum QuestStatus {
	a, // accept
	c, // commit
	f   // finish
}

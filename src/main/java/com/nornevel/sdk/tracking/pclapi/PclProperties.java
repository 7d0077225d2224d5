/*
 * Only code inside this class can create an instance.
 */
package com.nornevel.sdk.tracking.pclapi;

public class PclProperties {
	private static PclProperties mInstance;
	private PclProperties() {
	}
}

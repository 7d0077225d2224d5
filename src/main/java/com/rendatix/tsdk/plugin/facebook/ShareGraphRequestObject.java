/*
 * Plain holder of an action type, link and object type, each empty by default.
 */
package com.rendatix.tsdk.plugin.facebook;

public class ShareGraphRequestObject {
	public String actionType = "";
	public String link = "";
	public String meObjectType = "";
}

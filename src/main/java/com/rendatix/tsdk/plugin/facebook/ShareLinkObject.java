/*
 * Plain holder of a link share's caption, description, link and picture, each empty by default.
 */
package com.rendatix.tsdk.plugin.facebook;

public class ShareLinkObject {
	public String caption = "";
	public String description = "";
	public String link = "";
	public String picture = "";
}

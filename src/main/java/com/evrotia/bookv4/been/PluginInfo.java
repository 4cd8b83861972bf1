/*
 * Describes a plugin by id, title, size, download url and hide flag, all strings.
 */
package com.evrotia.bookv4.been;

/**
 * @类名：PluginInfo
 */

public class PluginInfo {
	public String Id;
	// PluginName
	public String Title;
	public String Size;
	public String DownUrl;
	// IsHide
	public String isHide;

}

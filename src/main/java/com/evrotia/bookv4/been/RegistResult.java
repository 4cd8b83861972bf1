/*
 * Holds a ggid and its ggid_code, both as strings.
 */
package com.evrotia.bookv4.been;

public class RegistResult {
	public String ggid;
	public String ggid_code;
}

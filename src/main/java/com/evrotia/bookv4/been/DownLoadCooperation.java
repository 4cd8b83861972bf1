/*
 * Holds one cooperation download entry: id, name, image, url and money, all strings. It is
 * Serializable with a fixed version id.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;

public class DownLoadCooperation implements Serializable{
	private static final long serialVersionUID = 5501195203391169786L;
	public String id;
	public String name;
    public String img;
    public String url;
    public String money;
}

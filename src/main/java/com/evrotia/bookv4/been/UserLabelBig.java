/*
 * Groups a main type's name, id and count with its list of UserLabel sub-types. It is Serializable
 * with a fixed version id.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;
import java.util.List;

/**
 * 标签大类：诸如科幻、综合小说、浪漫情感
 *
 */
public class UserLabelBig implements Serializable {
    private static final long serialVersionUID = 1L;
    public String FtypeName;
    public String FtypeId;
    public String Count;
    public List<UserLabel> Stype;
}

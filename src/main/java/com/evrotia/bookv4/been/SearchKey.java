/*
 * Holds a saved search keyword with its date and rank; keyId is marked @Primarykey.
 */
package com.evrotia.bookv4.been;

import com.evrotia.bookv4.annotation.Primarykey;

public class SearchKey {
    @Primarykey
    public String keyId;
    public String keyStr;
    public long keyDate;
    public int rankId;
}

/*
 * Holds a reading position as buffer begin and end offsets, plus a percentage string.
 */
package com.evrotia.bookv4.been;

/**
 * 阅读位置及百分比
 *
 */
public class BookFactoryEntry {
    public int m_mbBufBegin ;
    public int m_mbBufEnd   ;
   public String percent;
}

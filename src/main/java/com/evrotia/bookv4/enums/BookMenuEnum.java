/*
 * Five named outcomes of a book menu action, from success to no money.
 */
package com.evrotia.bookv4.enums;

public enum BookMenuEnum {
    SUCESS,NO_Net,NO_ORDER,Error,NO_MONEY
}

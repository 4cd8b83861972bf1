/*
 * Pairs a domain id with its domain name, both as strings.
 */
package com.evrotia.bookv4.been;

public class Domain {


    public String id;
    public String domain_name;

}

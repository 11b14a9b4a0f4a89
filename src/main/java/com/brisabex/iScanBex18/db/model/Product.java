/*
 * Plain record of one enquired product saved for a visitor, keyed by name and email.
 */
package com.brisabex.iScanBex18.db.model;

public class Product {

    public  Integer _id;

    public String id;

    public String name;


    public String visitorName;


    public String visitorEmail;
    public Product() {
    }

}

/*
 * Plain record of one product-list row, with every value except _id held as text.
 */
package com.brisabex.iScanBex18.db.model;

public class brisabexProductList {

    public Integer _id;
    public  String id;
    public  String Name;
    public  String Website;

    public  String Booth;
    public  String Contact;
    public  String Company;
    public String timestamp;
}

/*
 * Plain record of one follow-up action saved for a visitor, keyed by name and email.
 */
package com.brisabex.iScanBex18.db.model;

public class Action {

    public Integer _id;

    public String id;

    public String name;
    public String visitorName;
    public String visitorEmail;


    public Action() {
    }
}

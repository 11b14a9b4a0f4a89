/*
 * Mutable record of one scanned visitor, filled either field by field through the getters and
 * setters or all at once by the nine-argument constructor. In the scan screen, id holds the whole
 * decoded QR text and timestamp holds the scan time in epoch milliseconds as a string.
 */
package com.brisabex.iScanBex18.db.model;

public class Visitor {

    /**
     * Parameters come in a different order from the fields: id is the eighth argument and
     * timestamp the ninth. _id, actions, products, remark and Send are left null.
     */
    public Visitor( String name, String email, String company, String country, String jobtitle,
                   String registerID, String phone, String id, String timestamp) {
        this.id = id;
        Name = name;
        Email = email;
        Company = company;
        Country = country;
        Jobtitle = jobtitle;
        this.timestamp = timestamp;
        this.phone = phone;
        RegisterID = registerID;
    }

    public Visitor() {
    }

    /**
     * Neither constructor sets this, so it stays null until set_id is called.
     */
    public Integer _id;


    public String id;

    public String Name;


    public String Email;

    public String Company;

    public String Country;


    public String Jobtitle;

    public String phone;

    public String actions;

    public String products;

    public String timestamp;

    public String remark;

    /**
     * For new rows the scan screen writes this column as the text "false", not as a boolean.
     */
    public String Send;

    public String RegisterID;


    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String company) {
        Company = company;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getJobtitle() {
        return Jobtitle;
    }

    public void setJobtitle(String jobtitle) {
        Jobtitle = jobtitle;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


    public String getSend() {
        return Send;
    }

    public void setSend(String send) {
        Send = send;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }



    public String getRegisterID() {
        return RegisterID;
    }

    public void setRegisterID(String registerID) {
        RegisterID = registerID;
    }


}

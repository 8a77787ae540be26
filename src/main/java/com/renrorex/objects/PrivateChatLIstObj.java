/*
 * Holds one group member entry as ten Strings: ids, name, photo, device id, join time, admin and
 * logout values, plus the group's code and name. Fields are package-private, so code outside the
 * package reaches them through the getters and setters. toString builds a readable dump of the
 * fields.
 */
package com.renrorex.objects;

public class PrivateChatLIstObj {
    String gu_id;
    String gr_id;
    String gu_name;
    String gu_photo;
    String gu_device_id;
    String gu_join_at;
    String gu_admin;
    /**
     * Has a getter but no setter, so it keeps its constructor value unless code in this package
     * writes the field.
     */
    String gu_logout;
    String grpcode;
    String grpname;

    /**
     * Concatenates fields in name='value' form, and a null field prints as null inside the quotes.
     * toString lists every field except gu_logout.
     */
    @Override
    public String toString() {
        return "PrivateChatLIstObj{" +
                "gu_id='" + gu_id + '\'' +
                ", gr_id='" + gr_id + '\'' +
                ", gu_name='" + gu_name + '\'' +
                ", gu_photo='" + gu_photo + '\'' +
                ", gu_device_id='" + gu_device_id + '\'' +
                ", gu_join_at='" + gu_join_at + '\'' +
                ", gu_admin='" + gu_admin + '\'' +
                ", grpcode='" + grpcode + '\'' +
                ", grpname='" + grpname + '\'' +
                '}';
    }

    /**
     * All ten arguments are Strings given in field order, so swapping two of them still compiles.
     */
    public PrivateChatLIstObj(String gu_id, String gr_id, String gu_name, String gu_photo, String gu_device_id, String gu_join_at, String gu_admin, String gu_logout, String grpcode, String grpname) {
        this.gu_id = gu_id;
        this.gr_id = gr_id;
        this.gu_name = gu_name;
        this.gu_photo = gu_photo;
        this.gu_device_id = gu_device_id;
        this.gu_join_at = gu_join_at;
        this.gu_admin = gu_admin;
        this.gu_logout = gu_logout;
        this.grpcode = grpcode;
        this.grpname = grpname;
    }


    public String getGu_id() {
        return gu_id;
    }

    public void setGu_id(String gu_id) {
        this.gu_id = gu_id;
    }

    public String getGr_id() {
        return gr_id;
    }

    public void setGr_id(String gr_id) {
        this.gr_id = gr_id;
    }

    public String getGu_name() {
        return gu_name;
    }

    public void setGu_name(String gu_name) {
        this.gu_name = gu_name;
    }

    public String getGu_photo() {
        return gu_photo;
    }

    public void setGu_photo(String gu_photo) {
        this.gu_photo = gu_photo;
    }

    public String getGu_device_id() {
        return gu_device_id;
    }

    public void setGu_device_id(String gu_device_id) {
        this.gu_device_id = gu_device_id;
    }

    public String getGu_join_at() {
        return gu_join_at;
    }

    public void setGu_join_at(String gu_join_at) {
        this.gu_join_at = gu_join_at;
    }

    public String getGu_admin() {
        return gu_admin;
    }

    public void setGu_admin(String gu_admin) {
        this.gu_admin = gu_admin;
    }

    public String getGrpcode() {
        return grpcode;
    }

    public void setGrpcode(String grpcode) {
        this.grpcode = grpcode;
    }

    public String getGrpname() {
        return grpname;
    }

    public void setGrpname(String grpname) {
        this.grpname = grpname;
    }

    public String getGu_logout() {
        return gu_logout;
    }
}

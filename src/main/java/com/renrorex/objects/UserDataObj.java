/*
 * Holds one group member's ids, name, photo, join time and admin value as Strings, with the logout
 * state as an int. Fields are package-private, and each of the seven has both a getter and a
 * setter. toString prints all seven fields.
 */
package com.renrorex.objects;

/**
 * <p>It holds data of each user
 */
public class UserDataObj {
    String gu_id;
    String gr_gu_id;
    String gu_name;
    String gu_photo;
    String gu_join_at;
    String gu_admin;
    /**
     * An int here, while PrivateChatLIstObj keeps its logout value as a String, so moving a value
     * between the two needs a conversion.
     */
    int gu_logout;

    @Override
    public String toString() {
        // Quotes the String fields but prints gu_logout bare, so a value of 1 appears as
        // gu_logout=1.
        return "UserDataObj{" +
                "gu_id='" + gu_id + '\'' +
                ", gr_gu_id='" + gr_gu_id + '\'' +
                ", gu_name='" + gu_name + '\'' +
                ", gu_photo='" + gu_photo + '\'' +
                ", gu_join_at='" + gu_join_at + '\'' +
                ", gu_admin='" + gu_admin + '\'' +
                ", gu_logout=" + gu_logout +
                '}';
    }

    /**
     * Six Strings, then the int. gr_gu_id is second, right after gu_id, so the two ids are easy to
     * pass in the wrong order.
     */
    public UserDataObj(String gu_id, String gr_gu_id, String gu_name, String gu_photo, String gu_join_at, String gu_admin, int gu_logout) {
        this.gu_id = gu_id;
        this.gr_gu_id = gr_gu_id;
        this.gu_name = gu_name;
        this.gu_photo = gu_photo;
        this.gu_join_at = gu_join_at;
        this.gu_admin = gu_admin;
        this.gu_logout = gu_logout;
    }

    public String getGu_id() {
        return gu_id;
    }

    public void setGu_id(String gu_id) {
        this.gu_id = gu_id;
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

    public int getGu_logout() {
        return gu_logout;
    }

    public void setGu_logout(int gu_logout) {
        this.gu_logout = gu_logout;
    }

    public String getGr_gu_id() {
        return gr_gu_id;
    }

    public void setGr_gu_id(String gr_gu_id) {
        this.gr_gu_id = gr_gu_id;
    }
}

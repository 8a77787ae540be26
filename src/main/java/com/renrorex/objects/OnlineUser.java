/*
 * Holds one user's name, photo URL and integer online status, plus an admin flag stored as a
 * String.
 */
package com.renrorex.objects;

public class OnlineUser {

    public String user_name;
    public String photo_url;
    public int online_status;
    /**
     * Set only by the constructor and has no accessor, so readers use the public field directly.
     */
    public String isAdmin;

    /**
     * online_status comes second, between the Strings user_name and photo_url.
     */
    public OnlineUser(String user_name, int online_status, String photo_url, String isAdmin) {
        this.user_name = user_name;
        this.online_status = online_status;
        this.photo_url = photo_url;
        this.isAdmin = isAdmin;
    }




    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getOnline_status() {
        return online_status;
    }

    public void setOnline_status(int online_status) {
        this.online_status = online_status;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }
}

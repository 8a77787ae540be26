/*
 * Mutable data holder for one group's fields. It exposes public fields and also matching getters
 * and setters, so callers can read or write a value either way. Two static collections, a list and
 * a String-keyed map, are declared here, but this class never adds to them. Any code that fills
 * them shares them process-wide. The numeric values are plain ints with no range checks.
 */
package com.renrorex.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Groups {

    /**
     * Static and final: the reference never changes, but the list itself stays mutable and is
     * shared by all code in the process.
     */
    public static final List<Groups> ITEMS = new ArrayList<Groups>();

    /**
     * A HashMap keeps one value per key, so putting an existing key replaces the earlier Groups.
     */
    public static final Map<String, Groups> ITEM_MAP = new HashMap<String, Groups>();

    public String gr_code;
    public String gr_created_at;
    public String gr_description;
    public String gr_id;
    public String gr_name;
    public String gr_photo;
    public String gr_url;
    public int is_admin;
    public int gr_status;
    public int gr_shutdown;
    public int gr_unreadcount;
    /**
     * The only field with an explicit default; the others start as null or 0 until set.
     */
    public int group_expire_status = 0;

    public int getGroup_expire_status() {
        return group_expire_status;
    }

    public void setGroup_expire_status(int group_expire_status) {
        this.group_expire_status = group_expire_status;
    }

    /**
     * Leaves every field at its default, so getters return null or 0 until setters run, and
     * group_expire_status stays 0.
     */
    public Groups() {

    }

    /**
     * Takes eleven values but not group_expire_status, which keeps its default of 0. The seven
     * Strings come in a different order from the field list, for example gr_id first, then gr_name
     * and gr_url, so callers must follow this signature.
     */
    public Groups(String gr_id, String gr_name, String gr_url, String gr_description, String gr_code, String gr_created_at, String gr_photo, int is_admin, int gr_status, int gr_shutdown, int gr_unreadcount) {
        this.gr_id = gr_id;
        this.gr_name = gr_name;
        this.gr_url = gr_url;
        this.gr_description = gr_description;
        this.gr_code = gr_code;
        this.gr_created_at = gr_created_at;
        this.gr_photo = gr_photo;
        this.is_admin = is_admin;
        this.gr_status = gr_status;
        this.gr_shutdown = gr_shutdown;
        this.gr_unreadcount = gr_unreadcount;
    }


    public String getGr_code() {
        return gr_code;
    }

    public String getGr_created_at() {
        return gr_created_at;
    }

    public String getGr_description() {
        return gr_description;
    }

    public String getGr_id() {
        return gr_id;
    }

    public String getGr_name() {
        return gr_name;
    }

    public String getGr_photo() {
        return gr_photo;
    }

    public String getGr_url() {
        return gr_url;
    }

    public void setGr_code(String gr_code) {
        this.gr_code = gr_code;
    }

    public void setGr_created_at(String gr_created_at) {
        this.gr_created_at = gr_created_at;
    }

    public void setGr_description(String gr_description) {
        this.gr_description = gr_description;
    }

    public void setGr_id(String gr_id) {
        this.gr_id = gr_id;
    }

    public void setGr_name(String gr_name) {
        this.gr_name = gr_name;
    }

    public void setGr_photo(String gr_photo) {
        this.gr_photo = gr_photo;
    }

    public void setGr_url(String gr_url) {
        this.gr_url = gr_url;
    }

    public int getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(int is_admin) {
        this.is_admin = is_admin;
    }

    public int getGr_status() {
        return gr_status;
    }

    public void setGr_status(int gr_status) {
        this.gr_status = gr_status;
    }

    public int getGr_shutdown() {
        return gr_shutdown;
    }

    public void setGr_shutdown(int gr_shutdown) {
        this.gr_shutdown = gr_shutdown;
    }

    public int getGr_unreadcount() {
        return gr_unreadcount;
    }

    public void setGr_unreadcount(int gr_unreadcount) {
        this.gr_unreadcount = gr_unreadcount;
    }
}

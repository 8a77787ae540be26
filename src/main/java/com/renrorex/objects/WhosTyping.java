/*
 * Pairs a username with an online value kept as a String, not a boolean.
 */
package com.renrorex.objects;

public class WhosTyping {

    public String username;
    public String isOnline;

    public WhosTyping(String username, String isOnline) {
        this.username = username;
        this.isOnline = isOnline;
    }
}

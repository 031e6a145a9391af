/*
 * Pairs an email address with a status string, both set only through the constructor.
 */
package com.prilara.hughjarrams.mysterytowntours;

public class MCUser {
    String email_address;
    String status;

    public MCUser(String email_address, String status) {
        this.email_address = email_address;
        this.status = status;
    }
}

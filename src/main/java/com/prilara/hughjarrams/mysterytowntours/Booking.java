/*
 * Carries one booking record as plain string fields: its code, customer name and email, summary,
 * company and host.
 */
package com.prilara.hughjarrams.mysterytowntours;

public class Booking {
    String code, customer_name, customer_email, summary, company, host;


    public Booking () {
    }

    public Booking ( String code, String customer_name, String customer_email, String summary, String company, String host) {
        this.code = code;
        this.customer_name = customer_name;
        this.customer_email = customer_email;
        this.summary = summary;
        this.company = company;
        this.host = host;
    }
}

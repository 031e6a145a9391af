/*
 * Groups a booking system's login, URL, category name and numeric category id; the no-argument
 * constructor leaves strings empty and the id 0.
 */
package com.prilara.hughjarrams.mysterytowntours;

public class BookingSystem {
    String userName = "", password = "", urlString = "", category = "";
    Integer categoryId = 0;

    BookingSystem () {}

    BookingSystem (String userName, String password, String urlString, String category, Integer categoryId) {
        this.userName = userName;
        this.password = password;
        this.urlString = urlString;
        this.category = category;
        this.categoryId = categoryId;
    }
}

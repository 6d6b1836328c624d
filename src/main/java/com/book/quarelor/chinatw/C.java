/*
 * String constants naming stored preference files and entries, such as username, password and a
 * remember flag.
 */
package com.book.quarelor.chinatw;

public class C {
    public static final String PREFERENCE = "preference";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String REMEMBERFLAG = "rememberFlag";
    public static final String CHILDPREFERENCE = "childpreference";

}

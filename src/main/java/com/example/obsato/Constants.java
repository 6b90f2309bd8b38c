package com.example.obsato;

/**
 * Constants to be used in project
 */
public class Constants {
    static final int NoInternet = 1001;
    public static String username = "YOUR_USERNAME";
    public static String password = "YOUR_PASSWORD";
    public static String api_key = "YOUR_API_KEY";
    /**
     * Endpoint paths such as setReminderEp begin with a slash, so keep no trailing slash here.
     */
    public static String host = "https://sl.carouselsms.com";
    /**
     * Scheme and host of the promo-code registration server; NewMessageActivity.uplodeXml adds the
     * path.
     */
    public static String adminHost = "http://www.admin-host.example";
    public static String addSMSEp;
    public static String setReminderEp = "/api/send_message";
}

package com.example.varun.fundswithfriends.util;

/**
 * Process-wide settings and the logged-in user's session values.
 */
public class Parameters {
    // Base of every Venmo API URL.
    public static String venmoApi = "https://api.venmo.com/v1";
    // The app's own server for groups and history; GetPost puts it before each server path.
    public static String serverUrl = "YOUR_SERVER_URL";

    // null until login, or after logout.
    public static String venmoAccessKey = null;
    public static String userName;
    public static String userID;
    // Private file that keeps the access key and the time it was written.
    public static String filenameAccessKey = "venmo_access_key";
}

package com.example.varun.fundswithfriends.storage;

/**
 * Shared settings: the Cognito identity pool id and the storage bucket name.
 */
public class Constants {
    // Your AWS Cognito Identity Pool ID
    public static final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";

    public static final String BUCKET_NAME = "fwfpicture";
}

package com.example.varun.fundswithfriends.storage;

/**
 * Shared settings: the Cognito identity pool id, the storage bucket name and the AWS endpoints.
 */
public class Constants {
    // Your AWS Cognito Identity Pool ID
    public static final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";

    public static final String BUCKET_NAME = "fwfpicture";

    public static String COGNITO_ENDPOINT = "https://cognito-identity.us-east-1.amazonaws.com";
    public static String S3_ENDPOINT = "https://s3.amazonaws.com";
}

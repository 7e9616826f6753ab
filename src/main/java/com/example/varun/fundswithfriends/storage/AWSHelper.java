/*
 * Builds an S3 client for the given context: an anonymous Cognito identity client, pointed at the
 * configured endpoint, feeds a caching credentials provider for the pool, and the S3 client signs
 * its requests with those credentials.
 */
package com.example.varun.fundswithfriends.storage;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * S3 access with credentials from the Cognito identity pool in Constants.
 */
public class AWSHelper {
    public static AmazonS3Client getS3Client(Context context) {
        AmazonCognitoIdentityClient identity = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
        identity.setEndpoint(Constants.COGNITO_ENDPOINT);
        CognitoCachingCredentialsProvider credentials = new CognitoCachingCredentialsProvider(
                context, null, Constants.COGNITO_POOL_ID, null, null, identity, null);
        AmazonS3Client s3 = new AmazonS3Client(credentials);
        // Overrides the SDK's default S3 host for every request this client makes.
        s3.setEndpoint(Constants.S3_ENDPOINT);
        return s3;
    }
}

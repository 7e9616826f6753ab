/*
 * Login contract for a payment backend, reporting the outcome through callbacks.
 */
package com.example.varun.fundswithfriends.transaction;

import android.app.Activity;

public interface PaymentAPI {
    void login(Activity context, Runnable onSuccess, Runnable onFailure);
}

/* Stand-in (stubs/) for a client library that no registry here serves or that cannot run without
 * its service. Firebase phone sign-in is a sign-in service: this stand-in sends no SMS, and every verification fails. */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider
{
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        // The number, timeout and activity are ignored. The failure is posted, so it arrives after
        // this call returns.
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onVerificationFailed(
                new FirebaseException("Firebase phone verification is not available here")));
    }

    public abstract static class OnVerificationStateChangedCallbacks
    {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken
    {
    }
}

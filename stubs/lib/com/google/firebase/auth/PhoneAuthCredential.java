/* Stand-in (stubs/) for a client library that no registry here serves or that cannot run without
 * its service. Firebase Auth: a phone verification id with the SMS code typed for it. */
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential
{
    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    @Override
    public String getProvider() {
        return "phone";
    }

    @Override
    public String getSignInMethod() {
        return "phone";
    }

    public String getSmsCode() {
        return smsCode;
    }
}

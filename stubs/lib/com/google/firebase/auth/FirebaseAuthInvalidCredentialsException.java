/* Stand-in (stubs/) for a client library that no registry here serves or that cannot run without
 * its service. Firebase Auth: a credential or request that is refused. */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException
{
    public FirebaseAuthInvalidCredentialsException(String code, String message) {
        // The code is folded into the message and there is no getErrorCode, unlike Firebase's,
        // which keeps them apart.
        super(code + ": " + message);
    }
}

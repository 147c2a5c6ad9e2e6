/* Stand-in (stubs/) for a client library that no registry here serves or that cannot run without
 * its service. Firebase's "too many requests" error. */
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException
{
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}

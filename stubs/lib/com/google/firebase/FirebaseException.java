/* Stand-in (stubs/) for a client library that no registry here serves or that cannot run without
 * its service. The base of Firebase's errors. */
package com.google.firebase;

public class FirebaseException extends Exception
{
    public FirebaseException(String message) {
        super(message);
    }
}

/* Stand-in (stubs/) for a client library that no registry here serves or that cannot run without
 * its service. Firebase Auth: a credential to sign in with. */
package com.google.firebase.auth;

public abstract class AuthCredential
{
    public abstract String getProvider();

    public abstract String getSignInMethod();
}

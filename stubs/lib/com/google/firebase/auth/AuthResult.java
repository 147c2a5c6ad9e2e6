/* Stand-in (stubs/) for a client library that no registry here serves or that cannot run without
 * its service. Firebase Auth: the result of a sign-in. */
package com.google.firebase.auth;

/**
 * This stub has no getUser, unlike Firebase's AuthResult.
 */
public interface AuthResult
{
}

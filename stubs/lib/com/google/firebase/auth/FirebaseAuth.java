/* Stand-in (stubs/) for a client library that no registry here serves or that cannot run without
 * its service. Firebase Auth is a sign-in service: this stand-in refuses every credential. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth
{
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                "Firebase sign-in is not available here"));
    }

    /**
     * This does nothing, since no user is ever signed in here. Firebase's signOut clears the
     * current user.
     */
    public void signOut() {
    }
}

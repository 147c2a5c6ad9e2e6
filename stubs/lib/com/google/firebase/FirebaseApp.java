/* Stand-in (stubs/) for a client library that no registry here serves or that cannot run without
 * its service. Firebase app initialization: there is no Firebase project here, so it does nothing. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp
{
    public static FirebaseApp initializeApp(Context context) {
        return null;
    }
}

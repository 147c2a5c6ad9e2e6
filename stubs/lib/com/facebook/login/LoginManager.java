/* Stand-in (stubs/) for a client library that no registry here serves or that cannot run without
 * its service. Facebook sign-in: logging out clears the (always empty) session. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager
{
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

/* Stand-in (stubs/) for a client library that no registry here serves or that cannot run without
 * its service. Facebook sign-in is a sign-in service: this stand-in never has a session. */
package com.facebook;

public class AccessToken
{
    private static AccessToken currentAccessToken;

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * The token is kept in memory only, unlike the Facebook SDK, which also stores it across
     * launches.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}

/* Stand-in (stubs/) for a client library that no registry here serves or that cannot run without
 * its service. Firebase instance id: the device's token. */
package com.google.firebase.iid;

public interface InstanceIdResult
{
    String getToken();
}

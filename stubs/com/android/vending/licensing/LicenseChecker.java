/*
 * Stand-in for the licensing library's LicenseChecker, in place of the licence server: every check
 * is refused.
 */
package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in licence checker that always refuses.
 */
public class LicenseChecker
{
    public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey)
    {
    }
    
    public void checkAccess(LicenseCheckerCallback callback)
    {
        // Refuses at once, while the library first asks its policy or the server.
        callback.dontAllow();
    }
    
    public void onDestroy()
    {
    }
}

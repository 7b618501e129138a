/*
 * Stand-in for the licensing library's ServerManagedPolicy. The stand-in checker refuses whatever
 * the policy, so it holds nothing.
 */
package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the policy that caches the licence server's answers.
 */
public class ServerManagedPolicy
{
    /**
     * Ignores both arguments; the library loads cached answers from preferences.
     */
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
    {
    }
}

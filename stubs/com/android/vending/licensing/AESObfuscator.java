/*
 * Stand-in for the licensing library's AESObfuscator. It only holds what it is given: the
 * stand-in licence server keeps no answers to obfuscate.
 */
package com.android.vending.licensing;

/**
 * Stand-in for the obfuscator of the cached licence answers.
 */
public class AESObfuscator
{
    /**
     * Ignores all three arguments; the library derives its AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId)
    {
    }
}

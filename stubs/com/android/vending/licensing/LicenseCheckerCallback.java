/*
 * Stand-in for the licensing library's LicenseCheckerCallback: the answers of a licence check.
 */
package com.android.vending.licensing;

/**
 * Receives the answer of a licence check.
 */
public interface LicenseCheckerCallback
{
    /**
     * Errors of the application's own set-up. The stand-in's checker never reports one.
     */
    enum ApplicationErrorCode
    {
    }
    
    void allow();
    
    void dontAllow();
    
    /**
     * The stub's ApplicationErrorCode has no constants, unlike the library's.
     */
    void applicationError(ApplicationErrorCode errorCode);
}

/*
 * Stand-in for Scoreloop's RequestControllerObserver: the answers of a request to the score server.
 */
package com.scoreloop.client.android.core.controller;

/**
 * Receives the answer of a request.
 */
public interface RequestControllerObserver
{
    void requestControllerDidReceiveResponse(RequestController controller);
    
    void requestControllerDidFail(RequestController controller, Exception exception);
}

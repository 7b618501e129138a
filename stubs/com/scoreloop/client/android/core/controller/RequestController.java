/*
 * Stand-in for Scoreloop's RequestController: the request that an answer belongs to.
 */
package com.scoreloop.client.android.core.controller;

/**
 * Stand-in for a request to the score server.
 */
public class RequestController
{
}

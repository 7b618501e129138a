/*
 * Stand-in for libGDX's AndroidApplication. The engine is not rebuilt here: this is a plain
 * Activity whose initialize shows a plain black View where the engine would draw.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the engine's Android host activity.
 */
public class AndroidApplication extends Activity
{
    /**
     * Ignores both arguments; libGDX's initialize starts its engine and GL view instead.
     */
    public void initialize(boolean useGL20, int depthBits)
    {
        View surface = new View(this);
        surface.setBackgroundColor(Color.BLACK);
        setContentView(surface);
    }
}

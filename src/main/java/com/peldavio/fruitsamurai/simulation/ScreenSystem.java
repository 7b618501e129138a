/*
 * Records the screen the simulation last started, with its fixed size and the blade (category 1)
 * and background (category 2) read from persistence at that moment. Each start clears the posting
 * flag, MESSAGE_POSTING_DONE sets it, and any other message is ignored.
 */
package com.peldavio.fruitsamurai.simulation;

/**
 * Knows the screen on show: its key, the screen size and the blade and background that it shows.
 */
public class ScreenSystem
{
    /** Tells the screen on show that score posting has ended. */
    public static final int MESSAGE_POSTING_DONE = 41;
    
    private final Persistence mPersistence;
    private final int mWidth;
    private final int mHeight;
    /**
     * 0 before the first start and after dispose.
     */
    private int mScreenKey;
    private int mBlade;
    private int mBackground;
    private boolean mPostingDone;
    
    public ScreenSystem(Persistence persistence, int width, int height)
    {
        mPersistence = persistence;
        mWidth = width;
        mHeight = height;
    }
    
    /**
     * Shows the screen with the given key, with the blade and background saved now.
     */
    public void startScreen(int screenKey)
    {
        mScreenKey = screenKey;
        // Read once per start, so a pick made later shows only after another startScreen.
        mBlade = mPersistence.getActiveResource(1);
        mBackground = mPersistence.getActiveResource(2);
        // Each new screen starts with posting not done, so a done message received before this
        // start does not carry over.
        mPostingDone = false;
    }
    
    public void onMessage(int message, Object data)
    {
        if (message == MESSAGE_POSTING_DONE)
        {
            mPostingDone = true;
        }
    }
    
    /**
     * Drops the screen on show.
     */
    public void dispose()
    {
        mScreenKey = 0;
    }
    
    public int getScreenKey()
    {
        return mScreenKey;
    }
    
    public int getWidth()
    {
        return mWidth;
    }
    
    public int getHeight()
    {
        return mHeight;
    }
    
    public int getBlade()
    {
        return mBlade;
    }
    
    public int getBackground()
    {
        return mBackground;
    }
    
    public boolean isPostingDone()
    {
        return mPostingDone;
    }
}

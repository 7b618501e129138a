/*
 * Holds the single simulation and its shared registry in statics, both built by initGame, which
 * must run before anything reads instance or sObjectRegistry. The host picks a screen with
 * setPendingScreenKey, then bootStrap starts it through the ScreenSystem and sends LOAD_DONE to
 * the handler. Later starts either reuse the pending key or restart the key on show. After stop()
 * no screen is started and no event is sent, and the pause flag is only stored for the host to
 * read.
 */
package com.peldavio.fruitsamurai.simulation;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.peldavio.fruitsamurai.simulation.SimFlowEvent.SimFlowEventHandler;
import com.peldavio.fruitsamurai.simulation.SimFlowEvent.Type;

/**
 * The game simulation: it starts the screens that its host asks for and tells the host when it
 * has loaded. The game's play itself is not part of this code.
 */
public class FSSim
{
    public static FSSim instance;
    public static ObjectRegistry sObjectRegistry;
    
    /** The application that the simulation was created for. */
    public final AndroidApplication app;
    private final SimFlowEventHandler mHandler;
    private final ObjectRegistry mRegistry;
    /**
     * 0 until set, so bootStrap without setPendingScreenKey starts screen 0.
     */
    private int mPendingScreenKey;
    private boolean mPaused;
    private boolean mStopped;
    
    private FSSim(AndroidApplication app, SimFlowEventHandler handler, ObjectRegistry registry)
    {
        this.app = app;
        mHandler = handler;
        mRegistry = registry;
    }
    
    /**
     * Builds the registry, with a screen system of the given size, and the instance.
     */
    public static void initGame(AndroidApplication app, SimFlowEventHandler handler,
            Persistence persistence, int width, int height)
    {
        ObjectRegistry registry = new ObjectRegistry();
        registry.persistence = persistence;
        // The screen system reads the same persistence object, so a pick saved by the host is what
        // the next started screen shows.
        registry.screenSystem = new ScreenSystem(persistence, width, height);
        sObjectRegistry = registry;
        instance = new FSSim(app, handler, registry);
    }
    
    /**
     * The screen that the next level shows.
     */
    public void setPendingScreenKey(int screenKey)
    {
        mPendingScreenKey = screenKey;
    }
    
    public void requestNewLevel()
    {
        startScreen(mPendingScreenKey);
    }
    
    /**
     * Starts the screen on show again, so that it shows what was picked meanwhile.
     */
    public void restartScreen()
    {
        // startScreen re-reads categories 1 and 2; after setActiveResource(2, 7), for example, the
        // background becomes 7 without a commit.
        startScreen(mRegistry.screenSystem.getScreenKey());
    }
    
    /**
     * Starts the pending screen, then tells the host that loading is done.
     */
    public void bootStrap()
    {
        requestNewLevel();
        // Checked again after the start, so a stopped simulation sends no LOAD_DONE either; the
        // event always carries null data.
        if (!mStopped)
        {
            mHandler.onEvent(Type.LOAD_DONE, null);
        }
    }
    
    private void startScreen(int screenKey)
    {
        if (!mStopped)
        {
            mRegistry.screenSystem.startScreen(screenKey);
        }
    }
    
    public void onPause()
    {
        mPaused = true;
    }
    
    /**
     * @param fromKey true when the player resumes the game, false when its activity comes back;
     *            either way the simulation runs again.
     */
    public void onResume(boolean fromKey)
    {
        // fromKey is not read: both paths only clear the flag.
        mPaused = false;
    }
    
    public boolean isPaused()
    {
        return mPaused;
    }
    
    /**
     * From now on the simulation sends no events and starts no screens.
     */
    public void stop()
    {
        mStopped = true;
    }
    
    public void dispose()
    {
        // Only resets the screen system's key to 0; instance and sObjectRegistry stay set.
        mRegistry.screenSystem.dispose();
    }
}

/*
 * Backs the simulation's Persistence with this app's private SharedPreferences, holding the active
 * blade and background per category and the unlock flags, stored as enabled_<key>, which are only
 * read here. Picks go through one long-lived editor and are mirrored in a map, so
 * getActiveResource sees them before commit() writes them out.
 */
package com.peldavio.fruitsamurai;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldavio.fruitsamurai.simulation.Persistence;

import java.util.HashMap;

/**
 * Keeps the player's saved state in the app's SharedPreferences. A value set is read back at once;
 * commit() makes it last across a restart of the app.
 */
public class AndroidPersistence implements Persistence
{
    public static final String PREFS_NAME = "persistence";
    public static final String ENABLED_PREFIX = "enabled_";
    public static final String ACTIVE_PREFIX = "active_";
    /** The original blade and the wood background: active by default and always enabled. */
    public static final int ORIGINAL_BLADE = 5;
    public static final int ORIGINAL_BACKGROUND = 6;
    
    private final SharedPreferences mPrefs;
    private final SharedPreferences.Editor mEditor;
    /**
     * Needed because puts waiting in mEditor are not visible through mPrefs until commit(); an
     * entry here always wins over the stored value.
     */
    private final HashMap<Integer, Integer> mActive = new HashMap<Integer, Integer>();
    
    public AndroidPersistence(Context context)
    {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }
    
    public boolean isResourceEnabled(int key)
    {
        return key == ORIGINAL_BLADE || key == ORIGINAL_BACKGROUND
                || mPrefs.getBoolean(ENABLED_PREFIX + key, false);
    }
    
    public int getActiveResource(int categoryKey)
    {
        Integer key = mActive.get(categoryKey);
        if (key != null)
        {
            return key;
        }
        // A category with nothing saved gets the original item: category 1 gives 5, category 2
        // gives 6, any other category gives 0.
        int fallback = categoryKey == 1 ? ORIGINAL_BLADE : categoryKey == 2 ? ORIGINAL_BACKGROUND : 0;
        return mPrefs.getInt(ACTIVE_PREFIX + categoryKey, fallback);
    }
    
    public void setActiveResource(int categoryKey, int key)
    {
        mActive.put(categoryKey, key);
        mEditor.putInt(ACTIVE_PREFIX + categoryKey, key);
    }
    
    public void commit()
    {
        mEditor.commit();
    }
}

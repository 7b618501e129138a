/*
 * Stand-in for Scoreloop's ScoreloopManager, in place of the game's score server: it keeps the
 * scores in memory and answers on the main thread after the call, as the service does after its
 * network round.
 */
package com.scoreloop.android.coreui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in score server: submitted scores are kept in memory.
 */
public class ScoreloopManager
{
    /** A kept score: { score, mode }. */
    static final List<int[]> sScores = new ArrayList<int[]>();
    private static int sNumberOfModes;
    
    /**
     * The stand-in needs no game account, so the id and secret are not used.
     */
    public static void init(Context context, String gameId, String gameSecret)
    {
    }
    
    public static void setNumberOfModes(int modes)
    {
        sNumberOfModes = modes;
    }
    
    /**
     * Keeps the score and answers later on the main thread; a mode outside 0 to modes-1 fails.
     */
    public static void submitScore(final int score, final int mode,
            final RequestControllerObserver observer)
    {
        final RequestController request = new RequestController();
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                // This mode check is the only failure here; Scoreloop's request can also fail for
                // network or server reasons.
                if (mode < 0 || mode >= sNumberOfModes)
                {
                    observer.requestControllerDidFail(request, new IllegalArgumentException(
                            "No such mode: " + mode));
                    return;
                }
                synchronized (sScores)
                {
                    sScores.add(new int[]
                    { score, mode });
                }
                observer.requestControllerDidReceiveResponse(request);
            }
        });
    }
}

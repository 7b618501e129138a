/*
 * Groups what the simulation and its host exchange: an event type, a handler that gets the type
 * plus an untyped data object, and ScoreCarrier, a mutable mode and score pair. What data holds
 * depends on the type; the tests pass a ScoreCarrier with UPLOAD_SCORE, a Long of milliseconds
 * with REQUEST_VIBRATE and null otherwise.
 */
package com.peldavio.fruitsamurai.simulation;

/**
 * The flow events that the simulation sends to its host, the handler that receives them and the
 * score that an UPLOAD_SCORE event carries.
 */
public class SimFlowEvent
{
    /**
     * What the host is asked to do.
     */
    public enum Type
    {
        GO_TO_CLASSIC_MODE, GO_TO_MAIN_MENU, GO_TO_BLITZ_MODE, GO_TO_MODE_CHOOSE, GO_TO_RETRY,
        GO_TO_LEADERBOARD, GO_TO_BLING, UPLOAD_SCORE, LOAD_DONE, GO_TO_DEMO_GAME, GO_TO_POSTDEMO,
        REQUEST_VIBRATE
    }
    
    /**
     * Receives the simulation's flow events, possibly off the UI thread.
     */
    public interface SimFlowEventHandler
    {
        void onEvent(Type type, Object data);
    }
    
    /**
     * A score reached in a game mode.
     */
    public static class ScoreCarrier
    {
        public int mode;
        public int score;
        
        public ScoreCarrier(int mode, int score)
        {
            this.mode = mode;
            this.score = score;
        }
        
        /**
         * Copies both ints, so later assignments to the original's public fields do not reach the
         * copy.
         */
        public ScoreCarrier(ScoreCarrier other)
        {
            this(other.mode, other.score);
        }
    }
}

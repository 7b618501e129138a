/*
 * Builds the game simulation, shows a loading dialog until the game is ready, and translates
 * simulation events into screen switches, child activities, vibration and score uploads. onCreate
 * creates a new FSSim only when none exists for this activity instance. It then sets screen key 1
 * and boots it. The loading dialog closes after LOAD_DONE arrives and, when AUTH_LICENSE is true,
 * after the license check also answers. Score uploads go into a queue that posts one entry at a
 * time through ScoreloopManager. Each success chains to the next entry, a failure clears the
 * queue, and either way the screen system gets MESSAGE_POSTING_DONE.
 */
package com.peldavio.fruitsamurai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.peldavio.fruitsamurai.simulation.FSSim;
import com.peldavio.fruitsamurai.simulation.ScreenSystem;
import com.peldavio.fruitsamurai.simulation.SimFlowEvent.ScoreCarrier;
import com.peldavio.fruitsamurai.simulation.SimFlowEvent.SimFlowEventHandler;
import com.peldavio.fruitsamurai.simulation.SimFlowEvent.Type;
import com.scoreloop.android.coreui.HighscoresActivity;
import com.scoreloop.android.coreui.ScoreloopManager;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;

import java.util.ArrayList;

public class MainActivity extends AndroidApplication implements SimFlowEventHandler
{
    /**
     * The loading dialog hides only after mLoading is cleared by LOAD_DONE and, when AUTH_LICENSE
     * is true, after the license callback clears mCheckinLicense; onCreate sets both to true
     * whenever it builds a new simulation.
     */
    boolean mLoading;
    boolean mCheckinLicense;
    /**
     * Toggled only by the S key in onKeyDown; lifecycle pauses from onPause do not change it.
     */
    boolean mDoPause = false;
    AndroidPersistence mPersistence;
    private Vibrator mVibrator;
    private Dialog mDlgLoading;
    private Dialog mDlgFailed;
    /**
     * mIsPosting and mPendingPostings together make a one-at-a-time upload queue: onPostScore
     * appends, startPosting takes the head, and the observer either chains the next entry or
     * clears the queue on failure.
     */
    private boolean mIsPosting = false;
    private ArrayList<ScoreCarrier> mPendingPostings = new ArrayList<ScoreCarrier>();
    
    /**
     * While this is false, onCreate never calls startAuth, so mLicenseChecker stays null and
     * hideDialogIfDone ignores mCheckinLicense.
     */
    public static final boolean AUTH_LICENSE = false;
    public static final int vNum = 8;
    public static final String CRASH_FORM_ID = "YOUR_CRASH_FORM_ID";
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        initialize(false, 16);
        Log.w(LOG_TAG, "ONCREATE");
        // A new simulation is built only when none exists or the existing one belongs to another
        // activity instance; otherwise the running game is kept and no loading dialog is shown.
        if (FSSim.instance == null || FSSim.instance.app != this)
        {
            mLoading = true;
            mCheckinLicense = true;
            if (AUTH_LICENSE)
            {
                startAuth();
            }
            createLoadingDialog();
            mDlgLoading.show();
            if (FSSim.instance != null)
            {
                FSSim.instance.stop();
                FSSim.instance.dispose();
            }
            FSSim.instance = null;
            FSSim.sObjectRegistry = null;
            Runtime.getRuntime().gc();
            
            Display d = getWindow().getWindowManager().getDefaultDisplay();
            mPersistence = new AndroidPersistence(this);
            FSSim.initGame(this, this, mPersistence, d.getWidth(), d.getHeight());
            // Key 1 is the key GO_TO_MAIN_MENU also uses, and it is set before bootStrap so the
            // first screen is already chosen.
            FSSim.instance.setPendingScreenKey(1);
            FSSim.instance.bootStrap();
        }
        
        // Runs on every create, including when an existing simulation is kept.
        ScoreloopManager.init(this, MainActivity.SCORELOOP_ID, MainActivity.SCORELOOP_SECRET);
        ScoreloopManager.setNumberOfModes(3);
        // Any failure building the crash reporter, including a VerifyError when its classes fail
        // verification on this device, is swallowed so startup continues.
        try
        {
            new EmailReporter(this);
        } catch (VerifyError e)
        {
        } catch (Exception e)
        {}
        
    }
    
    void startAuth()
    {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        mLicenseCheckerCallback = new FSLicenseCheckerCallback();
        mLicenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(),
                deviceId)), MARKETPLACE_PUBLIC_KEY);
        mLicenseChecker.checkAccess(mLicenseCheckerCallback);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        // Persistence is committed on every pause, before the simulation pauses.
        mPersistence.commit();
        FSSim.instance.onPause();
        Log.w(LOG_TAG, "ONPAUSE");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res = true;
        // S toggles a manual pause and is consumed by returning true; every other key goes to the
        // default handling and that result is returned.
        if (keyCode == KeyEvent.KEYCODE_S)
        {
            if (mDoPause)
            {
                mDoPause = false;
                FSSim.instance.onResume(true);
            } else
            {
                mDoPause = true;
                FSSim.instance.onPause();
            }
        } else
        {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
    
    /**
     * All three outcomes clear mCheckinLicense, but only dontAllow blocks play; an application
     * error is handled like success and just lets the loading dialog close.
     */
    private class FSLicenseCheckerCallback implements LicenseCheckerCallback
    {
        
        public void allow()
        {
            Log.i(LOG_TAG, "on license check success");
            mCheckinLicense = false;
            hideDialogIfDone();
        }
        
        public void dontAllow()
        {
            Log.i(LOG_TAG, "on license check sfailed");
            mCheckinLicense = false;
            onLicenseCheckFailed();
        }
        
        public void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode)
        {
            Log.e(LOG_TAG, "on license check application error: " + errorCode.ordinal());
            mCheckinLicense = false;
            hideDialogIfDone();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Passes false, whereas the S-key unpause passes true.
        FSSim.instance.onResume(false);
        Log.w(LOG_TAG, "ONRESUME");
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Non-null only if startAuth ran.
        if (mLicenseChecker != null)
        {
            mLicenseChecker.onDestroy();
        }
    }
    
    public void onEvent(final Type type, final Object data)
    {
        // Handling is posted to the UI thread so that dialog work, activity starts and screen
        // requests run there, whatever thread raised the event.
        runOnUiThread(new Runnable()
        {
            
            public void run()
            {
                // Navigation events become screen keys: classic 2, main menu 1, blitz 3, mode
                // choice 6, retry 4, demo 9; types matched by no branch are ignored.
                if (type.equals(Type.GO_TO_CLASSIC_MODE))
                {
                    startScreen(2);
                } else if (type.equals(Type.GO_TO_MAIN_MENU))
                {
                    startScreen(1);
                } else if (type.equals(Type.GO_TO_BLITZ_MODE))
                {
                    startScreen(3);
                } else if (type.equals(Type.GO_TO_MODE_CHOOSE))
                {
                    startScreen(6);
                } else if (type.equals(Type.GO_TO_RETRY))
                {
                    startScreen(4);
                } else if (type.equals(Type.GO_TO_LEADERBOARD))
                {
                    startLeaderBoard();
                } else if (type.equals(Type.GO_TO_BLING))
                {
                    startBling();
                } else if (type.equals(Type.UPLOAD_SCORE))
                {
                    onPostScore((ScoreCarrier) data);
                } else if (type.equals(Type.LOAD_DONE))
                {
                    mLoading = false;
                    hideDialogIfDone();
                } else if (type.equals(Type.GO_TO_DEMO_GAME))
                {
                    startScreen(9);
                } else if (type.equals(Type.GO_TO_POSTDEMO))
                {
                    startPostDemo();
                } else if (type.equals(Type.REQUEST_VIBRATE))
                {
                    // REQUEST_VIBRATE data must be a Long: a null value fails on unboxing and any
                    // other type fails the cast.
                    long duration = (Long) data;
                    doVibrate(duration);
                }
            }
        });
    }
    
    void createLoadingDialog()
    {
        ProgressDialog dlg = new ProgressDialog(this);
        dlg.setTitle(R.string.title_loading);
        // Not cancelable, so the back key cannot close it; only hideDialog closes it, called from
        // hideDialogIfDone or onLicenseCheckFailed.
        dlg.setCancelable(false);
        dlg.setIndeterminate(true);
        dlg.setMessage(getString(R.string.body_loading));
        mDlgLoading = dlg;
    }
    
    /**
     * Rebuilt on every failure. Download opens the store details page for this package, and cancel
     * switches to screen key 8, the same key used when the post-demo activity returns.
     */
    void createAuthFailedDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        mDlgFailed = builder.setCancelable(false).setTitle(R.string.title_auth_failed)
                .setMessage(R.string.body_auth_failed).setPositiveButton(R.string.download_button,
                        new DialogInterface.OnClickListener()
                        {
                            
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent marketPlaceIntent = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("http://market.android.com/details?id="
                                                + getPackageName()));
                                startActivity(marketPlaceIntent);
                            }
                        }).setNegativeButton(R.string.cancel_button,
                        new DialogInterface.OnClickListener()
                        {
                            
                            public void onClick(DialogInterface dialog, int which)
                            {
                                startScreen(8);
                            }
                        }).setCancelable(false).create();
    }
    
    void hideDialogIfDone()
    {
        Log.i(LOG_TAG, "called hideDialogIfDone, mLoading " + mLoading + " mCheckingLicnese: "
                + mCheckinLicense);
        // Example: LOAD_DONE arrives while AUTH_LICENSE is true and the check is still pending, so
        // mLoading is false and mCheckinLicense is true; the dialog stays up until allow or
        // applicationError calls back.
        if (!mLoading)
        {
            // All done loading, hide it
            if (!AUTH_LICENSE || !mCheckinLicense)
            {
                hideDialog(mDlgLoading);
            }
        }
    }
    
    void hideDialog(Dialog dlg)
    {
        // Accepts a dialog that was never created or is already dismissed, since both LOAD_DONE
        // and the license callbacks lead here.
        if (dlg != null)
        {
            if (dlg.isShowing())
            {
                dlg.dismiss();
            }
        }
    }
    
    void onLicenseCheckFailed()
    {
        // The license callback is not guaranteed to run on the UI thread, so the dialog swap is
        // posted to it.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                hideDialog(mDlgLoading);
                createAuthFailedDialog();
                mDlgFailed.show();
            }
        });
    }
    
    private static final byte[] SALT = new byte[]
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0 };
    public static final String LOG_TAG = MainActivity.class.getSimpleName();
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mLicenseChecker;
    public static final String MARKETPLACE_PUBLIC_KEY = "YOUR_LICENSING_PUBLIC_KEY";
    
    private void startScreen(int screenKey)
    {
        // The key is set before requestNewLevel, just as onCreate sets it before bootStrap.
        FSSim.instance.setPendingScreenKey(screenKey);
        FSSim.instance.requestNewLevel();
    }
    
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    public static final int REQUEST_HIGHSCORE = 1;
    public static final int REQUEST_PICK_BLING = 2;
    public static final int REQUEST_POST_DEMO = 3;
    public static final String SCORELOOP_ID = "YOUR_SCORELOOP_GAME_ID";
    public static final String SCORELOOP_SECRET = "YOUR_SCORELOOP_GAME_SECRET";
    
    private void startLeaderBoard()
    {
        Intent intent = new Intent(this, HighscoresActivity.class);
        startActivityForResult(intent, REQUEST_HIGHSCORE);
    }
    
    private void doVibrate(long duration)
    {
        if (mVibrator != null)
        {
            mVibrator.vibrate(duration);
        }
    }
    
    private void onPostScore(ScoreCarrier score)
    {
        Log.i(LOG_TAG, "On Post Score Mode: " + score.mode + " Score: " + score.score);
        // The queued entry is a new ScoreCarrier built from the argument. If a post is already in
        // flight, the entry waits and the success observer chains to it.
        synchronized (mPendingPostings)
        {
            mPendingPostings.add(new ScoreCarrier(score));
        }
        if (!mIsPosting)
        {
            startPosting();
        }
    }
    
    /**
     * Requires at least one queued entry, since remove(0) throws on an empty list; onPostScore
     * adds an entry before calling, and the observer chains here only when the size is non-zero.
     */
    private void startPosting()
    {
        ScoreCarrier c;
        synchronized (mPendingPostings)
        {
            mIsPosting = true;
            c = mPendingPostings.remove(0);
        }
        ScoreloopManager.submitScore(c.score, c.mode, new RequestControllerObserver()
        {
            
            public void requestControllerDidReceiveResponse(RequestController controller)
            {
                Log.i(LOG_TAG, "Got Success Response From Score Posting");
                // Example: three scores queued in quick succession post one after another, each
                // success posting the next on the UI thread; after the third success the queue is
                // empty and MESSAGE_POSTING_DONE fires once.
                if (mPendingPostings.size() == 0)
                {
                    onPostingComplete();
                    mIsPosting = false;
                } else
                {
                    // Post the next pending score on the UI thread
                    runOnUiThread(new Runnable()
                    {
                        
                        public void run()
                        {
                            startPosting();
                        }
                    });
                }
            }
            
            public void requestControllerDidFail(RequestController controller, Exception exception)
            {
                Log.i(LOG_TAG, "Got Fail Response From Score Posting");
                // A failure drops every queued score, not just the current one, and still reports
                // posting as done.
                synchronized (mPendingPostings)
                {
                    mIsPosting = false;
                    mPendingPostings.clear();
                }
                onPostingComplete();
            }
            
        });
        
    }
    
    /**
     * MESSAGE_POSTING_DONE goes to the screen system on the UI thread whenever posting ends,
     * whether it succeeded or failed.
     */
    private void onPostingComplete()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Reaches the screen system through the static registry, so the message goes to
                // whichever simulation is current when the runnable executes.
                FSSim.sObjectRegistry.screenSystem.onMessage(ScreenSystem.MESSAGE_POSTING_DONE,
                        null);
            }
        });
    }
    
    private void startBling()
    {
        Intent intent = new Intent(this, PickBlingActivity.class);
        startActivityForResult(intent, REQUEST_PICK_BLING);
    }
    
    private void startPostDemo()
    {
        Intent intent = new Intent(this, PostDemoActivity.class);
        startActivityForResult(intent, REQUEST_POST_DEMO);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Leaderboard and bling picker returns restart the current screen, and the post-demo
        // return switches to key 8; neither resultCode nor data is read.
        switch (requestCode)
        {
        case REQUEST_HIGHSCORE:
            FSSim.instance.restartScreen();
            break;
        case REQUEST_PICK_BLING:
            FSSim.instance.restartScreen();
            break;
        case REQUEST_POST_DEMO:
            startScreen(8);
            break;
        }
    }
}

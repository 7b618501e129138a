/*
 * Drives MainActivity under Robolectric through its flow events, results handed back from started
 * activities, pause and resume, key presses, licence check and crash handler. Each test then
 * checks the effect on FSSim's shared screen system, the stored preferences, the score list or the
 * started intents. Helpers launch the activity fully, drain the main looper, and take the intent
 * started for a result so that a test can return a result for it and watch the screen restart.
 */
package com.peldavio.fruitsamurai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.fruitsamurai.simulation.FSSim;
import com.peldavio.fruitsamurai.simulation.ScreenSystem;
import com.peldavio.fruitsamurai.simulation.SimFlowEvent.ScoreCarrier;
import com.peldavio.fruitsamurai.simulation.SimFlowEvent.Type;
import com.scoreloop.android.coreui.HighscoresActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs each of MainActivity's jobs as the phone would, with Robolectric in place of the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private static MainActivity launch()
    {
        // setup() runs create, start, postCreate, resume and visible, so the boot has already
        // happened when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
    
    /** Launches the game with the red katana (key 3) unlocked. */
    private static MainActivity launchWithRedKatana()
    {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Committed before launch so the flag is already stored under enabled_3 when the game
        // reads it; mode 0 is MODE_PRIVATE.
        context.getSharedPreferences(AndroidPersistence.PREFS_NAME, 0).edit()
                .putBoolean(AndroidPersistence.ENABLED_PREFIX + 3, true).commit();
        return launch();
    }
    
    private static ScreenSystem screen()
    {
        return FSSim.sObjectRegistry.screenSystem;
    }
    
    private static void idle()
    {
        // Runs every task due on the main looper, including tasks posted while it runs, such as
        // ScoreloopManager's answers.
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    /** Starts the activity that the game started for a result and hands its result back. */
    private static Intent returnFrom(MainActivity main, Class<? extends Activity> expected)
    {
        // Takes the oldest start-for-result not yet taken, so a test must take the starts in the
        // order they happened.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // The intent returned is the one to pass to receiveResult, which matches the result to the
        // request by that intent.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }
    
    @Test
    public void launchBootsIntoMainMenu()
    {
        ShadowLog.stream = System.out;
        MainActivity main = launch();
        // setup() has finished the boot, so the loading ProgressDialog exists but is no longer
        // showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
        assertSame(main, FSSim.instance.app);
        assertSame(main.mPersistence, FSSim.sObjectRegistry.persistence);
        // Key 1 is the main menu, the same key that GO_TO_MAIN_MENU starts below.
        assertEquals(1, screen().getScreenKey());
        assertTrue(screen().getWidth() > 0 && screen().getHeight() > 0);
        System.out.println("Booted into screen " + screen().getScreenKey() + ", the main menu");
    }
    
    @Test
    public void screenEventsStartTheirScreens()
    {
        MainActivity main = launch();
        Type[] types = { Type.GO_TO_CLASSIC_MODE, Type.GO_TO_BLITZ_MODE, Type.GO_TO_RETRY,
                Type.GO_TO_MODE_CHOOSE, Type.GO_TO_DEMO_GAME, Type.GO_TO_MAIN_MENU };
        // Expected keys, index for index with types: classic 2, blitz 3, retry 4, mode choose 6,
        // demo 9, main menu 1. Nothing idles between events, so each screen must start
        // synchronously.
        int[] keys = { 2, 3, 4, 6, 9, 1 };
        for (int i = 0; i < types.length; i++)
        {
            main.onEvent(types[i], null);
            assertEquals(types[i].name(), keys[i], screen().getScreenKey());
        }
    }
    
    @Test
    public void leaderboardReturnRestartsTheScreen()
    {
        MainActivity main = launch();
        main.onEvent(Type.GO_TO_LEADERBOARD, null);
        Intent started = returnFrom(main, HighscoresActivity.class);
        // Changed while the leaderboard is open; the returned result must restart the screen,
        // which then reads background 7 instead of the default 6.
        main.mPersistence.setActiveResource(2, 7);
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(7, screen().getBackground());
    }
    
    @Test
    public void pickedBlingIsSavedAndShown()
    {
        MainActivity main = launchWithRedKatana();
        main.onEvent(Type.GO_TO_BLING, null);
        Intent started = returnFrom(main, PickBlingActivity.class);
        PickBlingActivity picker = Robolectric.buildActivity(PickBlingActivity.class, started)
                .setup().get();
        // Lets the list lay out its rows; getChildAt only returns views that are laid out.
        idle();
        ListView list = (ListView) picker.findViewById(R.id.bling_list);
        assertEquals(picker.getString(R.string.criteria_rainbow_edge), text(list, 2));
        
        // A click on row 1 must check it, clear row 0, leave row 3 checked and make blade 3 active
        // straight away.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(checked(list, 1));
        assertFalse(checked(list, 0));
        assertTrue(checked(list, 3));
        assertEquals(3, main.mPersistence.getActiveResource(1));
        
        // Row 2 cannot be picked: it stays unchecked while row 1 and blade 3 stay as they were.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertFalse(checked(list, 2));
        assertTrue(checked(list, 1));
        assertEquals(3, main.mPersistence.getActiveResource(1));
        
        // Returning from the picker restarts the screen, which now reads blade 3 instead of the
        // default 5.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(3, screen().getBlade());
    }
    
    @Test
    @Config(qualifiers = "h160dp")
    public void pickingInAScrolledListUnchecksTheOffScreenRows()
    {
        MainActivity main = launchWithRedKatana();
        main.onEvent(Type.GO_TO_BLING, null);
        PickBlingActivity picker = Robolectric.buildActivity(PickBlingActivity.class,
                returnFrom(main, PickBlingActivity.class)).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.bling_list);
        scrollTo(list, 1);
        // With row 1 scrolled to the top, child 0 is row 1's view, hence child 0 with position 1.
        list.performItemClick(list.getChildAt(0), 1, 1);
        scrollTo(list, 0);
        assertFalse(checked(list, 0));
        assertTrue(checked(list, 1));
        // Scrolling down hands the checked row's view on to the locked row at the bottom.
        while (list.getLastVisiblePosition() < 4)
        {
            // Half a row per step until position 4 is on screen.
            list.scrollListBy(list.getChildAt(0).getHeight() / 2);
        }
        // The last child is the bottom row that the loop brought on screen.
        assertFalse(checked(list, list.getChildCount() - 1));
    }
    
    private static void scrollTo(ListView list, int row)
    {
        // setSelection only asks for a new layout; idle() lets that pass run so getChildAt sees
        // the rows now on screen.
        list.setSelection(row);
        idle();
    }
    
    /**
     * Child indexes count visible rows, not adapter positions, so both helpers read on-screen rows
     * only.
     */
    private static String text(ListView list, int row)
    {
        return ((TextView) list.getChildAt(row).findViewById(R.id.description)).getText().toString();
    }
    
    private static boolean checked(ListView list, int row)
    {
        return ((CheckBox) list.getChildAt(row).findViewById(R.id.check_title)).isChecked();
    }
    
    @Test
    public void scoresArePostedInTurnThenTheScreenIsTold()
    {
        MainActivity main = launch();
        main.onEvent(Type.UPLOAD_SCORE, new ScoreCarrier(0, 111));
        main.onEvent(Type.UPLOAD_SCORE, new ScoreCarrier(1, 222));
        // After one main-looper task the second score is still unanswered, so posting must not
        // count as done yet; only once idle() has run the rest must the done message reach the
        // screen.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(screen().isPostingDone());
        idle();
        assertTrue(screen().isPostingDone());
        List<String> board = leaderboard();
        // Each line has the form "<score>  (mode <m>)", with two spaces, as HighscoresActivity
        // builds it.
        assertTrue(board.contains("111  (mode 0)") && board.contains("222  (mode 1)"));
    }
    
    @Test
    public void failedPostDropsTheQueueAndStillTellsTheScreen()
    {
        MainActivity main = launch();
        // Mode 3 is expected to fail ScoreloopManager's mode check; the queued 444 must then be
        // dropped unsent while the screen is still told that posting ended.
        main.onEvent(Type.UPLOAD_SCORE, new ScoreCarrier(3, 333));
        main.onEvent(Type.UPLOAD_SCORE, new ScoreCarrier(0, 444));
        idle();
        assertTrue(screen().isPostingDone());
        assertFalse(leaderboard().contains("444  (mode 0)"));
    }
    
    private static List<String> leaderboard()
    {
        // HighscoresActivity copies ScoreloopManager's static list in onCreate, so it shows every
        // score accepted so far.
        ListAdapter adapter = Robolectric.buildActivity(HighscoresActivity.class).setup().get()
                .getListAdapter();
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            lines.add((String) adapter.getItem(i));
        }
        return lines;
    }
    
    @Test
    public void postDemoOffersTheMarketAndReturnsToScreen8()
    {
        MainActivity main = launch();
        main.onEvent(Type.GO_TO_POSTDEMO, null);
        Intent started = returnFrom(main, PostDemoActivity.class);
        PostDemoActivity demo = Robolectric.buildActivity(PostDemoActivity.class, started).setup()
                .get();
        demo.findViewById(R.id.download_button).performClick();
        assertEquals("http://market.android.com/details?id=com.peldavio.fruitsamurai",
                shadowOf(demo).getNextStartedActivity().getDataString());
        // RESULT_CANCELED is what the game gets, since PostDemoActivity never sets a result;
        // screen 8 must follow.
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(8, screen().getScreenKey());
    }
    
    @Test
    public void vibrateRequestVibratesForItsDuration()
    {
        MainActivity main = launch();
        // The data for REQUEST_VIBRATE is a boxed Long of milliseconds, and the vibrator must
        // receive that exact duration.
        main.onEvent(Type.REQUEST_VIBRATE, 250L);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(250L, shadowOf(vibrator).getMilliseconds());
    }
    
    @Test
    public void pauseCommitsAndPausesAndTheSKeyToggles()
    {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                .setup();
        MainActivity main = controller.get();
        main.mPersistence.setActiveResource(2, 7);
        controller.pause();
        // A fresh AndroidPersistence starts with an empty map, so it can only see 7 if pause()
        // committed it to the stored preferences.
        assertEquals(7, new AndroidPersistence(main).getActiveResource(2));
        assertTrue(FSSim.instance.isPaused());
        controller.resume();
        assertFalse(FSSim.instance.isPaused());
        KeyEvent s = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S);
        // Each S press flips the paused flag: true after the first, false after the second.
        main.onKeyDown(KeyEvent.KEYCODE_S, s);
        assertTrue(FSSim.instance.isPaused());
        main.onKeyDown(KeyEvent.KEYCODE_S, s);
        assertFalse(FSSim.instance.isPaused());
    }
    
    @Test
    public void refusedLicenceShowsTheFailureDialogWhoseCancelGoesToScreen8()
    {
        MainActivity main = launch();
        // LicenseChecker calls dontAllow inside checkAccess, so the failure dialog is already
        // showing when startAuth returns.
        main.startAuth();
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs what the negative button's click posted, after which screen 8 must be on show.
        idle();
        assertEquals(8, screen().getScreenKey());
    }
    
    @Test
    public void crashIsMailedWithItsTraceAndHandedOn()
    {
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // Installed before launch so that the EmailReporter created during launch keeps it as the
        // handler it hands crashes to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            public void uncaughtException(Thread thread, Throwable ex)
            {
                handedOn.add(ex);
            }
        });
        MainActivity main = launch();
        RuntimeException crash = new RuntimeException("boom");
        // Calls the current default handler, now the reporter, directly instead of crashing a
        // thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // Cleared at once so later tests do not run with this reporter as the default handler.
        Thread.setDefaultUncaughtExceptionHandler(null);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
        // The trace must include this test method's frame, because the exception was created here.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("crashIsMailedWithItsTrace"));
        // The very same throwable must reach the earlier handler.
        assertSame(crash, handedOn.get(0));
    }
}

/*
 * When constructed, registers itself as the process-wide default uncaught-exception handler and
 * keeps the one it replaces. A crash on any thread starts a plain-text send intent whose subject
 * holds the package name and MainActivity.vNum and whose body is the full stack trace, then hands
 * the same throwable on.
 */
package com.peldavio.fruitsamurai;

import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Becomes the default uncaught-exception handler: a crash starts an e-mail with its stack trace,
 * then goes on to the handler that was there before.
 */
public class EmailReporter implements Thread.UncaughtExceptionHandler
{
    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mPreviousHandler;
    
    public EmailReporter(Context context)
    {
        mContext = context;
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    public void uncaughtException(Thread thread, Throwable ex)
    {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.setType("text/plain");
        mail.putExtra(Intent.EXTRA_SUBJECT, "Crash report: " + mContext.getPackageName() + " v"
                + MainActivity.vNum);
        mail.putExtra(Intent.EXTRA_TEXT, trace.toString());
        // startActivity from a Context that is not an Activity requires this flag, and mContext is
        // not known to be an Activity.
        mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mail);
        // The mail is started first because the handler handed on to may end the process; when
        // there was no earlier default handler, handling stops here.
        if (mPreviousHandler != null)
        {
            mPreviousHandler.uncaughtException(thread, ex);
        }
    }
}

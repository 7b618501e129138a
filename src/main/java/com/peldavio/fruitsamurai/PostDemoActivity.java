/*
 * Inflates post_demo and makes its download button open, with ACTION_VIEW, the market page built
 * from this app's own package name. It never calls setResult, so the activity that started it gets
 * RESULT_CANCELED when it closes.
 */
package com.peldavio.fruitsamurai;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Shown when the demo game ends: it says so and offers the full game's market page. Back closes
 * it.
 */
public class PostDemoActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_demo);
        findViewById(R.id.download_button).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://market.android.com/details?id=" + getPackageName())));
            }
        });
    }
}

/*
 * Stand-in for Scoreloop's HighscoresActivity: it lists the scores that the stand-in
 * ScoreloopManager keeps, best first, a line each with its mode.
 */
package com.scoreloop.android.coreui;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the kept scores, best first.
 */
public class HighscoresActivity extends ListActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reads only the in-memory list, while Scoreloop's activity loads its scores from the
        // Scoreloop server.
        List<int[]> scores;
        synchronized (ScoreloopManager.sScores)
        {
            scores = new ArrayList<int[]>(ScoreloopManager.sScores);
        }
        Collections.sort(scores, new Comparator<int[]>()
        {
            public int compare(int[] a, int[] b)
            {
                return Integer.compare(b[0], a[0]);
            }
        });
        List<String> lines = new ArrayList<String>();
        for (int[] entry : scores)
        {
            lines.add(entry[0] + "  (mode " + entry[1] + ")");
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
    }
}

/*
 * Shows eight tutorial images as swipeable pages. A ViewPager is filled through TutorialAdapter,
 * and a CirclePageIndicator follows the current page. Analytics is opened in onStart and closed in
 * onStop, and a timed "Tutorial" event ends in onPause.
 */
package com.valdedex.masjidku;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.valdedex.masjidku.adapter.TutorialAdapter;
import com.valdedex.masjidku.indicator.CirclePageIndicator;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class TutorialActivity extends Activity {
    ViewPager viewPager;
    CirclePageIndicator circlePageIndicator;
    /**
     * Holds drawable resource ids, and their order in the list is the order of the pages.
     */
    ArrayList<Integer> tutorial = new ArrayList<>();
    TutorialAdapter tutorialAdapter;

    private void flurryInit() {
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onPageView();
        FlurryAgent.logEvent("Tutorial", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        flurryInit();

        viewPager = (ViewPager) findViewById(R.id.view_pager_tutorial);
        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // Eight images are added in order, so page one is tutorial1 and the last page is
        // tutorial8.
        tutorial.add(R.drawable.tutorial1);
        tutorial.add(R.drawable.tutorial2);
        tutorial.add(R.drawable.tutorial3);
        tutorial.add(R.drawable.tutorial4);
        tutorial.add(R.drawable.tutorial5);
        tutorial.add(R.drawable.tutorial6);
        tutorial.add(R.drawable.tutorial7);
        tutorial.add(R.drawable.tutorial8);
        tutorialAdapter = new TutorialAdapter(TutorialActivity.this, tutorial);
        viewPager.setAdapter(tutorialAdapter);
        // The adapter is set first, so the indicator is bound to a pager that already has its
        // pages.
        circlePageIndicator.setViewPager(viewPager);

    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the timed event started in flurryInit when the screen leaves the foreground.
        FlurryAgent.endTimedEvent("Tutorial");
    }
}

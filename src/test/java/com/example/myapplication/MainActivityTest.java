/*
 * Checks that the launcher's button starts GameH5Activity with no url extra and that the captured
 * intent builds a working game screen; ApiServer is started because opening the game screen posts
 * a report.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mathjia.cpqq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The launcher's button opens the game screen without a url extra; also the README's start, with the stub API server up. */
    @Test
    public void buttonOpensGameScreen() throws Exception {
        ApiServer.start();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.open_game).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameH5Activity.class.getName(), started.getComponent().getClassName());
        assertNull(started.getStringExtra("url"));
        // Building from the captured intent runs exactly what the click would launch.
        GameH5Activity game = Robolectric.buildActivity(GameH5Activity.class, started).setup().get();
        assertEquals(game.gameUrl, shadowOf(game.web).getLastLoadedUrl());
    }
}

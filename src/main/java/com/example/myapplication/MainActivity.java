/*
 * Inflates the launcher layout and gives the open_game button an OpenGameClickListener holding
 * this activity; MainActivityTest shows the click starts GameH5Activity without a url extra.
 */
package com.example.myapplication;

import android.app.Activity;
import android.os.Bundle;

import app.net.OpenGameClickListener;

import com.mathjia.cpqq.R;

/**
 * The launcher: one button that opens the game screen.
 */
public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The layout must keep an open_game view, or findViewById yields null and this line
        // throws.
        findViewById(R.id.open_game).setOnClickListener(new OpenGameClickListener(this));
    }
}

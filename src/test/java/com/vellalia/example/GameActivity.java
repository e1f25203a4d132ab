/*
 * Shows all the wiring a game needs: create, resume and pause are passed on to AdShow, and the
 * back key goes to AdShow.exit.
 */
package com.vellalia.example;

import android.app.Activity;
import android.os.Bundle;

import com.vellalia.gamex.AdShow;

/**
 * An example game's activity: the part a game writes to use this layer.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdShow.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdShow.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdShow.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed isn't called, so the activity stays open unless AdShow.exit ends it.
        AdShow.exit();
    }
}

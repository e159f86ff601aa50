/*
 * Main-thread task for the MPComplete bridge call that shows the activity's ad overlay;
 * GameH5ActivityTest idles the main looper before it sees the result.
 */
package app.net;

import android.view.View;

import com.example.myapplication.GameH5Activity;

public class ShowAdOnCompleteRunnable implements Runnable {
    /**
     * The activity is looked up through this bridge each time run() executes.
     */
    public final GameH5Activity.JsBridge owner;

    public ShowAdOnCompleteRunnable(GameH5Activity.JsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Same as ShowAdOnLoadRunnable: adLayout shown, background hidden but keeping its space.
        this.owner.activity.adLayout.setVisibility(View.VISIBLE);
        GameH5Activity.getBackgroundImage(this.owner.activity).setVisibility(View.INVISIBLE);
    }
}

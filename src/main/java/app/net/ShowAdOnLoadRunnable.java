/*
 * Posted when the bridge's mpload call arrives; running on the main looper, it brings up the ad
 * overlay, which back() later covers by showing the background again.
 */
package app.net;

import android.view.View;

import com.example.myapplication.GameH5Activity;

public class ShowAdOnLoadRunnable implements Runnable {

    /**
     * The activity's views are reached through this bridge only when run() executes.
     */
    public final GameH5Activity.JsBridge owner;

    public ShowAdOnLoadRunnable(GameH5Activity.JsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Shows adLayout and hides the background image, which keeps its layout space.
        this.owner.activity.adLayout.setVisibility(View.VISIBLE);
        GameH5Activity.getBackgroundImage(this.owner.activity).setVisibility(View.INVISIBLE);
    }
}

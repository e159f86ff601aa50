package app.net;

import android.view.View;

import com.example.myapplication.GameH5Activity;

public class ShowErrorRunnable implements Runnable {

    public final GameH5Activity.JsBridge owner;

    public ShowErrorRunnable(GameH5Activity.JsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Shows adLayout and hides the ad image, which keeps its layout space.
        this.owner.activity.adLayout.setVisibility(View.VISIBLE);
        GameH5Activity.getAdImage(this.owner.activity).setVisibility(View.INVISIBLE);
    }
}

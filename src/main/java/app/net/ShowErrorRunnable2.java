package app.net;

import android.view.View;

import com.example.myapplication.GameH5Activity;

public class ShowErrorRunnable2 implements Runnable {
    public final GameH5Activity.JsBridge owner;

    public ShowErrorRunnable2(GameH5Activity.JsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Same as ShowErrorRunnable: adLayout shown, ad image hidden but still occupying space.
        this.owner.activity.adLayout.setVisibility(View.VISIBLE);
        GameH5Activity.getAdImage(this.owner.activity).setVisibility(View.INVISIBLE);
    }
}

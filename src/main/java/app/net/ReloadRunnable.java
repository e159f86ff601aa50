package app.net;

import android.view.View;
import android.widget.Toast;

import com.example.myapplication.GameH5Activity;

public class ReloadRunnable implements Runnable {
    public final GameH5Activity.JsBridge owner;

    public ReloadRunnable(GameH5Activity.JsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Reloads the game page, shows a long toast, then shows the background image again.
        GameH5Activity.getWebView(this.owner.activity).reload();
        Toast.makeText(this.owner.activity, "还是先通过本关吧~", Toast.LENGTH_LONG).show();
        GameH5Activity.getBackgroundImage(this.owner.activity).setVisibility(View.VISIBLE);
    }
}

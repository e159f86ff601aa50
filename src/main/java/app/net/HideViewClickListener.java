/*
 * On a click, makes the game screen's adLayout invisible; INVISIBLE keeps its layout space, unlike
 * GONE.
 */
package app.net;

import android.view.View;

import com.example.myapplication.GameH5Activity;

public class HideViewClickListener implements View.OnClickListener {
    public final GameH5Activity activity;

    public HideViewClickListener(GameH5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.adLayout.setVisibility(View.INVISIBLE);
    }
}

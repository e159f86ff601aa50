/*
 * On a click, starts the game web screen from the main screen with no extras, unlike the agreement
 * listener, which passes a url.
 */
package app.net;

import android.content.Intent;
import android.view.View;

import com.example.myapplication.GameH5Activity;
import com.example.myapplication.MainActivity;

public class OpenGameClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenGameClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, GameH5Activity.class));
    }
}

/*
 * On a click, shows a long toast over the game web screen giving a contact number for any
 * questions.
 */
package app.net;

import android.view.View;
import android.widget.Toast;

import com.example.myapplication.GameH5Activity;

public class ContactClickListener implements View.OnClickListener {
    public final GameH5Activity activity;

    public ContactClickListener(GameH5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(activity, "有任何问题请联系10000000000哦~", Toast.LENGTH_LONG).show();
    }
}

/*
 * On a click, starts another instance of the game web screen from the current one, passing a fixed
 * agreement page address in the extra named url.
 */
package app.net;

import android.content.Intent;
import android.view.View;

import com.example.myapplication.GameH5Activity;

public class AgreementClickListener implements View.OnClickListener {

    public final GameH5Activity activity;

    public AgreementClickListener(GameH5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, GameH5Activity.class);
        intent.putExtra("url", "http://web.example/agreement/secret");
        activity.startActivity(intent);
    }
}

/*
 * On a click, hides the login screen view with id rl_5ci using GONE, so it also stops taking
 * layout space.
 */
package app.net;

import android.view.View;

import com.example.myapplication.MustLoginActivity;
import com.mathjia.cpqq.R;

public class HideOverlayClickListener implements View.OnClickListener {
    public final MustLoginActivity activity;

    public HideOverlayClickListener(MustLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.rl_5ci).setVisibility(View.GONE);
    }
}

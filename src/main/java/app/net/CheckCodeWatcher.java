/*
 * Watches the verification-code field and, after each edit, asks MustLoginActivity to recompute
 * its next button; only the final text matters, so the other two hooks stay empty.
 */
package app.net;

import android.text.Editable;
import android.text.TextWatcher;

import com.example.myapplication.MustLoginActivity;

public class CheckCodeWatcher implements TextWatcher {
    public final MustLoginActivity activity;

    public CheckCodeWatcher(MustLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Refreshes the next button, as PhoneInputWatcher does for the phone field.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Also fires on programmatic setText, which is how MustLoginActivityTest drives the
        // button's state.
        activity.updateNextButton();
    }
}

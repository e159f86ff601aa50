/*
 * Reacts after each edit of the phone field: shows the clear icon only when the field has text,
 * and once the field holds 11 characters moves focus to the code field.
 */
package app.net;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.example.myapplication.MustLoginActivity;

public class PhoneInputWatcher implements TextWatcher {
    public final MustLoginActivity activity;

    public PhoneInputWatcher(MustLoginActivity activity) {
        this.activity = activity;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        String phone = MustLoginActivity.getPhoneEdit(activity).getText().toString();
        if (phone.equals("")) {
            MustLoginActivity.getClearPhoneIcon(activity).setVisibility(View.GONE);
        } else {
            MustLoginActivity.getClearPhoneIcon(activity).setVisibility(View.VISIBLE);
            // Exactly 11 characters triggers the move; longer or shorter text keeps focus in the
            // phone field.
            if (phone.length() == 11) {
                MustLoginActivity.getPhoneEdit(activity).clearFocus();
                MustLoginActivity.getCheckCodeEdit(activity).requestFocus();
            }
        }
        // Runs after every edit, empty or not, so the next button's state follows each change.
        activity.updateNextButton();
    }
}

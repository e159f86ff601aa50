/*
 * A login screen that builds a device identifier, asks a remote endpoint for a time value, and
 * wires its views to click listeners and text watchers. Clicks on every view except the next
 * button go through one shared ViewClickListener that branches on view id. The next button and the
 * input watchers use separate listener classes that receive this activity. Requesting a code
 * checks the phone length, starts a 60-second CodeCountDownTimer that disables the code button,
 * and sends the phone with the device id. Static accessors expose fields and views to code holding
 * an activity reference, and they return views only after onCreate has assigned them.
 */
package com.example.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.net.CheckCodeWatcher;
import app.net.HideOverlayClickListener;
import app.net.LoginClickListener;
import app.net.PhoneInputWatcher;

import com.mathjia.cpqq.R;

import core.common.network.http.request.ApiClient;

import java.util.HashMap;
import java.util.Map;

public class MustLoginActivity extends Activity {

    /**
     * Single listener instance shared by most clickable views; it is created in onCreate before
     * any view registers it.
     */
    public ViewClickListener clickListener;

    public TextView getCodeText;
    public TextView loginAuthText;
    public CheckBox authCheckBox;
    /**
     * Last phone number sent for a code; stays null until a get-code click passes the length
     * check.
     */
    public String phone;
    /**
     * Subscriber id followed by device id, or empty when the permission is missing or the lookup
     * throws; passed with each ApiClient request made here.
     */
    public String deviceId;
    /**
     * Tracks whether the password field shows plain text; only the eye icon click changes it.
     */
    public boolean passwordVisible = false;
    public ImageView passwordToggle;
    public EditText passwordEdit;
    public ImageView closeIcon;
    public TextView forgetText;
    public TextView weixinText;
    public TextView nextButton;
    public EditText phoneEdit;
    public EditText checkCodeEdit;
    public ImageView clearPhoneIcon;

    /**
     * Static so callers with only an activity reference can hide the soft keyboard; peekDecorView
     * returns null before the window has a decor view, and then nothing happens.
     */
    public static void hideKeyboard(MustLoginActivity mustLoginActivity) {
        View view = mustLoginActivity.getWindow().peekDecorView();
        if (view != null) {
            ((InputMethodManager) mustLoginActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_a_must);
        // Starts empty so deviceId is never null, even when the permission check fails or a
        // telephony call throws.
        String phoneId = "";
        // Subscriber id plus device id, only when the phone-state permission is granted
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                String subscriberId = telephonyManager.getSubscriberId();
                String deviceId = telephonyManager.getDeviceId();
                // Null parts become empty so the concatenation never contains the text null, e.g.
                // a null subscriber id plus device id ABC yields ABC.
                if (subscriberId == null) {
                    subscriberId = "";
                }
                if (deviceId == null) {
                    deviceId = "";
                }
                phoneId = subscriberId + deviceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.deviceId = phoneId;
        ApiClient.request("https://api.example/api/v1/math/time", new HashMap(), this, this.deviceId);
        this.clickListener = new ViewClickListener();
        this.passwordToggle = findViewById(R.id.iv_open_password);
        this.passwordToggle.setOnClickListener(this.clickListener);
        this.phoneEdit = findViewById(R.id.et_phone);
        this.passwordEdit = findViewById(R.id.et_password);
        this.checkCodeEdit = findViewById(R.id.et_check);

        this.forgetText = findViewById(R.id.tv_forget);
        this.forgetText.setOnClickListener(this.clickListener);

        this.weixinText = findViewById(R.id.tv_weix);
        this.weixinText.setOnClickListener(this.clickListener);

        this.clearPhoneIcon = findViewById(R.id.iv_clear_phone);
        this.clearPhoneIcon.setOnClickListener(this.clickListener);

        this.nextButton = findViewById(R.id.tv_next);

        this.closeIcon = findViewById(R.id.iv_close);
        this.closeIcon.setOnClickListener(this.clickListener);

        // 60000 ms in total with 1000 ms ticks gives about sixty label updates; the timer exists
        // before the get-code view gets its listener, so a click never finds it null.
        this.countDownTimer = new CodeCountDownTimer(60000, 1000);
        this.getCodeText = findViewById(R.id.tv_get_check);
        this.getCodeText.setOnClickListener(this.clickListener);
        this.loginAuthText = findViewById(R.id.tv_login_auth);
        this.loginAuthText.setOnClickListener(this.clickListener);
        this.authCheckBox = findViewById(R.id.check_auth);
        this.screenDisplay = getWindowManager().getDefaultDisplay();
        this.screenDisplay.getHeight();

        this.wxLayout = findViewById(R.id.ll_wx);
        this.wxLayout.setOnClickListener(this.clickListener);

        this.qqLayout = findViewById(R.id.ll_qq);
        this.qqLayout.setOnClickListener(this.clickListener);

        this.slAllLayout = findViewById(R.id.sl_all);
        this.slAllLayout.setOnClickListener(this.clickListener);

        findViewById(R.id.tv_login_auth2).setOnClickListener(this.clickListener);

        // This view uses its own listener class rather than the shared one, so ViewClickListener
        // has no branch for it.
        findViewById(R.id.iv_5ci_tuic).setOnClickListener(new HideOverlayClickListener(this));
        this.phoneEdit.addTextChangedListener(new PhoneInputWatcher(this));
        this.checkCodeEdit.addTextChangedListener(new CheckCodeWatcher(this));

        // The next button uses LoginClickListener, not ViewClickListener, whose onClick skips
        // tv_next for that reason.
        this.nextButton.setOnClickListener(new LoginClickListener(this));
    }

    /** Stops the countdown so that it no longer updates this screen's views once it is gone. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.countDownTimer.cancel();
    }

    public Display screenDisplay;

    /**
     * Routes clicks by view id through one if-else chain; ids without a matching branch fall
     * through and do nothing.
     */
    class ViewClickListener implements View.OnClickListener {
        public ViewClickListener() {
        }

        @Override
        public void onClick(View view) {
            if (view.getId() != R.id.tv_next) {
                if (view.getId() == R.id.iv_clear_phone) {
                    getPhoneEdit(MustLoginActivity.this).setText("");
                } else if (view.getId() == R.id.iv_close) {
                    MustLoginActivity.this.finish();
                } else if (view.getId() == R.id.tv_get_check) {
                    // A phone that fails the length check shows a toast and returns before the
                    // timer starts or any request is made.
                    if (!MustLoginActivity.isValidPhone(MustLoginActivity.this.phoneEdit.getText().toString())) {
                        MustLoginActivity.showActivityToast(MustLoginActivity.this, "请输入合法的手机号");
                        return;
                    }
                    // The timer starts before the request, so the button is disabled at once,
                    // regardless of what the request call does afterwards.
                    MustLoginActivity.this.countDownTimer.start();
                    // The phone is stored on the activity and the map reads it back from that
                    // field, so later readers of phone see the number that was sent.
                    MustLoginActivity.setPhone(MustLoginActivity.this, MustLoginActivity.this.phoneEdit.getText().toString());
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("phone", MustLoginActivity.this.phone);
                    ApiClient.request("https://api.example/api/v1/pass_port/send_code", hashMap, MustLoginActivity.this, MustLoginActivity.this.deviceId);
                } else if (view.getId() == R.id.tv_login_auth) {
                    // Both agreement links open the same web activity and differ only in the url
                    // extra.
                    Intent intent = new Intent(MustLoginActivity.this, GameH5Activity.class);
                    intent.putExtra("url", "http://vertical.app-web.example/agreement/user");
                    MustLoginActivity.this.startActivity(intent);
                } else if (view.getId() == R.id.tv_login_auth2) {
                    Intent intent = new Intent(MustLoginActivity.this, GameH5Activity.class);
                    intent.putExtra("url", "http://vertical.app-web.example/agreement/secret");
                    MustLoginActivity.this.startActivity(intent);
                } else if (view.getId() == R.id.iv_open_password) {
                    // Each click flips the flag and swaps both the icon and the transformation;
                    // the early return keeps the hide branch from falling into the show branch.
                    if (MustLoginActivity.isPasswordVisible(MustLoginActivity.this)) {
                        MustLoginActivity.setPasswordVisible(MustLoginActivity.this, false);
                        MustLoginActivity.getPasswordToggle(MustLoginActivity.this).setImageResource(R.drawable.yanjing1);
                        MustLoginActivity.getPasswordEdit(MustLoginActivity.this).setTransformationMethod(PasswordTransformationMethod.getInstance());
                        return;
                    }
                    MustLoginActivity.setPasswordVisible(MustLoginActivity.this, true);
                    MustLoginActivity.getPasswordToggle(MustLoginActivity.this).setImageResource(R.drawable.yanjing2);
                    MustLoginActivity.getPasswordEdit(MustLoginActivity.this).setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else if (view.getId() == R.id.sl_all) {
                    MustLoginActivity.hideKeyboard(MustLoginActivity.this);
                }
            }
        }
    }

    public LinearLayout qqLayout;

    public LinearLayout wxLayout;


    /**
     * Only the length is checked, so any 11-character string passes, e.g. 13800000000 returns true
     * and a 10-digit number returns false; digits and prefix are not examined.
     */
    public static boolean isValidPhone(String phone) {
        if (phone.length() == 11) {
            return true;
        }
        return false;
    }

    public static EditText getCheckCodeEdit(MustLoginActivity mustLoginActivity) {
        return mustLoginActivity.checkCodeEdit;
    }

    public static void showActivityToast(MustLoginActivity activity, String str) {
        activity.showToast(str);
    }

    /**
     * Long toast anchored to the bottom and offset 30 pixels from the edge.
     */
    public final void showToast(String toastMessage) {
        Toast toast = Toast.makeText(this, toastMessage, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 0, 30);
        toast.show();
    }

    public LinearLayout slAllLayout;

    public static ImageView getPasswordToggle(MustLoginActivity mustLoginActivity) {
        return mustLoginActivity.passwordToggle;
    }


    public static EditText getPasswordEdit(MustLoginActivity mustLoginActivity) {
        return mustLoginActivity.passwordEdit;
    }

    /**
     * Returns the value it stored, so a caller can set the flag and use it in one expression.
     */
    public static boolean setPasswordVisible(MustLoginActivity mustLoginActivity, boolean passwordVisible) {
        mustLoginActivity.passwordVisible = passwordVisible;
        return passwordVisible;
    }

    public static EditText getPhoneEdit(MustLoginActivity mustLoginActivity) {
        return mustLoginActivity.phoneEdit;
    }

    /**
     * Drives the get-code button's look: each tick shows the seconds left and keeps the button
     * unclickable, and onFinish restores the text, clickability and colors.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label, clickability, background and text color that onTick replaced, so
            // another code can be requested.
            getCodeView(MustLoginActivity.this).setText("获取验证码");
            getCodeView(MustLoginActivity.this).setClickable(true);
            getCodeView(MustLoginActivity.this).setBackgroundResource(R.drawable.round_yanzm_get);
            getCodeView(MustLoginActivity.this).setTextColor(Color.parseColor("#a94c00"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeView(MustLoginActivity.this).setBackgroundResource(R.drawable.round_yanzm_geted);
            getCodeView(MustLoginActivity.this).setClickable(false);
            // Whole seconds by integer division, e.g. 45300 ms left shows 45 followed by the
            // seconds suffix.
            getCodeView(MustLoginActivity.this).setText(new StringBuilder("").append(millisUntilFinished / 1000).append("秒").toString());
            getCodeView(MustLoginActivity.this).setTextColor(Color.parseColor("#ffffff"));
        }
    }

    public static TextView getCodeView(MustLoginActivity mustLoginActivity) {
        return mustLoginActivity.getCodeText;
    }


    public CodeCountDownTimer countDownTimer;

   public static CheckBox getAuthCheckBox(MustLoginActivity activity) {
        return activity.authCheckBox;
    }

    /**
     * Returns its argument, the same way setPasswordVisible does.
     */
    public static String setPhone(MustLoginActivity activity, String phone) {
        activity.phone = phone;
        return phone;
    }

    public static ImageView getClearPhoneIcon(MustLoginActivity activity) {
        return activity.clearPhoneIcon;
    }

    public static CodeCountDownTimer getCountDownTimer(MustLoginActivity activity) {
        return activity.countDownTimer;
    }

    public static String getPhone(MustLoginActivity activity) {
        return activity.phone;
    }

    public static String getDeviceId(MustLoginActivity activity) {
        return activity.deviceId;
    }

    public static boolean isPasswordVisible(MustLoginActivity activity) {
        return activity.passwordVisible;
    }

    /**
     * Both lengths must match exactly: the button gets the active background only with an
     * 11-character phone and a 4-character code, while 11 and 3 keep it gray. Only the background
     * changes here; the button's clickability is left as it is.
     */
    public   void updateNextButton() {
        if (this.phoneEdit.getText().toString().length() == 11 && this.checkCodeEdit.getText().toString().length() == 4) {
            this.nextButton.setBackgroundResource(R.drawable.round_yanzm_get);
        } else {
            this.nextButton.setBackgroundResource(R.drawable.selector_login_gray);
        }
    }

}

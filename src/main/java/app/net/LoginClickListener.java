/*
 * Checks the login form on a click and, if every check passes, posts phone, code and channel to
 * the passport endpoint on a background thread. Checks run in order: agreement box, empty phone,
 * phone format, empty code, code length. The first failure shows a toast and stops. A failed
 * request surfaces as a login-failure toast posted to the UI thread.
 */
package app.net;

import android.view.View;

import com.example.myapplication.MustLoginActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

public class LoginClickListener implements View.OnClickListener {
    public final MustLoginActivity activity;

    public LoginClickListener(MustLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!MustLoginActivity.getAuthCheckBox(activity).isChecked()) {
            MustLoginActivity.showActivityToast(activity, "您必须先阅读并同意用户服务条款");
            return;
        }
        if (MustLoginActivity.getPhoneEdit(activity).getText().toString().equals("")) {
            MustLoginActivity.showActivityToast(activity, "请先输入手机号");
            return;
        }
        if (!MustLoginActivity.isValidPhone(MustLoginActivity.getPhoneEdit(activity).getText().toString())) {
            MustLoginActivity.showActivityToast(activity, "请输入合法的手机号");
            return;
        } else {
            // The checked number is stored on the activity, and the request parameters read it
            // back through getPhone.
            MustLoginActivity.setPhone(activity, MustLoginActivity.getPhoneEdit(activity).getText().toString());
        }

        String smsCode = MustLoginActivity.getCheckCodeEdit(activity).getText().toString();
        if (smsCode.equals("")) {
            MustLoginActivity.showActivityToast(activity, "请先输入验证码");
            return;
        }
        // Only a minimum length of 4 is checked, so longer codes and non-digit codes pass.
        if (smsCode.length() < 4) {
            MustLoginActivity.showActivityToast(activity, "验证码不合法");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("phone", MustLoginActivity.getPhone(activity));
        params.put("smsCode", smsCode);
        params.put("channelCode", "huawei");

        // Holds this listener and is handed to the login task.
        SmsLoginCallback callback = new SmsLoginCallback(this);

        String api_url = "https://api.example/api/v1/math/ware_passport";

        MustLoginActivity currentActivity = activity;
        final StringBuilder res = new StringBuilder();
        // FutureTask wraps the task so that an exception thrown by call is rethrown from get as an
        // ExecutionException.
        final FutureTask<String> future = new FutureTask<>(
                new LoginPostTask(api_url, MustLoginActivity.getDeviceId(currentActivity), currentActivity, params, res, callback));
        // The request runs on its own thread, so the screen stays responsive while it waits.
        new Thread(() -> {
            future.run();
            try {
                // get returns at once here; the result is unused, and a failed login arrives as
                // an exception and is shown as a toast.
                future.get();
            } catch (Exception e) {
                e.printStackTrace();
                currentActivity.runOnUiThread(() -> MustLoginActivity.showActivityToast(currentActivity, "登录失败"));
            }
        }).start();
    }
}

/*
 * On a click, posts the current courseware submission, with the device code, the stored pId and
 * fixed channel and ad codes, to the game screen's ad click address through HttpUtil.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.http.HttpUtil;
import com.example.myapplication.GameH5Activity;

import java.util.HashMap;
import java.util.Map;

public class SubmitCoursewareClickListener implements View.OnClickListener {
    public final GameH5Activity activity;

    public SubmitCoursewareClickListener(GameH5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Creating an instance makes sure the Bootstrap class is initialized, which runs its
        // static block once.
        new Bootstrap();
        SharedPreferences preferences = activity.getSharedPreferences("math", Context.MODE_PRIVATE);
        String pId = preferences.getString("pId", "");
        // If the activity has no device code, the phone saved by a send_code request becomes the
        // device code; both pId and phone default to empty text.
        if (GameH5Activity.getDeviceCode(activity).length() <= 0) {
            GameH5Activity.setDeviceCode(activity, preferences.getString("phone", ""));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("channelCode", "huawei");
        params.put("coursewareId", GameH5Activity.getCoursewareId(activity));
        params.put("deviceCode", GameH5Activity.getDeviceCode(activity));
        params.put("adCode", "demoapp");
        params.put("puId", pId);
        System.out.println("pid" + pId);

        SubmitCallback submitCallback = new SubmitCallback(this);

        HttpUtil.post(GameH5Activity.getAdClickUrl(activity), params, activity, submitCallback, GameH5Activity.getDeviceCode(activity));
    }
}

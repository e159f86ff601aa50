/*
 * Robolectric tests of the game screen. Most store a phone in the "math" preferences first,
 * because with none stored the activity opens the login screen. They inspect views, WebView state
 * and toasts through Robolectric shadows. Bridge calls post their work to the main looper, so
 * those tests idle it before checking. ApiServer's body lists are static and outlive single tests,
 * so the report test counts a list's size before acting and then expects exactly one more body.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.mathjia.cpqq.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import core.common.network.http.request.ApiClient;
import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GameH5ActivityTest {

    /**
     * A null url leaves the extra out, so the activity loads its own game url; setup() runs
     * create, start, postCreate, resume and visible, so onCreate's side effects have already
     * happened.
     */
    static GameH5Activity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameH5Activity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(GameH5Activity.class, intent).setup().get();
    }

    /**
     * commit() writes at once, so the activity built next reads the new value.
     */
    static void storePhone(String phone) {
        RuntimeEnvironment.getApplication().getSharedPreferences("math", Context.MODE_PRIVATE)
                .edit().putString("phone", phone).commit();
    }

    /** The background scaled to the screen, game url loaded with its cookies, bridge added, ad hidden. */
    @Test
    public void screenOpens() {
        storePhone("13800000000");
        GameH5Activity activity = open(null);
        BitmapDrawable bg = (BitmapDrawable) activity.pic.getDrawable();
        // The background bitmap is scaled to the screen size the activity recorded in its fields.
        assertEquals(activity.screenWidth, bg.getBitmap().getWidth());
        assertEquals(activity.screenHeight, bg.getBitmap().getHeight());
        assertEquals(activity.gameUrl, shadowOf(activity.web).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(activity.gameUrl);
        // The cookie string is the failure message, so a failed check prints what was actually
        // set.
        assertTrue(cookies, cookies.contains("passportId=178") && cookies.contains("passportName=666")
                && cookies.contains("typeId=1"));
        // "android" is the name under which the page's scripts reach the bridge.
        assertTrue(shadowOf(activity.web).getJavascriptInterface("android") instanceof GameH5Activity.JsBridge);
        assertEquals(View.INVISIBLE, activity.adLayout.getVisibility());
    }

    /** No stored phone opens the login screen; a stored phone gets the welcome toast. */
    @Test
    public void loginGate() {
        // Nothing is stored in this test, so the gate fires and the login screen is the next
        // started activity.
        GameH5Activity activity = open(null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MustLoginActivity.class.getName(), started.getComponent().getClassName());

        storePhone("13800000000");
        activity = open(null);
        // getNextStartedActivity removes what it returns, so null here means this second open
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("欢迎进入~", ShadowToast.getTextOfLatestToast());
    }

    /** The agreement link opens a second screen that shows the page and asks for no login. */
    @Test
    public void agreementLink() {
        storePhone("13800000000");
        GameH5Activity game = open(null);
        game.findViewById(R.id.test2).performClick();
        String url = shadowOf(game).getNextStartedActivity().getStringExtra("url");
        assertEquals("http://web.example/agreement/secret", url);

        // The phone is cleared so that the url extra alone is shown to skip the login gate.
        storePhone("");
        GameH5Activity agreement = open(url);
        assertEquals(url, shadowOf(agreement.web).getLastLoadedUrl());
        // With a url extra the background and the agreement link are hidden.
        assertEquals(View.INVISIBLE, agreement.pic.getVisibility());
        assertEquals(View.INVISIBLE, agreement.findViewById(R.id.test2).getVisibility());
        assertNull(shadowOf(agreement).getNextStartedActivity());
    }

    /** The contact link shows the contact text. */
    @Test
    public void contactToast() {
        storePhone("13800000000");
        open(null).findViewById(R.id.tellMe).performClick();
        assertEquals("有任何问题请联系10000000000哦~", ShadowToast.getTextOfLatestToast());
    }

    /** Each bridge call shows the ad and hides bg; back reloads and shows bg; close hides the ad. */
    @Test
    public void bridgeShowsAndCloseHidesAd() {
        storePhone("13800000000");
        GameH5Activity activity = open(null);
        GameH5Activity.JsBridge bridge = (GameH5Activity.JsBridge) shadowOf(activity.web).getJavascriptInterface("android");
        // Every bridge entry is run through the same show, close and back cycle.
        Runnable[] calls = {
                () -> bridge.mpload("a"), () -> bridge.MPComplete("a"),
                () -> bridge.MPCompleteSb("a"), () -> bridge.MPCompleteAgain("a")};
        for (Runnable call : calls) {
            call.run();
            // The bridge posts its view work to the main looper; without idling, visibility would
            // still hold the old values.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, activity.adLayout.getVisibility());
            assertEquals(View.INVISIBLE, activity.pic.getVisibility());

            // The close button acts directly on the main thread, so no idle is needed before this
            // check.
            activity.findViewById(R.id.close).performClick();
            assertEquals(View.INVISIBLE, activity.adLayout.getVisibility());

            // back() is posted too, so the looper is idled again before background and toast are
            // checked.
            bridge.back();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, activity.pic.getVisibility());
            assertEquals("还是先通过本关吧~", ShadowToast.getTextOfLatestToast());
        }
        // Each back() reloads once, so four calls give four reloads.
        assertEquals(calls.length, shadowOf(activity.web).getReloadInvocations());
    }

    /** A file in assets is served with its MIME type; any other name goes to the network. */
    @Test
    public void localFilesFromAssets() throws Exception {
        storePhone("13800000000");
        GameH5Activity activity = open(null);
        WebView web = activity.web;
        // Only the file name at the end of the path decides the lookup; available() on two fresh
        // streams serves as a size match.
        WebResourceResponse served = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("http://h/game/bg.png"));
        assertEquals("image/png", served.getMimeType());
        assertEquals(activity.getAssets().open("bg.png").available(), served.getData().available());
        // A null result lets the WebView fetch the file itself.
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("http://h/game/main.js")));
    }

    /**
     * Given the size counted earlier, expects exactly one new body and parses it; with before 2,
     * three bodies must exist and index 2 is read. An endpoint that never received a post yields
     * null here, and size() then throws.
     */
    static JSONObject lastBody(String endpoint, int before) throws Exception {
        List<String> bodies = ApiServer.bodies.get(endpoint);
        assertEquals(before + 1, bodies.size());
        return new JSONObject(bodies.get(before));
    }

    /**
     * An endpoint that has never received a post counts as 0.
     */
    static int count(String endpoint) {
        return ApiServer.bodies.getOrDefault(endpoint, Collections.emptyList()).size();
    }

    /** After a time sync, opening reports ware_active; the ad click reports ad_click. */
    @Test
    public void activeReportAndAdClick() throws Exception {
        // start() returns at once if the server is already running.
        ApiServer.start();
        // request() blocks until the time call ends, so the sync is finished before the activity
        // opens.
        ApiClient.request("https://api.example/api/v1/math/time", new HashMap(), RuntimeEnvironment.getApplication(), "");
        int active = count("ware_active");
        // No phone is stored here; opening still posts ware_active although the login screen is
        // started too.
        GameH5Activity activity = open(null);
        JSONObject body = lastBody("ware_active", active);
        assertEquals("huawei", body.getString("channelCode"));
        assertEquals("CiPoQiQiu", body.getString("coursewareName"));
        assertEquals("27", body.getString("coursewareId"));
        assertEquals("", body.getString("deviceCode"));

        // The phone and pId are written after opening; the click reads them when it happens, as
        // the body shows.
        activity.getSharedPreferences("math", Context.MODE_PRIVATE).edit()
                .putString("phone", "13912345678").putString("pId", "9").commit();
        int clicks = count("ad_click");
        // The body is read right after the click, which works because the post blocks the click
        // until the server has it.
        activity.findViewById(R.id.AD).performClick();
        body = lastBody("ad_click", clicks);
        assertEquals("13912345678", body.getString("deviceCode"));
        assertEquals("9", body.getString("puId"));
        assertEquals("27", body.getString("coursewareId"));
        assertEquals("demoapp", body.getString("adCode"));
    }

    /**
     * Minimal request for the client's interceptor; only getUrl carries real data.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}

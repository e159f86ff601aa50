/*
 * Hosts a web game in a WebView. onCreate joins the SIM subscriber id and device id into a device
 * code, posts it with the courseware details to the activation endpoint, sets cookies for the game
 * URL, stretches an asset background to the screen, and loads either the intent's url extra or the
 * game URL. WebClient answers each request from the app's assets, matched by the last path
 * segment, and falls back to the network when no such asset exists. JsBridge lets page scripts
 * post ad and reload runnables to the main thread. onResume sends users who have no stored phone
 * and no url extra to MustLoginActivity.
 */
package com.example.myapplication;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.HttpUtil;
import app.net.AgreementClickListener;
import app.net.ContactClickListener;
import app.net.HideViewClickListener;
import app.net.ReadyCallbackImpl;
import app.net.ReloadRunnable;
import app.net.ShowAdOnCompleteAgainRunnable;
import app.net.ShowAdOnCompleteRunnable;
import app.net.ShowAdOnCompleteSbRunnable;
import app.net.ShowAdOnLoadRunnable;
import app.net.SubmitCoursewareClickListener;

import com.mathjia.cpqq.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class GameH5Activity extends Activity {
    /**
     * The view fields are public and are also returned by the static accessors below, so classes
     * outside this one can reach them through an activity reference.
     */
    public WebView web;
    public ImageView pic;
    public String device_code;
    /**
     * The courseware id and name are sent in the activation request parameters.
     */
    public String courseware_id = "27";
    public String courseware_name = "CiPoQiQiu";
    public String gameUrl = "http://single.numberplay.example/game/game22_subtraction_game_new/";
    public String AD_click_Url = "https://s.numberplay.example/api/v1/math/ad_click";
    public String AD_active_Url = "https://s.numberplay.example/api/v1/math/ware_active";
    public RelativeLayout adLayout;
    public ImageView AD;
    public Button closeAD;
    /**
     * Set in onCreate from the display metrics and used to scale the background bitmap.
     */
    public int screenWidth;
    public int screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stays empty if READ_PHONE_STATE is not granted.
        String deviceId = "";
        Context context = getBaseContext();
        try {
            TelephonyManager telephonyMgr = (TelephonyManager) context
                    .getSystemService(context.TELEPHONY_SERVICE);
            // 1.获取手机的IMSI;
            // 为了安全性这里应该先进行权限检查,然后才能执行读取设备上的数据的操作。
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE)) {
                // A null subscriber id becomes "" so that the concatenation below never inserts
                // the text "null".
                deviceId = telephonyMgr.getSubscriberId();
                if (deviceId == null)
                    deviceId = "";
                // 2.获取手机的IMEI
                String imei = telephonyMgr.getDeviceId();
                if (imei == null) {
                    imei = "";
                }
                // The device code is the subscriber id followed by the device id; if both are null
                // it is "".
                deviceId += imei;
            }

        } catch (Exception e) {
            // If getDeviceId throws after the subscriber id was read, deviceId keeps only the
            // subscriber id.
            e.printStackTrace();
        }
        device_code = deviceId;
        // The device code travels both in these params and as a separate argument to
        // HttpUtil.post.
        java.util.Map<String, Object> params = new HashMap<>();
        params.put("channelCode", "huawei");
        params.put("coursewareName", courseware_name);
        params.put("coursewareId", courseware_id);
        params.put("deviceCode", device_code);

        // The activation request is started before super.onCreate and setContentView, so it runs
        // regardless of the layout below.
        ReadyCallbackImpl callback = new ReadyCallbackImpl(GameH5Activity.this);
        HttpUtil.post(
                AD_active_Url,
                params,
                GameH5Activity.this,
                callback, device_code);
        syncCookies(gameUrl);
        // requestWindowFeature must come before setContentView, which is why the layout is set
        // only after this call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_h5);
        web = findViewById(R.id.webview);
        pic = findViewById(R.id.Img);
        AD = findViewById(R.id.AD);
        closeAD = findViewById(R.id.close);
        adLayout = findViewById(R.id.adLayout);
        // The ad panel starts hidden.
        adLayout.setVisibility(View.INVISIBLE);
        closeAD.setOnClickListener(new HideViewClickListener(GameH5Activity.this));
        AD.setOnClickListener(new SubmitCoursewareClickListener(GameH5Activity.this));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;

        AssetManager assetMg = this.getAssets();
        InputStream istr = null;
        try {
            // bg.png must exist in assets, because the code below dereferences both this stream
            // and the decoded bitmap.
            istr = assetMg.open("bg.png");

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving memory at the cost of
        // alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        Bitmap bitmap = BitmapFactory.decodeStream(istr, null, opt);
        try {
            istr.close();
        } catch (IOException e) {
            Log.d("报错了", "!!!!!!!");
            e.printStackTrace();
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept; for example, a 540x960
        // image on a 1080x1920 screen scales by 2.0 on both axes, but on a 1080x2160 screen it
        // scales by 2.0 and 2.25.
        matrix.postScale((float) screenWidth / width, (float) screenHeight
                / height);
        // The filter flag turns on bilinear filtering when the matrix is applied, giving a bitmap
        // about the size of the screen.
        Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        pic.setImageBitmap(dstbmp);
        initWebSettings();
        // Page scripts reach the bridge as window.android, and only the methods annotated with
        // @JavascriptInterface are callable.
        web.addJavascriptInterface(new JsBridge(), "android");
        Intent intent = getIntent();
        TextView test2 = findViewById(R.id.test2);
        // With a url extra, the background picture and test2 are hidden; without one, the game URL
        // loads and both stay visible.
        String url = intent.getStringExtra("url");
        if (url != null) {
            web.loadUrl(url);
            pic.setVisibility(View.INVISIBLE);
            test2.setVisibility(View.INVISIBLE);
        } else {
            web.loadUrl(gameUrl);
        }
        test2.setOnClickListener(new AgreementClickListener(GameH5Activity.this));
        TextView tellMe = findViewById(R.id.tellMe);
        tellMe.setOnClickListener(new ContactClickListener(GameH5Activity.this));
        web.setWebViewClient(new WebClient());
    }

    public static String getDeviceCode(GameH5Activity gameH5Activity) {
        return gameH5Activity.device_code;
    }

    /**
     * Returns the value it just assigned.
     */
    public static String setDeviceCode(GameH5Activity gameH5Activity, String deviceId) {
        return gameH5Activity.device_code = deviceId;
    }

    public static String getCoursewareId(GameH5Activity gameH5Activity) {
        return gameH5Activity.courseware_id;
    }

    public static String getAdClickUrl(GameH5Activity gameH5Activity) {
        return gameH5Activity.AD_click_Url;
    }

    public static WebView getWebView(GameH5Activity gameH5Activity) {
        return gameH5Activity.web;
    }

    public static ImageView getBackgroundImage(GameH5Activity gameH5Activity) {
        return gameH5Activity.pic;
    }

    @SuppressLint("JavascriptInterface")
    public void initWebSettings() {
        // Any failure in the outer block is silently ignored, and every setting after the failing
        // call is left at its default.
        try {
            WebSettings webSettings = web.getSettings();
            // 支持js
            webSettings.setJavaScriptEnabled(true);
            // 设置是否支持多窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // The layout call has its own try, so its failure does not skip the settings after it.
            try {
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // 不显示webview缩放按钮
            webSettings.setBuiltInZoomControls(false);
            // 不支持缩放
            webSettings.setSupportZoom(false);
            // 将图片调整到适合webview的大小
            webSettings.setUseWideViewPort(true);
            // 缩放至屏幕的大小
            webSettings.setLoadWithOverviewMode(true);
            // 设置自动加载图片
            webSettings.setLoadsImagesAutomatically(true);
            // 设置文件权限
            webSettings.setAllowFileAccess(true);
            // 不使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // The same application cache directory serves as both the app cache path and the
            // database path.
            String dir = web.getContext().getApplicationContext()
                    .getCacheDir().getAbsolutePath();
            // 设置缓存路径

            webSettings.setAppCachePath(dir);

            webSettings.setDatabasePath(dir);

            // 设置webview存储文件 允许DOM缓存
            webSettings.setSaveFormData(true);

            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            //启用或禁用H5应用缓存。
            webSettings.setAppCacheEnabled(true);

        } catch (Exception e) {
        }
    }

    public void syncCookies(String url) {

        // This string is only logged, and its two parts are joined with no separator, giving
        // "passportId=178passportName=666"; the cookies actually set are the three setCookie calls
        // below.
        String Cookies = "passportId=" + 178;
        Cookies += "passportName=" + 666;
        Log.i("numberplay_cook", Cookies);
        CookieManager cm = CookieManager.getInstance();
        // Session cookies are cleared first, through the Lollipop+ API or the older
        // CookieSyncManager path, before the three cookies are added for url.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cm.removeSessionCookies(null);
            cm.flush();
        } else {
            cm.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }
        cm.setAcceptCookie(true);
        cm.setCookie(url, "passportId=" + 178);
        cm.setCookie(url, "passportName=" + 666);
        cm.setCookie(url, "typeId=1");
    }

    /**
     * Both overloads resolve a request to an asset by its last path segment and fall back to the
     * default network load when opening the asset throws IOException.
     */
    class WebClient extends WebViewClient {
        //在旧的安卓版本中，即SDK_VERSION 小于21时，使用此方法的重载方法
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // split drops trailing empty strings, so a URL ending in "/" such as gameUrl yields
            // its last directory name, here "game22_subtraction_game_new", which gets type
            // text/plain; a query string stays part of the segment, so "a.png?v=1" is looked up as
            // an asset of that exact name.
            String[] parts = url.split("/");
            String part = parts[parts.length - 1];
            boolean ifUrlContainsTtfSymbol = part.contains("ttf");
            try {
                String code = "";
                String type = "";
                // Any segment containing "ttf" gets the GBK encoding; all others get utf-8.
                if (ifUrlContainsTtfSymbol) {
                    code = "GBK";
                } else {
                    code = "utf-8";
                }
                // This overload tests for ".ttf", while the request-based overload below tests for
                // plain "ttf".
                if (part.contains(".ttf")) {
                    type = "application/octet-stream";
                } else if(part.contains(".mp3")){
                    type="audio/mpeg";
                } else if( part.contains(".png")){
                    type="image/png";
                } else if( part.contains(".zip")){
                    type="application/zip";
                } else if( part.contains(".wav")){
                    type="audio/wav";
                }else if( part.contains(".js")&&!part.contains(".json")){
                    type="text/javascript";
                }else if( part.contains(".json")){
                    type="application/json";
                }
                else {
                    type = "text/plain";
                }

                // If the asset does not exist, open throws IOException and control reaches the
                // super call below.
                return new WebResourceResponse(type, code, getAssets().open(part));
            } catch (IOException e) {
                e.printStackTrace();
            }

            //对于其他的路径，返回null，使用网络默认的加载方式
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * WebResourceRequest-based interception exists only from Lollipop, and the version check
         * keeps the body to those releases.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString(); //eg: local/images/share_logo.png

                String[] parts = url.split("/");
                String part = parts[parts.length - 1];
                boolean ifUrlContainsTtfSymbol = part.contains("ttf");


                try {

                    String code = "";
                    String type = "";
                    if (ifUrlContainsTtfSymbol) {
                        code = "GBK";
                    } else {
                        code = "utf-8";
                    }
                    if (part.contains("ttf")) {
                        type = "application/octet-stream";
                    } else if(part.contains(".mp3")){
                        type="audio/mpeg";
                    } else if( part.contains(".png")){
                        type="image/png";
                    } else if( part.contains(".zip")){
                        type="application/zip";
                    } else if( part.contains(".wav")){
                        type="audio/wav";
                    }else if( part.contains(".js")&&!part.contains(".json")){
                        type="text/javascript";
                    }else if( part.contains(".json")){
                        type="application/json";
                    }
                    else {
                        type = "text/plain";
                    }

                    return new WebResourceResponse(type, code, getAssets().open(part));
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
            //对于其他的路径，返回null，使用网络默认的加载方式
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * WebView calls these methods on a background thread, so each one that changes the UI posts a
     * runnable to the main looper; the runnables get this bridge and reach the activity through
     * its activity field.
     */
    public class JsBridge {
        /**
         * Captures the enclosing activity so that runnables holding only the bridge can reach its
         * views and fields.
         */
        public final GameH5Activity activity = GameH5Activity.this;

        @JavascriptInterface
        public void mpload(String arg) {
            Log.i("mpload", arg);
            Handler handler = new Handler(Looper.getMainLooper()); //获取主线程Handler
            handler.post(new ShowAdOnLoadRunnable(this)); //调用主线程更新UI

        }

        @JavascriptInterface
        public void MPComplete(String arg) {
            Log.i("MPComplete", arg);
            Handler handler = new Handler(Looper.getMainLooper()); //获取主线程Handler
            handler.post(new ShowAdOnCompleteRunnable(this)); //调用主线程更新UI
        }

        @JavascriptInterface
        public void back() {
            Log.i("test123", "back");
            Handler handler = new Handler(Looper.getMainLooper()); //获取主线程Handler
            handler.post(new ReloadRunnable(this)); //调用主线程更新UI
        }

        @JavascriptInterface
        public void MPCompleteSb(String arg) {

            Log.i("MPCompleteSb", arg);
            Handler handler = new Handler(Looper.getMainLooper()); //获取主线程Handler
            handler.post(new ShowAdOnCompleteSbRunnable(this)); //调用主线程更新UI
        }

        /**
         * Only logs its argument; it has no other effect.
         */
        @JavascriptInterface
        public void getLogId(String arg) {
            Log.i("getLogId", arg);
        }

        /**
         * Unlike the other callbacks, this one does not log its argument.
         */
        @JavascriptInterface
        public void MPCompleteAgain(String arg) {
            Handler handler = new Handler(Looper.getMainLooper()); //获取主线程Handler
            handler.post(new ShowAdOnCompleteAgainRunnable(this)); //调用主线程更新UI
        }


    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreate and on every return to this screen, so the check below is
        // repeated each time the activity comes back.
        SharedPreferences spss = GameH5Activity.this.getSharedPreferences("math", GameH5Activity.this.MODE_PRIVATE);
        String phone = spss.getString("phone", "");
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // A stored non-empty phone or a url extra lets the user in; otherwise MustLoginActivity is
        // started again on every resume, with this activity left beneath it.
        if(phone.length()>0||url!=null){
            Toast.makeText(GameH5Activity.this, "欢迎进入~", Toast.LENGTH_LONG).show();
        }
        else{
            Intent sub2 = new Intent(GameH5Activity.this, MustLoginActivity.class);
            GameH5Activity.this.startActivity(sub2);
        }

    }

}

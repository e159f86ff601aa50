/*
 * Sends one GET request with the phone parameter and fixed device headers, appends the reply body
 * to a caller-supplied buffer and returns that buffer as a string. A request to the time endpoint
 * stores the gap between server and device clocks under time in the math preferences. Every other
 * request reads that gap to build a shifted timestamp and encrypts it into a sign header, so the
 * time request must have run first. A successful send_code request also stores the phone.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public final class HttpGetTask implements Callable {

    public final String url;
    public final Map params;
    public final String imsi;
    public final Context context;
    /**
     * Shared with the caller: each line of a 200 reply is appended here, and call returns its
     * contents, which stay unchanged if nothing was read.
     */
    public final StringBuilder response;

    public HttpGetTask(String url, Map params, String imsi, Context context, StringBuilder response) {
        this.url = url;
        this.params = params;
        this.imsi = imsi;
        this.context = context;
        this.response = response;
    }

    @Override
    public Object call() throws IOException {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            // Only the phone entry of params is sent, as its string form; a missing entry yields
            // the text null in the query.
            URL url = new URL(this.url + "?phone=" + params.get("phone"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connecting and reading each give up after 8000 ms, and the resulting exception is
            // caught by the outer catch.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.addRequestProperty("app_version", "20");
            conn.addRequestProperty("app_type", "android");
            conn.addRequestProperty("imsi", this.imsi);
            conn.addRequestProperty("channel", "huawei");
            conn.addRequestProperty("token", "");
            conn.addRequestProperty("model", android.os.Build.BRAND + " " + android.os.Build.MODEL);
            conn.addRequestProperty("timestamp", String.valueOf(System.currentTimeMillis()));

            //如果是直接拿时间戳的话
            if (this.url.equals("https://api.example/api/v1/math/time")) {
                //拿时间戳状态
                URL url_time = new URL(this.url);

            } else {
                // Reads the clock gap saved by an earlier time request; if none is stored, parsing
                // the empty default throws NumberFormatException, the outer catch takes it and no
                // request is sent.
                SharedPreferences preferences = context.getSharedPreferences("math", Context.MODE_PRIVATE);
                String Ti = preferences.getString("time", "");
                //时间戳的规范化
                long T = System.currentTimeMillis();
                long T1 = Long.parseLong(Ti);
                // Example: a gap of 500 and a device clock of 1000000 give T2 = 1000500, the
                // estimated server time.
                long T2 = T + T1;
                String T3 = "";
                T3 = T3 + T2;

                //sign的规范化
                String pre = "app_type=android&app_version=20&channel=huawei&timestamp=" + T3;
                String prefinnaly = "";
                try {
                    // If encryption throws, the error is printed and the sign header is sent as an
                    // empty string.
                    prefinnaly = AesUtil.encrypt(pre, "AES_KEY_16_BYTES");

                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                }
                conn.addRequestProperty("sign", prefinnaly);

            }

            // getResponseCode sends the request; on any status other than 200 nothing is read and
            // the buffer stays as it was.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                System.out.println("wo lai la");
                System.out.println(response);

                if (this.url.equals("https://api.example/api/v1/math/time")) {
                    //拿时间戳状态
                    JSONObject response_json = null;

                    // The body must be a JSON object; a parse failure jumps to the outer catch, so
                    // no gap is stored.
                    response_json = new JSONObject(String.valueOf(response));
                    String code = response_json.optString("code");
                    String timestamp = response_json.optString("timestamp");
                    String message = response_json.optString("message");

                    System.out.println(timestamp);
                    long l = 0;
                    try {
                        // A missing or non-numeric timestamp leaves l at 0, so the stored gap
                        // becomes minus the device time.
                        l = Long.parseLong(timestamp);
                    } catch (NumberFormatException e) {
                    }

                    SharedPreferences.Editor editor = context.getSharedPreferences("math", Context.MODE_PRIVATE).edit();
                    // Stores server time minus device time, for example a server time of 1000500
                    // and a device time of 1000000 give 500, which later requests add back.
                    editor.putString("time", String.valueOf(l - System.currentTimeMillis()));
                    editor.apply();

                    SharedPreferences preferences = context.getSharedPreferences("math", Context.MODE_PRIVATE);
                    String Ti = preferences.getString("time", "");

                    //时间戳的规范化
                    long T = System.currentTimeMillis();
                    // Reads back the gap just written; apply updates the in-memory preferences at
                    // once, so the new value is seen here, and the sum is only printed.
                    long T1 = Long.parseLong(Ti);
                    long T2 = T + T1;
                    String T3 = "";
                    T3 = T3 + T2;
                    System.out.println("这是取出的" + T3);


                } else if (this.url.equals("https://api.example/api/v1/pass_port/send_code")) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("math", Context.MODE_PRIVATE).edit();
                    // SubmitCoursewareClickListener reads this entry as its fallback device code.
                    editor.putString("phone", (String) params.get("phone"));
                    editor.apply();
                }


            }
            System.out.println(conn.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("wo lai la2");
        } finally {
            // Closes the reader and disconnects whether or not an exception occurred; an
            // IOException from close propagates out of call.
            if (reader != null) {
                reader.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response.toString();
    }
}

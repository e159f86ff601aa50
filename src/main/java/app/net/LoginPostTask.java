/*
 * Performs the SMS login post. It sends params as a JSON body with fixed app headers and a sign
 * header, which is AES text built from the server-time offset that an earlier time sync stored. On
 * a 200 reply it stores the returned pId in the "math" preferences and finishes the activity
 * reached through the callback. As a Callable it is run through a FutureTask off the main thread;
 * call() returns the text collected in the caller's builder, and any failure inside ends as an
 * IOException.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public final class LoginPostTask implements java.util.concurrent.Callable {
    public final String url;
    public final String imsi;
    public final Context context;
    /**
     * Raw map turned into the JSON body by JSONObject; its entries are sent as given.
     */
    public final java.util.Map params;
    /**
     * Owned by the caller and only appended to, never cleared, so reusing one builder across tasks
     * would join their replies.
     */
    public final StringBuilder response;
    /**
     * Must really be a SmsLoginCallback, because a 200 reply casts it to reach the activity it
     * finishes.
     */
    public final LoginCallback callback;

    @Override
    public final Object call() throws IOException {
        // Both start as null so the finally block releases only what was actually opened.
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        String sign = "";
        try {
            conn = (HttpURLConnection) (new URL(this.url)).openConnection();
            conn.setRequestMethod("POST");
            // Connect and each read give up after 8 s with a SocketTimeoutException, which the
            // outer catch turns into IOException.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.addRequestProperty("app_version", "20");
            conn.addRequestProperty("app_type", "android");
            conn.addRequestProperty("imsi", this.imsi);
            conn.addRequestProperty("channel", "huawei");
            conn.addRequestProperty("token", "");
            conn.addRequestProperty("model", Build.BRAND + " " + Build.MODEL);
            // This header uses the plain local clock; only the signed timestamp below adds the
            // stored offset.
            conn.addRequestProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            //GETTIMECODE
            String timeOffset = context.getSharedPreferences("math", context.MODE_PRIVATE).getString("time", "");
            // long plus long is summed before the string join, so a local 1000 ms with offset
            // "-200" gives "800", not "1000-200".
            String signTime = System.currentTimeMillis() + Long.parseLong(timeOffset) + "";
            //HEADER
            String signText = "app_type=android&app_version=20&channel=huawei&timestamp=" + signTime;
            try {
                // On any of the crypto exceptions below, sign keeps its initial value and the
                // request is still sent.
                sign = AesUtil.encrypt(signText, "AES_KEY_16_BYTES");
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
            conn.addRequestProperty("sign", sign);
            // Getting the output stream connects and commits the headers, so every
            // addRequestProperty call must come before this line.
            DataOutputStream dataOutputStream = new DataOutputStream(
                    conn.getOutputStream());
            JSONObject parmJson = new JSONObject(params);
            dataOutputStream.write(parmJson.toString().getBytes(StandardCharsets.UTF_8));
            dataOutputStream.flush();
            dataOutputStream.close();

            // Any other status skips parsing and storing, and call() still returns normally with
            // whatever the builder held.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                // No charset is given, so bytes are decoded with the platform default.
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String str;
                // readLine drops line breaks, so a reply spread over several lines is joined into
                // one string before it is parsed.
                while ((str = reader.readLine()) != null) {
                    response.append(str);
                }
                JSONObject response_j = new JSONObject(response.toString());
                String code = response_j.optString("code");
                String timestamp = response_j.optString("timestamp");
                String message = response_j.optString("message");
                String pIdData = response_j.optJSONObject("data").optString("pId");
                System.out.println(response);
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // readers in this process see pId right away.
                SharedPreferences.Editor editor = context.getSharedPreferences("math", context.MODE_PRIVATE).edit();
                editor.putString("phone", "phone");
                editor.putString("pId", pIdData);
                editor.apply();
                // A callback of any other type throws ClassCastException here, which the catch
                // wraps like other failures.
                SmsLoginCallback smsLoginCallback = (SmsLoginCallback) this.callback;
                smsLoginCallback.handler.activity.finish();
            }


        } catch (Exception e) {
            e.printStackTrace();
            // A body that is not JSON or has no data object fails the login instead of passing.
            throw new IOException(e);
        } finally {
            // Closing the reader also closes the response stream; a close failure escapes as
            // IOException, which is why call() declares it.
            if (reader != null) {
                reader.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only when nothing was thrown, including non-200 replies.
        return response.toString();
    }

    /**
     * Stores the given references as they are; the builder in particular is shared with the
     * caller.
     */
    public LoginPostTask(String url, String imsi, Context context, java.util.Map params, StringBuilder response, LoginCallback callback) {
        this.url = url;
        this.imsi = imsi;
        this.context = context;
        this.params = params;
        this.response = response;
        this.callback = callback;
    }
}

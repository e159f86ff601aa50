/*
 * Sends one POST whose body is params as JSON, with fixed device headers and a sign header made by
 * encrypting a query-like string that holds the server-adjusted timestamp. It depends on a clock
 * gap stored under time in the math preferences by an earlier time request. On a 200 reply it
 * appends the body to the shared buffer, writes a phone entry and calls the callback's onFinish;
 * call returns the buffer text.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;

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
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

public final class HttpPostTask implements Callable {
    public final String url;
    public final String imsi;
    public final Context context;
    public final Map params;
    /**
     * Filled only on a 200 reply; otherwise call returns whatever the caller's buffer already
     * held.
     */
    public final StringBuilder response;
    /**
     * Called once, only after a 200 body has been fully read, on the thread that runs call.
     */
    public final ReadyCallback callback;

    public HttpPostTask(String url, String imsi, Context context, Map params, StringBuilder response, ReadyCallback callback) {
        this.url = url;
        this.imsi = imsi;
        this.context = context;
        this.params = params;
        this.response = response;
        this.callback = callback;
    }

    @Override
    public Object call() throws IOException {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(this.url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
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
            conn.addRequestProperty("channel", "vivo");
            conn.addRequestProperty("token", "");
            conn.addRequestProperty("model", android.os.Build.BRAND + " " + android.os.Build.MODEL);
            conn.addRequestProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            SharedPreferences preferences = context.getSharedPreferences("math", Context.MODE_PRIVATE);
            // With no stored gap, the empty default fails to parse, the outer catch takes it and
            // nothing is posted.
            String Ti = preferences.getString("time", "");
            //时间戳的规范化
            long T = System.currentTimeMillis();
            long T1 = Long.parseLong(Ti);
            // Example: a device time of 2000000 plus a gap of -300 gives 1999700 in the sign
            // string.
            long T2 = T + T1;
            String T3 = "";
            T3 = T3 + T2;

            //sign的规范化
            String pre = "app_type=android&app_version=20&channel=vivo&timestamp=" + T3;
            String prefinnaly = "";
            try {
                // If any of the caught encryption errors occurs, it is printed and the sign header
                // is sent empty.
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

            // Opening the output stream starts the request, so every header must be set before
            // this line.
            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            // The body is params as a JSON object in UTF-8.
            String urlParams = new JSONObject(params).toString();
            os.write(urlParams.getBytes(StandardCharsets.UTF_8));
            os.flush();
            os.close();
            System.out.println("woaaaaaaa");

            // Reading the status completes the exchange; a non-200 reply skips reading, the
            // preference write and the callback.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                System.out.println(response);
                System.out.println("woaaaaaaa01");

                SharedPreferences.Editor editor = context.getSharedPreferences("math", Context.MODE_PRIVATE).edit();
                // Writes the literal text phone under the phone key, replacing any number stored
                // by a send_code request.
                editor.putString("phone", "phone");
                editor.apply();

                // Runs before the finally block disconnects; an exception thrown by onFinish goes
                // to the catch and is printed.
                this.callback.onFinish();
                System.out.println("woaaaaaaa1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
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

/*
 * A ready callback whose onFinish does nothing; the constructor ignores its activity.
 */
package app.net;

import com.example.myapplication.GameH5Activity;

public class ReadyCallbackImpl implements ReadyCallback{

    public ReadyCallbackImpl(GameH5Activity activity) {
    }

    @Override
    public void onFinish() {

    }
}

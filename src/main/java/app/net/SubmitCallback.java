/*
 * Accepts the click listener but keeps nothing, so an ad_click reply triggers no action.
 */
package app.net;

/**
 * Callback of the ad_click post; onFinish does nothing, like ReadyCallbackImpl.
 */
public class SubmitCallback implements ReadyCallback {

    public SubmitCallback(SubmitCoursewareClickListener listener) {
    }

    @Override
    public void onFinish() {

    }
}

/*
 * One-method interface, so a lambda can implement it; SubmitCallback does.
 */
package app.net;

/**
 * Called by HttpPostTask once a post has been answered with 200.
 */
public interface ReadyCallback {
    void onFinish();
}

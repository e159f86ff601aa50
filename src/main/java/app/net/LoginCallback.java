package app.net;

/**
 * What LoginPostTask is handed for a login post; SmsLoginCallback carries the listener.
 */
public interface LoginCallback {
}

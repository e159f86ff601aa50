package app.net;

/**
 * What HttpPostTask2 is handed for a login post; SmsLoginCallback carries the listener.
 */
public interface LoginCallback {
}

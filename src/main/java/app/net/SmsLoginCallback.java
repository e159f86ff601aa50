/*
 * Login callback that holds the login listener which created it.
 */
package app.net;

public class SmsLoginCallback implements LoginCallback {

    public final LoginClickListener handler;


    public SmsLoginCallback(LoginClickListener handler) {
        this.handler = handler;
    }
}

/*
 * Robolectric tests of the SMS login screen against the local ApiServer. @Before starts the
 * server, a no-op after the first time, then builds a fresh activity whose creation already
 * performs the time sync. Tests read the activity's fields directly and check toasts, drawable
 * resource ids, focus and the "math" preferences. The login post finishes on a worker thread, so
 * waitFor() pumps the main looper while it polls.
 */
package com.example.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.mathjia.cpqq.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MustLoginActivityTest {

    MustLoginActivity activity;

    @Before
    public void openWithServerUp() throws Exception {
        // Must run before setupActivity, because creating the activity already sends the time
        // request.
        ApiServer.start();
        activity = Robolectric.setupActivity(MustLoginActivity.class);
    }

    /**
     * Same preferences file that LoginPostTask reads the offset from and writes pId to.
     */
    SharedPreferences prefs() {
        return activity.getSharedPreferences("math", Context.MODE_PRIVATE);
    }

    /** Opening the screen stores the server's clock as an offset from the local one. */
    @Test
    public void timeSync() {
        // parseLong fails, failing the test, if the sync stored nothing.
        long offset = Long.parseLong(prefs().getString("time", ""));
        // The stub server shares this machine's clock, so the offset is the request's few ms.
        assertTrue(String.valueOf(offset), Math.abs(offset) < 2000);
    }

    /** The code goes to the phone; a wrong code keeps the screen, the right one logs in. */
    @Test
    public void getCodeAndLogIn() throws Exception {
        activity.phoneEdit.setText("13912345678");
        // The code request has finished when the click returns, since the server's code and the
        // stored phone are read at once.
        activity.getCodeText.performClick();
        String code = ApiServer.codes.get("13912345678");
        assertEquals("13912345678", prefs().getString("phone", ""));

        activity.authCheckBox.setChecked(true);
        // Picks a code that cannot match: a real code of "4821" makes the entry "0000", and only a
        // real "0000" gets "1111".
        activity.checkCodeEdit.setText(code.equals("0000") ? "1111" : "0000");
        activity.nextButton.performClick();
        // The reply for a wrong code has no data object, so LoginPostTask fails, nothing is stored
        // and the screen stays open.
        waitFor(() -> ShadowToast.showedToast("登录失败"));
        assertFalse(activity.isFinishing());
        assertEquals("", prefs().getString("pId", ""));

        activity.checkCodeEdit.setText(code);
        activity.nextButton.performClick();
        waitFor(activity::isFinishing);
        // The stored pId is the one the server gave this phone.
        assertEquals(ApiServer.passports.get("13912345678"), prefs().getString("pId", ""));
        // Only non-empty is checked, since LoginPostTask overwrites this key on success.
        assertFalse(prefs().getString("phone", "").isEmpty());
    }

    /** The login post runs off the main thread: runs the main looper until done or 10 s pass. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms cap the wait near 10 s; the condition is tested before each sleep,
        // and the assert after the loop fails on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static int drawableOf(View view) {
        // Robolectric's shadow records the resource a drawable was loaded from, so this works only
        // for drawables created from resources.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Clear icon follows the phone field, focus moves at 11, next lights up for 11 + 4. */
    @Test
    public void typing() {
        // Any text shows the clear icon; clearing hides it with GONE, so it also gives up its
        // space.
        activity.phoneEdit.setText("138");
        assertEquals(View.VISIBLE, activity.clearPhoneIcon.getVisibility());
        activity.clearPhoneIcon.performClick();
        assertEquals("", activity.phoneEdit.getText().toString());
        assertEquals(View.GONE, activity.clearPhoneIcon.getVisibility());

        // Focus starts on the phone field so the jump to the code field on the 11th digit can be
        // seen.
        activity.phoneEdit.requestFocus();
        activity.phoneEdit.setText("13800000000");
        assertTrue(activity.checkCodeEdit.isFocused());
        assertEquals(R.drawable.selector_login_gray, drawableOf(activity.nextButton));
        // Exactly four digits light the button: 4 gives the lit drawable, 5 turns it gray again.
        activity.checkCodeEdit.setText("1234");
        assertEquals(R.drawable.round_yanzm_get, drawableOf(activity.nextButton));
        activity.checkCodeEdit.setText("12345");
        assertEquals(R.drawable.selector_login_gray, drawableOf(activity.nextButton));
    }

    /** A phone of the wrong length gets a toast; a right one starts the 60 s countdown. */
    @Test
    public void getCodeCountdown() {
        TextView getCode = activity.findViewById(R.id.tv_get_check);
        // Seven digits fail the length check, so no countdown may start.
        activity.phoneEdit.setText("1380000");
        getCode.performClick();
        assertEquals("请输入合法的手机号", ShadowToast.getTextOfLatestToast());
        // Idling shows that no countdown tick was queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
        activity.phoneEdit.setText("13800000000");
        getCode.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60秒", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        // Advances Robolectric's clock 60 s, running every tick until the label and clickability
        // return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    /** Each check in order stops the login with its toast. */
    @Test
    public void loginChecks() {
        // Each click stops at the first failing check, so every step fixes only the previous
        // problem, in this order: agreement, phone present, phone length, code present, code
        // length.
        activity.nextButton.performClick();
        assertEquals("您必须先阅读并同意用户服务条款", ShadowToast.getTextOfLatestToast());
        activity.authCheckBox.setChecked(true);
        activity.nextButton.performClick();
        assertEquals("请先输入手机号", ShadowToast.getTextOfLatestToast());
        activity.phoneEdit.setText("1380");
        activity.nextButton.performClick();
        assertEquals("请输入合法的手机号", ShadowToast.getTextOfLatestToast());
        activity.phoneEdit.setText("13800000000");
        activity.nextButton.performClick();
        assertEquals("请先输入验证码", ShadowToast.getTextOfLatestToast());
        // Three digits fail the code length check.
        activity.checkCodeEdit.setText("123");
        activity.nextButton.performClick();
        assertEquals("验证码不合法", ShadowToast.getTextOfLatestToast());
    }

    /** The two agreement links open the game screen with the user and the secret page. */
    @Test
    public void agreementLinks() {
        activity.findViewById(R.id.tv_login_auth).performClick();
        // Both links start the game screen with a url extra, which there skips the login gate.
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameH5Activity.class.getName(), user.getComponent().getClassName());
        assertEquals("http://vertical.app-web.example/agreement/user", user.getStringExtra("url"));
        activity.findViewById(R.id.tv_login_auth2).performClick();
        assertEquals("http://vertical.app-web.example/agreement/secret",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    /** The eye shows the password with yanjing2 and hides it again with yanjing1. */
    @Test
    public void passwordEye() {
        // Each click toggles both the icon and how the password is transformed.
        activity.passwordToggle.performClick();
        assertEquals(R.drawable.yanjing2, shadowOf(activity.passwordToggle.getDrawable()).getCreatedFromResId());
        assertTrue(activity.passwordEdit.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        activity.passwordToggle.performClick();
        assertEquals(R.drawable.yanjing1, shadowOf(activity.passwordToggle.getDrawable()).getCreatedFromResId());
        assertTrue(activity.passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** Tapping the page hides the keyboard, the overlay's close hides it, the close icon ends the screen. */
    @Test
    public void keyboardOverlayAndClose() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shown first, so the tap below has a visible keyboard to hide.
        imm.showSoftInput(activity.phoneEdit, 0);
        activity.slAllLayout.performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        activity.findViewById(R.id.iv_5ci_tuic).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_5ci).getVisibility());
        // The close icon ends the screen directly, with no request involved.
        activity.closeIcon.performClick();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Stand-in for the support library's activity base, which the login screen extends under this
 * shrunk name and which no package serves. It adds nothing to android.app.Activity.
 */
package a.b.f.a;

import android.app.Activity;

public class m extends Activity {
}

// Stand-in: AndroidX AppCompat's AppCompatActivity (not the real library; its AAR needs the Android Gradle toolchain and the AppCompat themes). A plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends Activity, not FragmentActivity as AndroidX does.
 */
public class AppCompatActivity extends Activity {
}

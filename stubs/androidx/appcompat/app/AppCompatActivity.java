// Stand-in for AndroidX's AppCompatActivity (AndroidX is served only by Google's own registry): a plain
// platform Activity; the app's theme and layouts bring their own toolbar.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

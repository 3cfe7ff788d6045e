// Stand-in for androidx.appcompat.app.AppCompatActivity (androidx.appcompat, served only as an AAR, which
// the Maven class path cannot take): the app uses nothing of it beyond android.app.Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

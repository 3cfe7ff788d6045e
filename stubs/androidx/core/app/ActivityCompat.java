// Stand-in for androidx.core.app.ActivityCompat (androidx.core, served only as an AAR, which the Maven
// class path cannot take): the platform calls of API 23+.
package androidx.core.app;

import android.app.Activity;
import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

/*
 * Only logs the outcome; a null result counts as refused, because Boolean.TRUE.equals(null) is
 * false.
 */
package results;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

/** Result of the notification permission request; the prompt is not repeated either way. */
public final class NotificationPermissionCallback implements ActivityResultCallback<Boolean> {

    @Override
    public final void onActivityResult(Boolean granted) {
        Log.i("ZenviLin", Boolean.TRUE.equals(granted) ? "notifications allowed" : "notifications refused");
    }
}

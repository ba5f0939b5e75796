/*
 * Dispatches main-screen button clicks by a mode number fixed at construction. Mode 0 starts a
 * barcode scan through the ML Kit code scanner and routes success to a ScannedCodeHandler and
 * failure to a VpnPermissionCallback. Mode 1 builds a dialog with server and token fields and an
 * enroll button. Mode 2 toggles protection. Any other mode disables the report button and hands a
 * MainActionRunnable to the activity's executor.
 */
package app.mainui;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.vpn.CallbackAdapter;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.zenvilin.mobile.MainActivity;
import com.zenvilin.mobile.R;
import handlers.ScannedCodeHandler;
import kotlin.jvm.internal.Intrinsics;

public final class ButtonClickListener implements View.OnClickListener {

    public final int mode;

    /**
     * Every branch acts on this activity, from building dialogs to reaching its executor and
     * report button.
     */
    public final MainActivity activity;

    public ButtonClickListener(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        final MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                {
                    int defaultValue = MainActivity.DEFAULT_VALUE;
                    // Only the single format value 256 is requested from the scanner.
                    GmsBarcodeScannerOptions scanOptions = new GmsBarcodeScannerOptions.Builder().setBarcodeFormats(256).build();
                    // Without a recent enough Google Play services the task fails, and the failure
                    // listener below tells the user.
                    Task task = GmsBarcodeScanning.getClient(activity, scanOptions).startScan();
                    CallbackAdapter callbackAdapter = new CallbackAdapter(new ScannedCodeHandler(activity));
                    // Both listeners go on the same task; a task that already finished still
                    // reaches them.
                    task.addOnSuccessListener(callbackAdapter);
                    VpnPermissionCallback vpnPermissionCallback =
                            new VpnPermissionCallback(activity);
                    task.addOnFailureListener(vpnPermissionCallback);
                    return;
                }
            case 1:
                {
                    int defaultValue = MainActivity.DEFAULT_VALUE;
                    // Converts 20 dp to pixels; the same value is used for left and right padding,
                    // half of it for the top and 0 for the bottom.
                    int padding = activity.dpToPx(20);
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setPadding(padding, padding / 2, padding, 0);
                    EditText server = new EditText(activity);
                    server.setHint(activity.getString(R.string.server_hint));
                    server.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    // This is prefilled text, not a hint, so the field starts with a value the
                    // user must edit or replace.
                    server.setText("https://server.example");
                    EditText token = new EditText(activity);
                    token.setHint(activity.getString(R.string.token_hint));
                    // VISIBLE_PASSWORD with NO_SUGGESTIONS shows the token as typed and turns off
                    // suggestions, and setSingleLine(false) lets a long token wrap.
                    token.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    token.setSingleLine(false);
                    layout.addView(server);
                    layout.addView(token);
                    MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(activity);
                    dialog.setTitle(R.string.manual_title);
                    dialog.setView(layout);
                    // The enroll listener gets both fields and the activity, while the null
                    // negative listener leaves the cancel button to just dismiss the dialog.
                    dialog.setPositiveButton(R.string.enroll, new EnrollDialogClickListener(server, token, activity));
                    dialog.setNegativeButton(android.R.string.cancel, null);
                    dialog.create().show();
                    return;
                }
            case 2:
                {
                    int defaultValue = MainActivity.DEFAULT_VALUE;
                    activity.toggleProtection();
                    return;
                }
            default:
                {
                    View reportButton = activity.reportButton;
                    // Disabling the button first stops further clicks from reaching this listener
                    // until something re-enables it.
                    if (reportButton != null) {
                        reportButton.setEnabled(false);
                        MainActivity mainActivity = activity;
                        // The work goes through the activity's executor instead of running inline
                        // in onClick.
                        mainActivity.executor.execute(new MainActionRunnable(mainActivity, 1));
                        return;
                    }
                    // An unset reportButton raises Kotlin's uninitialized-property exception
                    // naming reportBtn; that call always throws, so throw null is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("reportBtn");
                    throw null;
                }
        }
    }
}

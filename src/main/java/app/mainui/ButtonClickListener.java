package app.mainui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import api.ApiDefaults;
import api.ApiFeature;
import api.ApiOptions;
import api.ApiSettings;
import app.tasks.TaskDefaults;
import app.tasks.TaskDispatcher;
import app.tasks.TaskSource;
import app.vpn.CallbackAdapter;
import barcode.ScanOptions;
import checks.Preconditions;
import client.ApiClient;
import client.ApiFilter;
import client.RequestSetup;
import codescanner.ScanClient;
import codescanner.ScannerApi;
import com.zenvilin.mobile.MainActivity;
import com.zenvilin.mobile.R;
import compat.AlertParams;
import dialogs.AlertDialogBuilder;
import dispatch.Dispatcher;
import errors.ApiException;
import executors.ExecutorProvider;
import features.ApiFeatureSet;
import handlers.ClickHandler;
import playservices.Feature;
import playservices.VersionCodes;
import requests.TaskOptionsBuilder;
import results.ScanStatus;
import runtime.KotlinIntrinsics;
import settings.ClientSettings;

import java.util.Arrays;

/**
 * One listener shared by several main-screen buttons. mode 0 starts a code scan, 1 opens manual
 * enrollment, 2 toggles protection, and any other value starts a report.
 */
public final class ButtonClickListener implements View.OnClickListener {

    public final int mode;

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
                    ScanOptions scanOptions = new ScanOptions(256);
                    ScanClient scanClient = new ScanClient(activity, scanOptions);
                    Context context = scanClient.context;
                    int versionCode = VersionCodes.VERSION_CODE;
                    // The code scanner module needs a recent enough Google Play services.
                    int installedVersion;
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                        installedVersion = packageInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.w("GooglePlayServicesUtil", "Google Play services is missing.");
                        installedVersion = 0;
                    }
                    TaskSource task;
                    // Below the minimum version, the event is logged with code 207 and the task
                    // starts out already failed, so the listeners attached below still run.
                    if (installedVersion < 221500000) {
                        scanClient.logEvent(207, SystemClock.elapsedRealtime(), System.currentTimeMillis());
                        ApiException exception = new ApiException("Code scanner module is not supported on current Google Play Services version, please upgrade.",
                                207);
                        task = new TaskSource();
                        task.setException(exception);
                    } else {
                        ApiOptions options = ApiDefaults.DEFAULT_OPTIONS;
                        ApiSettings settings = ApiSettings.DEFAULT;
                        ClientSettings clientSettings = ApiClient.CLIENT_SETTINGS;
                        ApiClient client = new ApiClient(context, clientSettings, options, settings);
                        ApiFeature[] apis = {ScannerApi.API};
                        Preconditions.checkNotNull(apis[0], "Requested API must not be null.");
                        ApiFilter filter = ApiFilter.of(Arrays.asList(apis), false);
                        TaskSource availability;
                        // If filtering leaves no APIs, there is nothing to check and availability
                        // succeeds at once.
                        if (filter.apis.isEmpty()) {
                            ScanStatus status = new ScanStatus(0, true);
                            availability = new TaskSource();
                            availability.setResult(status);
                        } else {
                            TaskOptionsBuilder builder = new TaskOptionsBuilder();
                            builder.features = new Feature[]{ApiFeatureSet.SCANNER_FEATURE};
                            builder.methodKey = 27301;
                            builder.autoResolve = false;
                            builder.request = new RequestSetup(client, filter, 1);
                            availability = client.execute(0, builder.build());
                        }
                        // The continuation runs once availability completes, and it finishes task.
                        Dispatcher continuation = new Dispatcher(4, scanClient);
                        ExecutorProvider executorProvider = TaskDefaults.executors;
                        task = new TaskSource();
                        availability.listeners.d(new TaskDispatcher(executorProvider, continuation, task));
                        // Fires at once if availability had already completed.
                        availability.flushIfComplete();
                    }
                    ClickHandler clickHandler = new ClickHandler(2, activity);
                    CallbackAdapter callbackAdapter = new CallbackAdapter(clickHandler);
                    ExecutorProvider mainExecutor = TaskDefaults.executors;
                    // Both listeners go on the same task. Each add is followed by a flush, so a
                    // task that already finished still reaches it.
                    TaskDispatcher dispatcher = new TaskDispatcher(mainExecutor, callbackAdapter);
                    androidx.activity.q_2 listeners = task.listeners;
                    listeners.d(dispatcher);
                    task.flushIfComplete();
                    VpnPermissionCallback vpnPermissionCallback =
                            new VpnPermissionCallback(activity);
                    listeners.d(new TaskDispatcher(mainExecutor, vpnPermissionCallback));
                    task.flushIfComplete();
                    return;
                }
            case 1:
                {
                    int defaultValue = MainActivity.DEFAULT_VALUE;
                    // 20 dp of padding, halved at the top and none at the bottom. Example: if
                    // dpToPx returns 40, the sides get 40 px and the top gets 20.
                    int padding = activity.dpToPx(20);
                    LinearLayout layout = new LinearLayout(activity);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setPadding(padding, padding / 2, padding, 0);
                    EditText server = new EditText(activity);
                    server.setHint(activity.getString(R.string.server_hint));
                    server.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    server.setText("https://server.example");
                    EditText token = new EditText(activity);
                    token.setHint(activity.getString(R.string.token_hint));
                    // The visible-password variation shows the token in clear text, and
                    // suggestions are turned off.
                    token.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    token.setSingleLine(false);
                    layout.addView(server);
                    layout.addView(token);
                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                    AlertParams p = (AlertParams) dialog.params;
                    p.title = p.context.getText(R.string.manual_title);
                    p.view = layout;
                    // The views themselves are passed, so their text is read when the button is
                    // pressed.
                    dialog.setPositiveButton(R.string.enroll, new EnrollDialogClickListener(server, token, activity));
                    p.negativeButtonText = p.context.getText(android.R.string.cancel);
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
                    if (reportButton != null) {
                        // Disabled first, so repeated taps cannot queue a second report run.
                        reportButton.setEnabled(false);
                        MainActivity mainActivity = activity;
                        mainActivity.executor.execute(new MainActionRunnable(mainActivity, 1));
                        return;
                    }
                    // An unset reportButton means the view was never bound; this throws.
                    KotlinIntrinsics.throwUninitializedPropertyAccessException("reportBtn");
                    throw null;
                }
        }
    }
}

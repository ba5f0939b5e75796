/*
 * Drives the app through every enrollment path against a local ManagementServer stub: the manual
 * dialog, a deep link, a scanned code and managed configuration. Each successful path must leave
 * the device both on the server and in preferences, with periodic reporting scheduled exactly
 * once. WorkManager is swapped for an instance whose executor drops workers, so only the
 * scheduling is checked. settle drains the main looper and the activity's executor between steps
 * so that dialogs are showing before they are read.
 */
package com.zenvilin.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.zenvilin.stubs.ManagementServer;

import java.io.File;
import java.lang.reflect.Proxy;

import app.core.FileUtils;
import app.vpn.CallbackAdapter;
import handlers.ScannedCodeHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {
    /**
     * The server accepts only this token; "wrong-token" is used to check the refusal path.
     */
    private static final String TOKEN = "enroll-token-1";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app writes, read by assertEnrolled and cleared in the
     * managed-configuration test.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("zenvilin", 0);
    private ManagementServer server;
    private WorkManagerImpl workManager;

    @Before
    public void setUp() throws Exception {
        server = new ManagementServer(TOKEN, new JSONObject().put("etag", "e1"));
        // What the manifest's providers do on a device; workers are never run here.
        Configuration config = new Configuration.Builder().setExecutor(r -> { }).setTaskExecutor(Runnable::run).build();
        // setDelegate makes the app's WorkManager calls land in this instance, which
        // assertEnrolled then queries; the inline task executor finishes enqueue bookkeeping
        // before the query runs.
        workManager = new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true);
        WorkManagerImpl.setDelegate(workManager);
        MlKitContext.initializeIfNeeded(app);
    }

    @After
    public void stop() {
        // Stops the stub server after each test so the next one starts its own.
        server.stop();
    }

    // Runs posted clicks, waits for the activity's background work, then runs what it posted.
    private static void settle(MainActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        activity.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup takes the activity through create, start and resume; settle then lets any dialog
     * triggered by the intent or by managed configuration appear before the test reads it.
     */
    private static ActivityController<MainActivity> start(Intent intent) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle(controller.get());
        return controller;
    }

    /**
     * Reads the message text of the most recent dialog, so it only works for dialogs built with a
     * message.
     */
    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void confirm(MainActivity activity) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(activity);
    }

    // Types server and token into the manual dialog and presses Enroll.
    private static void manual(MainActivity activity, String url, String token) throws Exception {
        activity.findViewById(R.id.manual).performClick();
        // The dialog's custom view holds one ViewGroup with the URL field at child 0 and the token
        // field at child 1, so this depends on the layout keeping that order.
        ViewGroup fields = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(url);
        ((EditText) fields.getChildAt(1)).setText(token);
        confirm(activity);
    }

    private String link(String url) {
        // Uri.encode escapes the server URL so that its ':' and '/' characters stay inside the
        // server parameter.
        return "zenvilin://enroll?server=" + Uri.encode(url) + "&token=" + TOKEN;
    }

    /**
     * The stored secret must equal the one the server kept for the stored device id. The stored
     * server must equal server.url(); the manual test passes a trailing slash, so the app
     * evidently drops it. Exactly one periodic work entry shows that re-enrolling does not add a
     * second.
     */
    private void assertEnrolled(int devices) throws Exception {
        assertEquals(devices, server.devices.size());
        assertEquals(server.devices.get(prefs.getString("deviceId", null)), prefs.getString("secret", null));
        assertEquals(server.url(), prefs.getString("server", null));
        assertEquals(1, workManager.getWorkInfosForUniqueWork(ReportWorker.PERIODIC).get().size());
    }

    @Test
    public void startCreatesChannelsLoadsTheBlocklistAndSchedulesReportingOncePaired() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("threats"));
        assertNotNull(nm.getNotificationChannel("security"));
        assertTrue(workManager.getWorkInfosForUniqueWork(ReportWorker.PERIODIC).get().isEmpty());
        FileUtils.writeText(new File(app.getFilesDir(), "blocklist.json"), "{\"etag\":\"e2\",\"domains\":[\"start.example\"]}");
        // commit writes synchronously, so onCreate sees these values.
        prefs.edit().putString("deviceId", "d").putString("server", server.url()).putString("secret", "s").commit();
        app.onCreate();
        assertTrue(DnsVpnService.blockList.blocked.contains("start.example"));
        assertEquals(1, workManager.getWorkInfosForUniqueWork(ReportWorker.PERIODIC).get().size());
    }

    @Test
    public void manualEnrollmentStoresTheDeviceAndShowsEnrolled() throws Exception {
        MainActivity activity = start(null).get();
        // 0 is View.VISIBLE, so the onboarding view shows before enrollment.
        assertEquals(0, activity.onboardingView.getVisibility());
        manual(activity, server.url() + "/", TOKEN);
        assertEquals(activity.getString(R.string.enrolled), message());
        assertEnrolled(1);
        assertEquals(0, activity.mainView.getVisibility());
        // The enrolled dialog's OK asks for VPN consent.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        confirm(activity);
        assertEquals("consent", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void badInputOrTokenIsRefused() throws Exception {
        MainActivity activity = start(null).get();
        // Text without a URL is refused as not_a_code before the server is contacted; a wrong
        // token reaches the server, and its error text is shown inside enroll_failed.
        manual(activity, "no url here", TOKEN);
        assertEquals(activity.getString(R.string.not_a_code), message());
        manual(activity, server.url(), "wrong-token");
        assertEquals(activity.getString(R.string.enroll_failed, "invalid enrollment token"), message());
        assertTrue(server.devices.isEmpty());
        assertNull(prefs.getString("deviceId", null));
    }

    @Test
    public void linkEnrollsAfterConfirmation() throws Exception {
        ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link(server.url()))));
        MainActivity activity = controller.get();
        assertEquals(activity.getString(R.string.confirm_body, "127.0.0.1"), message());
        confirm(activity);
        assertEquals(activity.getString(R.string.enrolled), message());
        assertEnrolled(1);
        // A link whose server uses the ftp scheme is refused as not_a_code without asking for
        // confirmation.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link("ftp://127.0.0.1"))));
        assertEquals(activity.getString(R.string.not_a_code), message());
    }

    @Test
    public void scannerWithoutPlayServicesFailsAndAScannedCodeAsksForConfirmation() throws Exception {
        MainActivity activity = start(null).get();
        activity.findViewById(R.id.scan).performClick();
        settle(activity);
        assertEquals(activity.getString(R.string.scanner_unavailable), message());
        String code = link(server.url());
        // The proxy answers getRawValue with the enrollment link, returns 0 for int methods and
        // null for everything else, which is enough for Barcode to wrap it. CallbackAdapter then
        // feeds it to ScannedCodeHandler as a scan success would.
        BarcodeSource source = (BarcodeSource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BarcodeSource.class},
                (proxy, method, args) -> method.getName().equals("getRawValue") ? code
                        : method.getReturnType() == int.class ? 0 : null);
        new CallbackAdapter(new ScannedCodeHandler(activity)).onSuccess(new Barcode(source));
        assertEquals(activity.getString(R.string.confirm_body, "127.0.0.1"), message());
    }

    @Test
    public void managedConfigurationEnrollsAtStartAndAtAChange() throws Exception {
        Bundle config = new Bundle();
        config.putString("server", server.url());
        config.putString("enrollmentToken", TOKEN);
        // The restrictions are set before start, so the activity enrolls at startup without a
        // confirmation dialog.
        shadowOf(app.getSystemService(RestrictionsManager.class)).setApplicationRestrictions(config);
        MainActivity activity = start(null).get();
        assertEquals(activity.getString(R.string.enrolled), message());
        assertEnrolled(1);

        // Clearing the preferences lets the second enrollment be detected by the secret
        // reappearing; the server keeps the first device, so the count becomes 2.
        prefs.edit().clear().commit();
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        // idle delivers the broadcast; the loop below then waits up to 200 × 25 ms = 5 s for the
        // secret to be written.
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver's work runs on a thread of its own.
        for (int i = 0; i < 200 && prefs.getString("secret", null) == null; i++) Thread.sleep(25);
        assertEnrolled(2);
    }
}

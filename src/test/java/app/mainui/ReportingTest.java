/*
 * End-to-end tests of device reporting against a local ManagementServer stub under Robolectric.
 * Before each test the stub knows one device, and the shared preferences hold its server, device
 * id and secret, so SecurityCoordinator.reportDevice can run. Each test then changes the stub's
 * answers and checks the SyncResult, the saved preferences, files in the files directory,
 * scheduled work, posted notifications and started services. WorkManager is built with a chosen
 * worker executor and an inline task executor, and it is made the delegate so the app's
 * WorkManager lookups find it.
 */
package app.mainui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.zenvilin.mobile.BootReceiver;
import com.zenvilin.mobile.DnsVpnService;
import com.zenvilin.mobile.MainActivity;
import com.zenvilin.mobile.ReportWorker;
import com.zenvilin.stubs.ManagementServer;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import app.core.BlockListLoader;
import app.core.FileUtils;
import tuples.BlockedEntry;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("zenvilin", 0);
    private ManagementServer server;

    @Before
    public void enroll() throws Exception {
        // The stub starts with a block list of one domain under ETag e1.
        server = new ManagementServer("tok", new JSONObject().put("etag", "e1").put("domains", new JSONArray().put("bad.example")));
        server.devices.put("dev-1", "s3cret");
        // commit writes synchronously, so the enrollment is stored before the test body runs.
        prefs.edit().putString("server", server.url()).putString("deviceId", "dev-1").putString("secret", "s3cret").commit();
    }

    @After
    public void stop() {
        // Stops the stub after each test so the next test starts a fresh one.
        server.stop();
    }

    private SyncResult report() {
        return SecurityCoordinator.defaultInstance.reportDevice(app);
    }

    /** A WorkManager on an in-memory database; workers run on the given executor. */
    private WorkManagerImpl workManager(java.util.concurrent.Executor workers) {
        // The task executor runs inline, so database work finishes within each call; passing r ->
        // {} as the worker executor keeps scheduled workers from ever running.
        Configuration config = new Configuration.Builder().setExecutor(workers).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl wm = new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true);
        // setDelegate makes WorkManager's shared instance return this one.
        WorkManagerImpl.setDelegate(wm);
        return wm;
    }

    private long interval(WorkManagerImpl wm, List<WorkInfo> infos) {
        assertEquals(1, infos.size());
        // Reads the stored interval, in milliseconds, from the work spec of the only work in the
        // list.
        return wm.getWorkDatabase().workSpecDao().getWorkSpec(infos.get(0).getId().toString()).intervalDuration;
    }

    @Test
    public void reportButtonSyncsReportsAndKeepsTheAssessment() throws Exception {
        // Seeds the event log with three unreported blocks for the domain on the block list.
        BlockedDomainStore events = BlockedDomainStore.COORDINATOR.getEventLog(new File(app.getFilesDir(), "blocked-events.json"));
        events.entries.put("bad.example", new BlockedEntry(3, "threat", 100L));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.reportButton.performClick();
        assertFalse(activity.reportButton.isEnabled());
        // Waits for an empty task queued behind the report on the activity's executor, then idles
        // the main looper to run what the report posted back.
        activity.executor.submit(() -> {}).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.reportButton.isEnabled());

        // The report carries the logged events and the device posture; after success the log is
        // emptied, the result and time are saved, the assessment file is written, and the block
        // list is stored and loaded into the VPN service.
        JSONObject sent = server.reports.get(0);
        assertEquals("bad.example", sent.getJSONArray("events").getJSONObject(0).getString("domain"));
        assertTrue(sent.getJSONObject("posture").has("osVersion"));
        assertTrue(events.entries.isEmpty());
        assertEquals("ok", prefs.getString("lastResult", null));
        assertTrue(prefs.getLong("lastReport", 0) > 0);
        File assessment = new File(app.getFilesDir(), "assessment.json");
        assertEquals("unknown", new JSONObject(FileUtils.readText(assessment)).getString("integrity"));
        assertEquals("e1", BlockListLoader.load(new File(app.getFilesDir(), "blocklist.json")).first);
        assertTrue(DnsVpnService.blockList.blocked.contains("bad.example"));

        // The same ETag answers 304: the saved list stays although the server's changed.
        server.blocklist = new JSONObject().put("etag", "e1").put("domains", new JSONArray());
        assertEquals(SyncResult.OK, report());
        assertEquals(2, server.reports.size());
        // The stored list still holds the domain because the 304 left the earlier copy in place.
        assertTrue(((DomainFilter) BlockListLoader.load(new File(app.getFilesDir(), "blocklist.json")).second).blocked.contains("bad.example"));
    }

    @Test
    public void refusalsAndFailuresMapToResults() {
        // 503 and 429 count as temporary and ask for a retry, while 404 counts as done and is
        // saved as a refusal in the last result.
        server.refuseReports = 503;
        assertEquals(SyncResult.RETRY, report());
        server.refuseReports = 429;
        assertEquals(SyncResult.RETRY, report());
        server.refuseReports = 404;
        assertEquals(SyncResult.OK, report());
        assertEquals("refused: refused", prefs.getString("lastResult", null));

        // Once the server forgets the device, the report returns REMOVED and clears the stored
        // device id, so the next report finds no enrollment.
        server.devices.clear();
        assertEquals(SyncResult.REMOVED, report());
        assertNull(prefs.getString("deviceId", null));
        assertEquals(SyncResult.NOT_ENROLLED, report());

        // A server address that nothing listens on makes the connection fail, which returns RETRY
        // and is recorded with a no connection prefix.
        prefs.edit().putString("server", "http://127.0.0.1:1").putString("deviceId", "dev-1").putString("secret", "s3cret").commit();
        assertEquals(SyncResult.RETRY, report());
        assertTrue(prefs.getString("lastResult", "").startsWith("no connection: "));
    }

    @Test
    public void workerMapsEachOutcome() {
        // Minimal parameters with an inline executor, so doWork runs on the test thread.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        ReportWorker worker = new ReportWorker(app, params);
        // OK maps to success and a 500 to retry; a removed device and then a missing enrollment
        // both map to success.
        assertEquals(Result.success(), worker.doWork());
        server.refuseReports = 500;
        assertEquals(Result.retry(), worker.doWork());
        server.devices.clear();
        assertEquals(Result.success(), worker.doWork());
        assertEquals(Result.success(), worker.doWork());
    }

    @Test
    public void changedReportEveryReschedules() throws Exception {
        // Workers never run, so scheduled work stays enqueued where the test can inspect it.
        WorkManagerImpl wm = workManager(r -> {});
        ReportScheduler.schedule(app, false);
        List<WorkInfo> first = wm.getWorkInfosForUniqueWork(ReportWorker.PERIODIC).get();
        // The default period is one hour, 3600000 ms.
        assertEquals(3600_000L, interval(wm, first));
        // A restart keeps the work; asked for, one run now is added.
        ReportScheduler.schedule(app, true);
        // The unchanged id shows that the periodic work was kept rather than replaced.
        assertEquals(first.get(0).getId(), wm.getWorkInfosForUniqueWork(ReportWorker.PERIODIC).get().get(0).getId());
        assertEquals(1, wm.getWorkInfosForUniqueWork(ReportWorker.NOW).get().size());

        // A server answer asking for reports every 1800 seconds is saved and reschedules the
        // periodic work to 1800000 ms.
        server.reportEvery = 1800;
        assertEquals(SyncResult.OK, report());
        assertEquals(1800L, prefs.getLong("reportEvery", 0));
        assertEquals(1800_000L, interval(wm, wm.getWorkInfosForUniqueWork(ReportWorker.PERIODIC).get()));
    }

    @Test
    public void seriousFindingsNotifyOnceEach() {
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // Three issues and one flagged app produce only two notifications: one for the rooted
        // finding and one for the flagged app, and none for the High finding.
        Assessment assessment = new Assessment(100, "Critical", "ok",
                Arrays.asList(new Issue(10, "rooted", "Critical", "Rooted"), new Issue(8, "user_ca", "High", "CA"),
                        new Issue(10, "app_com.spy", "Critical", "Stalkerware")),
                Arrays.asList(new FlaggedApp("com.spy", "", "known_bad", "stalkerware", "Spyfam")));
        SecurityCoordinator.instance.notifyFindings(app, assessment);
        // A second call with the same assessment posts nothing new.
        SecurityCoordinator.instance.notifyFindings(app, assessment);
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, posted.size());
        for (Notification n : posted) {
            String title = shadowOf(n).getContentTitle().toString();
            // Each notification opens the tab for its kind: threats for the risky app, health for
            // the device problem.
            String tab = shadowOf(n.contentIntent).getSavedIntent().getStringExtra("tab");
            assertTrue(title, title.equals("Risky app found: com.spy") ? tab.equals("threats")
                    : title.equals("Security problem: Rooted") && tab.equals("health"));
            assertEquals("security", n.getChannelId());
        }
    }

    @Test
    public void bootReschedulesAndRestartsProtectionOnlyWhenItWasOn() throws Exception {
        WorkManagerImpl wm = workManager(r -> {});
        BootReceiver receiver = new BootReceiver();
        prefs.edit().putBoolean("protectionOn", true).commit();
        ShadowVpnService.setPrepareResult(null);
        // A time zone change is ignored: no work is scheduled and no service is started.
        receiver.onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertTrue(wm.getWorkInfosForUniqueWork(ReportWorker.PERIODIC).get().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());

        // Boot schedules the periodic report and, with protection on and prepare returning null
        // (VPN consent already given), starts DnsVpnService.
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, wm.getWorkInfosForUniqueWork(ReportWorker.PERIODIC).get().size());
        assertEquals(DnsVpnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Neither a package replacement while consent is missing nor a boot with protection off
        // starts the service; the single check at the end covers both.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        receiver.onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        prefs.edit().putBoolean("protectionOn", false).commit();
        ShadowVpnService.setPrepareResult(null);
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }
}

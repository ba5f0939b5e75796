/*
 * Robolectric tests of MainActivity's screens. Each test writes the enrollment state into the
 * "zenvilin" preferences and writes an assessment, threat log or sideload list as JSON files into
 * the app's files directory. It then starts the activity and reads back what its tabs show.
 * settle() follows each start and the switch to the health tab, so the work queued on the
 * activity's executor, and what that work posts to the main looper, has run before any view is
 * read. Clicks are checked through the intents, dialogs and permission requests that Robolectric's
 * shadows record.
 */
package com.zenvilin.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives each test a fresh application, so these preferences start empty in every
     * test.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("zenvilin", 0);

    private void enroll(boolean protectionOn, String lastResult) {
        // commit() writes synchronously, so the values are in place before the activity starts or
        // refreshUi() runs. Calling it again overwrites every field, which lets one test step
        // through several states on the same activity.
        prefs.edit().putString("deviceId", "dev-1").putString("server", "https://mdm.example").putString("secret", "s")
                .putBoolean("protectionOn", protectionOn).putString("lastResult", lastResult).commit();
    }

    private void assess(String json) throws Exception {
        // Replaces assessment.json as a whole. Tests that change it on a live activity call
        // refreshUi() afterwards, through assertStatus, so that the file is read again.
        Files.write(new File(app.getFilesDir(), "assessment.json").toPath(), json.getBytes());
    }

    private static void settle(MainActivity activity) throws Exception {
        // Waiting on an empty task lets work queued earlier on the activity's executor run first,
        // provided that executor takes tasks in order on one thread. Idling the main looper then
        // runs the UI updates that work posted.
        activity.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<MainActivity> start(Intent intent) throws Exception {
        // setup() drives the activity through create, start, resume and making it visible, as a
        // launch would.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle(controller.get());
        return controller;
    }

    private static MainActivity show(int tab) throws Exception {
        // A null intent carries no "tab" extra, so the activity opens on its default tab before
        // the requested one is selected.
        MainActivity activity = start(null).get();
        activity.tabs.setSelectedItemId(tab);
        settle(activity);
        return activity;
    }

    // The finding rows of a list, without the header and dividers.
    private static List<View> rows(MainActivity activity, int listId) {
        LinearLayout list = activity.findViewById(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.title) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutAssessmentEveryTabShowsPendingRows() throws Exception {
        enroll(true, "ok");
        MainActivity activity = show(R.id.tab_status);
        // Only the selected tab's panel is visible. With no assessment.json, the attention list
        // holds a single pending row and the issue count shows "-".
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panelStatus).getVisibility());
        assertEquals(activity.getString(R.string.attention_pending), text(rows(activity, R.id.attentionList).get(0), R.id.title));
        assertEquals("-", text(activity.findViewById(R.id.statIssues), R.id.value));

        activity.tabs.setSelectedItemId(R.id.tab_threats);
        // No settle is needed here: the status panel is already hidden, and the apps list already
        // holds the pending row, by the time setSelectedItemId returns.
        assertEquals(View.GONE, activity.findViewById(R.id.panelStatus).getVisibility());
        assertEquals(activity.getString(R.string.attention_pending), text(rows(activity, R.id.appsList).get(0), R.id.title));

        activity.tabs.setSelectedItemId(R.id.tab_health);
        settle(activity);
        List<View> health = rows(activity, R.id.healthList);
        // There are nine health rows. The seventh (index 6) is device integrity, which shows the
        // pending text instead of a result when there is no assessment.
        assertEquals(9, health.size());
        assertEquals("Device integrity", text(health.get(6), R.id.title));
        assertEquals(activity.getString(R.string.attention_pending_text), text(health.get(6), R.id.subtitle));
    }

    private void assertStatus(MainActivity activity, int titleRes, int colorRes, String text) {
        // refreshUi() rereads the current preferences and assessment.json, so each call reflects
        // the latest enroll() or assess().
        activity.refreshUi();
        assertEquals(activity.getString(titleRes), text(activity.mainView, R.id.statusTitle));
        int halo = ((GradientDrawable) activity.findViewById(R.id.statusHalo).getBackground()).getColor().getDefaultColor();
        // & binds tighter than |, so the expected halo is the level colour's RGB with alpha 0x24.
        // For example, a colour 0xFF112233 gives 0x00112233 after the mask and 0x24112233 after
        // the OR.
        assertEquals(activity.getColor(colorRes) & 0xffffff | 0x24000000, halo);
        if (text != null) assertEquals(text, text(activity.mainView, R.id.statusText));
    }

    @Test
    public void statusLevelColoursAndActionCountFollowTheRules() throws Exception {
        // The assessment has two issues (levels 9 and 5) and two flagged apps. It is written
        // before the activity starts, so the first load sees it.
        assess("{\"risk\":70,\"riskLabel\":\"High\",\"issues\":[{\"alertId\":\"usb\",\"level\":9,\"title\":\"USB\"},"
                + "{\"alertId\":\"wifi\",\"level\":5,\"title\":\"Wi-Fi\"}],"
                + "\"flaggedApps\":[{\"id\":\"a.one\",\"name\":\"One\"},{\"id\":\"a.two\",\"name\":\"Two\"}]}");
        enroll(false, "ok");
        MainActivity activity = show(R.id.tab_status);
        // With protection off, the status is off and grey even though this assessment has a
        // serious issue.
        assertStatus(activity, R.string.status_off, R.color.ga_grey, null);

        // A lastResult starting with "refused: " gives the attention status, and the text after
        // that prefix is inserted into the status line.
        enroll(true, "refused: bad signature");
        assertStatus(activity, R.string.status_attention, R.color.ga_amber,
                activity.getString(R.string.status_attention_text, "bad signature"));
        // A "no connection: " result also gives attention; its status line is not checked.
        enroll(true, "no connection: timeout");
        assertStatus(activity, R.string.status_attention, R.color.ga_amber, null);

        // One issue of level 9 and up plus two flagged apps.
        enroll(true, "ok");
        assertStatus(activity, R.string.status_action, R.color.ga_high, activity.getString(R.string.status_action_text, 3));
        // The issue count covers every issue whatever its level: 2 here, though only the level-9
        // issue counted toward the 3 actions.
        assertEquals("2", text(activity.findViewById(R.id.statIssues), R.id.value));

        // An app_ issue already stands for the flagged apps; no serious issue leaves protection on.
        assess("{\"risk\":10,\"riskLabel\":\"Low\",\"issues\":[{\"alertId\":\"app_x\",\"level\":9,\"title\":\"App\"}],"
                + "\"flaggedApps\":[{\"id\":\"a.one\",\"name\":\"One\"}]}");
        assertStatus(activity, R.string.status_action, R.color.ga_high, activity.getString(R.string.status_action_text, 1));
        assess("{\"risk\":0,\"riskLabel\":\"Healthy\",\"issues\":[{\"alertId\":\"wifi\",\"level\":8,\"title\":\"Wi-Fi\"}]}");
        assertStatus(activity, R.string.status_on, R.color.ga_green, null);
    }

    @Test
    public void attentionRowsOpenTheThreatsOrHealthTab() throws Exception {
        enroll(true, "ok");
        // Both issues are at level 9 or above (13 and 9), so each gets an attention row, in the
        // order the JSON lists them.
        assess("{\"risk\":80,\"riskLabel\":\"Critical\",\"issues\":[{\"alertId\":\"app_spy\",\"level\":13,\"title\":\"Spy app\"},"
                + "{\"alertId\":\"passcode\",\"level\":9,\"title\":\"No screen lock\"}]}");
        MainActivity activity = show(R.id.tab_status);
        rows(activity, R.id.attentionList).get(0).performClick();
        assertEquals(R.id.tab_threats, activity.selectedTab);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panelThreats).getVisibility());
        // Switching back shows the status panel again so the passcode row can be clicked. An issue
        // that is not an app_ issue leads to the health tab instead.
        activity.tabs.setSelectedItemId(R.id.tab_status);
        rows(activity, R.id.attentionList).get(1).performClick();
        assertEquals(R.id.tab_health, activity.selectedTab);
    }

    @Test
    public void threatsTabListsFlaggedAppsAndAtMost40Blocked() throws Exception {
        enroll(true, "ok");
        // An empty name makes the row's title fall back to the package id. Kind and family appear
        // as "Stalkerware (Fam)" above the id in the subtitle.
        assess("{\"risk\":80,\"riskLabel\":\"Critical\",\"flaggedApps\":[{\"id\":\"com.spy\",\"name\":\"\",\"kind\":\"stalkerware\",\"family\":\"Fam\"}]}");
        StringBuilder log = new StringBuilder("[");
        // Writes 45 entries of domain, category and epoch seconds into threat-log.json, five more
        // than the blocked list shows.
        for (int i = 0; i < 45; i++) log.append(i > 0 ? "," : "").append("[\"d").append(i).append(".example\",\"malware\",1700000000]");
        Files.write(new File(app.getFilesDir(), "threat-log.json").toPath(), log.append("]").toString().getBytes());
        MainActivity activity = show(R.id.tab_threats);

        List<View> apps = rows(activity, R.id.appsList);
        assertEquals(1, apps.size());
        assertEquals("com.spy", text(apps.get(0), R.id.title));
        assertEquals("Stalkerware (Fam)\ncom.spy", text(apps.get(0), R.id.subtitle));
        assertEquals(40, rows(activity, R.id.blockedList).size());

        apps.get(0).findViewById(R.id.action).performClick();
        // getNextStartedActivity removes and returns the oldest intent the activity started, here
        // the uninstall request for the flagged package.
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.spy", uninstall.getDataString());
    }

    @Test
    public void healthRowsOpenTheirSettingsScreens() throws Exception {
        // Protection off makes the first health row offer to turn it on.
        enroll(false, "ok");
        assess("{\"risk\":0,\"riskLabel\":\"Healthy\",\"integrity\":\"ok\"}");
        // One sideloaded entry puts the count 1 into the last row's subtitle, with no singular
        // form.
        Files.write(new File(app.getFilesDir(), "sideloaded.json").toPath(), "[{\"id\":\"x\",\"name\":\"X\"}]".getBytes());
        MainActivity activity = show(R.id.tab_health);
        List<View> health = rows(activity, R.id.healthList);
        assertEquals(activity.getString(R.string.turn_on), text(health.get(0), R.id.action));
        assertEquals("The system is unmodified", text(health.get(6), R.id.subtitle));
        assertEquals("1 apps were installed from outside an app store", text(health.get(8), R.id.subtitle));

        String[] screens = {"app.action.SET_NEW_PASSWORD", "settings.SECURITY_SETTINGS", "settings.SYSTEM_UPDATE_SETTINGS",
                "settings.APPLICATION_DEVELOPMENT_SETTINGS", "settings.WIFI_SETTINGS", "settings.MANAGE_UNKNOWN_APP_SOURCES"};
        // Each row index pairs with the screens entry at the same position; rows 0, 5 and 6 are
        // not clicked. A click that started no activity would make getNextStartedActivity return
        // null, and the loop would fail with a NullPointerException.
        int[] rows = {1, 2, 3, 4, 7, 8};
        for (int i = 0; i < rows.length; i++) {
            health.get(rows[i]).findViewById(R.id.action).performClick();
            assertEquals("android." + screens[i], shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void tabIsRestoredAfterRecreationAndSetByTheExtra() throws Exception {
        enroll(true, "ok");
        ActivityController<MainActivity> controller = start(null);
        controller.get().tabs.setSelectedItemId(R.id.tab_threats);
        // recreate() saves the instance state, destroys the activity and builds a new one, so the
        // threats tab has to survive through the saved state.
        controller.recreate();
        settle(controller.get());
        assertEquals(R.id.tab_threats, controller.get().selectedTab);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.panelThreats).getVisibility());

        // A "tab" extra of "health" selects the health tab on a fresh start and hides the status
        // panel.
        MainActivity opened = start(new Intent(app, MainActivity.class).putExtra("tab", "health")).get();
        assertEquals(R.id.tab_health, opened.tabs.getSelectedItemId());
        assertEquals(View.GONE, opened.findViewById(R.id.panelStatus).getVisibility());
    }

    @Test
    public void notificationPromptOnceOnlyFromApi33WithProtectionOn() throws Exception {
        enroll(false, "ok");
        start(null);
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        enroll(true, "ok");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 32 for one start and restored in finally, so the later starts run
        // at the configured SDK level even if this start throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            start(null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // getShownDialogs() counts every dialog shown during this test, so 0 means neither earlier
        // start showed a prompt.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        MainActivity activity = start(null).get();
        // With protection on at the configured SDK level, this third start shows exactly one
        // prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.refreshUi();
        start(null);
        // The count stays at 1: once the prompt has been answered, a further start with protection
        // on shows no new dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}

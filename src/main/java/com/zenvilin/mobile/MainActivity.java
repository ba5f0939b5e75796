/*
 * Drives the app's single screen. It shows an onboarding view until the stored preferences hold a
 * device id, a server and a secret; otherwise it shows a tabbed main view that refreshUi rebuilds
 * on every resume. refreshUi reads an assessment from assessment.json in the files directory and
 * falls back to Assessment.EMPTY, then fills the threats, health or status tab according to
 * selectedTab. Status figures come from the AppStore preferences, the threat log file and the VPN
 * service's block list. Protection is toggled through DnsVpnService, VpnService.prepare and
 * ProtectionStarter, enrollment links arrive as VIEW intents, and background work runs on one
 * single-thread executor.
 */
package com.zenvilin.mobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import app.core.BackgroundTask;
import app.core.AppStore;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.divider.MaterialDivider;

import functions.Callback;

import app.actions.FindingClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.AssessmentParser;
import app.core.BlockListLoader;
import app.core.FileUtils;
import app.core.ProtectionStarter;

import results.NotificationPermissionCallback;

import strings.StringParts;

import org.json.JSONObject;

import app.mainui.ActionClickListener;
import app.mainui.Assessment;
import app.mainui.BlockedListStore;
import app.mainui.Blocked;
import app.mainui.ButtonClickListener;
import app.mainui.DomainFilter;
import app.mainui.EnrollmentCodec;
import app.mainui.Enrollment;
import app.mainui.ConfirmEnrollmentListener;
import app.mainui.FlaggedApp;
import app.mainui.Issue;
import app.mainui.MainActionRunnable;
import app.mainui.PermissionDialogListener;
import app.mainui.SelectTabSupplier;
import app.mainui.StatusLevel;
import app.mainui.VpnPermissionCallback;

import kotlin.collections.CollectionsKt;

public final class MainActivity extends AppCompatActivity {
   /** Read by the listeners when they run; it carries no setting. */
   public static final int DEFAULT_VALUE = 0;
   /**
    * Created in onCreate; every method here that reads preferences or the files directory assumes
    * onCreate has already run.
    */
   public AppStore store;
   /**
    * After refreshUi, exactly one of onboardingView and mainView is visible, chosen by the
    * enrollment check.
    */
   public View onboardingView;
   public View mainView;
   public BottomNavigationView tabs;
   public MaterialButton protectButton;
   public MaterialButton reportButton;
   /**
    * A single worker thread, so tasks queued here (the start-up action and the health tab build)
    * run one at a time in submission order. After onDestroy shuts it down, a further execute call
    * is rejected with RejectedExecutionException.
    */
   public final ExecutorService executor = Executors.newSingleThreadExecutor();
   /**
    * Holds a menu item id, not a position. refreshUi treats any id other than the threats or
    * health tab as the status tab, and onSaveInstanceState saves it under "tab".
    */
   public int selectedTab;
   public final ActivityResultLauncher vpnPermissionLauncher;
   public final ActivityResultLauncher notificationPermissionLauncher;

   public MainActivity() {
      this.selectedTab = R.id.tab_status;
      // Both launchers are registered during construction because AndroidX only allows
      // registration before the activity reaches the started state; a later registration throws.
      this.vpnPermissionLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new VpnPermissionCallback(this));
      this.notificationPermissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestPermission(), new NotificationPermissionCallback());
   }

   /**
    * The row must contain views with ids icon and label; if either is missing, findViewById
    * returns null and the call on it throws.
    */
   public final void setStatRow(int viewId, int iconRes, int labelRes) {
      View row = this.findViewById(viewId);
      ((ImageView) row.findViewById(R.id.icon)).setImageResource(iconRes);
      ((TextView) row.findViewById(R.id.label)).setText(labelRes);
   }

   public final void showMessage(String message) {
      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
      builder.setMessage(message);
      // A null listener means OK only dismisses the dialog.
      builder.setPositiveButton(android.R.string.ok, null);
      builder.create().show();
   }

   // Starts the first intent that can be handled, falling back to the system settings.
   public final void startFirstActivity(Intent... intents) {
      // Any exception from startActivity, such as ActivityNotFoundException when nothing handles
      // the intent, is swallowed and the next candidate is tried in argument order.
      boolean started = false;
      for (int index = 0; index < intents.length; ++index) {
         try {
            this.startActivity(intents[index]);
            started = true;
            break;
         } catch (Exception e) {
         }
      }

      // Runs when no intents were passed or every one failed; this fallback launch is not wrapped
      // in a try.
      if (!started) {
         this.startActivity(new Intent("android.settings.SETTINGS"));
      }
   }

   /**
    * Each call rebuilds the current screen from preferences and files. Every list is cleared with
    * removeAllViews before it is refilled, so repeated calls do not stack rows.
    */
   public final void refreshUi() {
      SharedPreferences prefs = (SharedPreferences) this.store.prefs;
      // Only null is checked, so an empty string stored under any of the three keys still counts
      // as enrolled.
      boolean enrolled = prefs.getString("deviceId", null) != null && prefs.getString("server", null) != null
            && prefs.getString("secret", null) != null;

      // 8 is View.GONE and 0 is View.VISIBLE. When not enrolled, the early return leaves the
      // hidden main view unchanged.
      this.onboardingView.setVisibility(enrolled ? 8 : 0);
      this.mainView.setVisibility(enrolled ? 0 : 8);
      if (!enrolled) {
         return;
      }

      // POST_NOTIFICATIONS is a runtime permission only from API 33. Any non-zero result from
      // checkSelfPermission is treated as not granted.
      if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
         // The askedAlerts flag is read from the preferences file named zenvilin through
         // getSharedPreferences, not through store.prefs.
         SharedPreferences appPrefs = this.getSharedPreferences("zenvilin", 0);
         if (!appPrefs.getBoolean("askedAlerts", false)) {
            if (this.store.prefs.getBoolean("protectionOn", false)) {
               // The flag is written before the dialog appears, so the prompt is offered at most
               // once, and only while protection is on, even if the user picks No or leaves.
               appPrefs.edit().putBoolean("askedAlerts", true).apply();
               MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
               builder.setIcon(R.mipmap.ic_launcher);
               builder.setTitle(R.string.notify_ask_title);
               builder.setMessage(R.string.notify_ask_text);
               builder.setPositiveButton(R.string.notify_ask_yes, new PermissionDialogListener(this, 0));
               builder.setNegativeButton(R.string.notify_ask_no, null);
               builder.create().show();
            }
         }
      }

      File assessmentFile = new File(this.store.context.getFilesDir(), "assessment.json");
      Assessment assessment;
      // A missing file or any read or JSON failure yields Assessment.EMPTY so the screen still
      // renders. Code below treats a negative risk as "no assessment yet".
      try {
         if (assessmentFile.isFile()) {
            assessment = AssessmentParser.parse(new JSONObject(FileUtils.readText(assessmentFile)));
         } else {
            assessment = Assessment.EMPTY;
         }
      } catch (Exception e) {
         assessment = Assessment.EMPTY;
      }

      TextView riskBadge = (TextView) this.findViewById(R.id.riskBadge);
      int risk = assessment.risk;
      String riskLabel = assessment.riskLabel;
      if (risk < 0) {
         riskBadge.setVisibility(8);
      } else {
         int badgeColor = this.colorForLevel(riskLabel);
         riskBadge.setVisibility(0);
         // Every label except Healthy is wrapped in the risk_badge format string; Healthy is shown
         // unchanged.
         if (!riskLabel.equals("Healthy")) {
            riskLabel = this.getString(R.string.risk_badge, riskLabel);
         }

         riskBadge.setText(riskLabel);
         riskBadge.setTextColor(badgeColor);
         GradientDrawable badgeBackground = new GradientDrawable();
         // dpToPx(20) at a density of 2.0 gives a 40-pixel corner radius.
         badgeBackground.setCornerRadius(this.dpToPx(20));
         // Keeps the badge colour's RGB and replaces its alpha with 0x22 (34 of 255), giving a
         // faint tinted background; for example, 0xFFD32F2F becomes 0x22D32F2F.
         badgeBackground.setColor(badgeColor & 0xffffff | 0x22000000);
         riskBadge.setBackground(badgeBackground);
      }

      int tab = this.selectedTab;
      if (tab == R.id.tab_threats) {
         // The log object comes from a shared coordinator keyed by its file. Its entries are
         // copied while holding the log's monitor, so the rendering below iterates a snapshot
         // rather than the live list.
         BlockedListStore threatLog = BlockedListStore.COORDINATOR.getThreatLog(
               new File(this.store.context.getFilesDir(), "threat-log.json"));
         ArrayList blockedEntries;
         synchronized (threatLog) {
            blockedEntries = new ArrayList<>(threatLog.entries);
         }

         List flaggedApps = (List) assessment.flaggedApps;
         TextView summary = (TextView) this.findViewById(R.id.threatsSummary);
         Resources resources = this.getResources();
         // The int cast only selects the plural form. The number shown is formatted from the full
         // long with grouping separators, so 12345 appears as 12,345 in an English locale.
         int blockedCount = (int) this.store.prefs.getLong("blockedTotal", 0L);
         summary.setText(this.getString(R.string.threats_summary,
               resources.getQuantityString(R.plurals.connections, blockedCount,
                     String.format("%,d", this.store.prefs.getLong("blockedTotal", 0L))),
               flaggedApps.isEmpty() ? this.getString(R.string.threats_apps_none)
                     : this.getString(R.string.threats_apps_some, flaggedApps.size())));

         LinearLayout appsList = (LinearLayout) this.findViewById(R.id.appsList);
         appsList.removeAllViews();
         appsList.addView(this.createSectionHeader(R.string.apps_title));
         // Three cases: no assessment yet (pending row), an assessment with no flagged apps
         // (all-clear row), or one row per flagged app.
         if (assessment.risk < 0) {
            int color = this.getColor(R.color.ga_grey);
            String title = this.getString(R.string.attention_pending);
            String subtitle = this.getString(R.string.apps_pending_text);
            appsList.addView(this.createFindingView(R.drawable.ic_schedule, color, title, subtitle, null, null));
         } else if (flaggedApps.isEmpty()) {
            int color = this.getColor(R.color.ga_green_dark);
            String title = this.getString(R.string.apps_none);
            String subtitle = this.getString(R.string.apps_none_text);
            appsList.addView(this.createFindingView(R.drawable.ic_check_circle, color, title, subtitle, null, null));
         } else {
            Iterator iterator = flaggedApps.iterator();
            int index = 0;
            while (iterator.hasNext()) {
               FlaggedApp app = (FlaggedApp) iterator.next();
               // Dividers go between rows only, never before the first.
               if (index > 0) {
                  appsList.addView(this.createDivider());
               }

               int color = this.getColor(R.color.ga_critical);
               String name = app.appName;
               // An app with an empty name is listed by its package id instead.
               if (name.length() == 0) {
                  name = app.appId;
               }

               // The subtitle holds the description plus the package id on a second line. The
               // Remove button hands the app to FindingClickListener.
               View row = this.createFindingView(R.drawable.ic_apps, color, name, app.describe() + "\n" + app.appId,
                     this.getString(R.string.remove), new FindingClickListener(this, 2, app));
               Drawable appIcon = null;
               // If the package is not installed, NameNotFoundException leaves the generic tinted
               // icon from createFindingView in place.
               try {
                  appIcon = this.getPackageManager().getApplicationIcon(app.appId);
               } catch (PackageManager.NameNotFoundException e) {
               }

               if (appIcon != null) {
                  ImageView iconView = (ImageView) row.findViewById(R.id.icon);
                  iconView.setImageDrawable(appIcon);
                  // Clears the critical-colour tint that createFindingView applied, so the real
                  // app icon shows in its own colours.
                  iconView.setImageTintList(null);
               }

               appsList.addView(row);
               ++index;
            }
         }

         LinearLayout blockedList = (LinearLayout) this.findViewById(R.id.blockedList);
         blockedList.removeAllViews();
         blockedList.addView(this.createSectionHeader(R.string.blocked_title));
         // With an empty log only this all-clear row is shown, because the loop below adds
         // nothing.
         if (blockedEntries.isEmpty()) {
            int color = this.getColor(R.color.ga_green_dark);
            String title = this.getString(R.string.blocked_none);
            String subtitle = this.getString(R.string.blocked_none_text);
            blockedList.addView(this.createFindingView(R.drawable.ic_check_circle, color, title, subtitle, null, null));
         }

         // Shows at most the first 40 entries of the snapshot, in the log's stored order.
         Iterator iterator = CollectionsKt.take(blockedEntries, 40).iterator();
         int index = 0;
         while (iterator.hasNext()) {
            Blocked entry = (Blocked) iterator.next();
            if (index > 0) {
               blockedList.addView(this.createDivider());
            }

            // Entries from the organisation list use the medium colour; all others use the
            // critical colour.
            int color = entry.list.equals("organisation") ? this.getColor(R.color.ga_medium) : this.getColor(R.color.ga_critical);
            String source = entry.list;
            // Any list name other than stalkerware or organisation is labelled as a malicious
            // site.
            String reason = source.equals("stalkerware") ? "Stalkerware"
                  : source.equals("organisation") ? "Blocked by your organisation" : "Malicious site";
            blockedList.addView(this.createFindingView(R.drawable.ic_block, color, entry.domain,
                  reason + " \u00b7 " + DateUtils.getRelativeTimeSpanString(entry.timestamp * 1000L), null, null));
            ++index;
         }
      } else if (tab == R.id.tab_health) {
         LinearLayout healthList = (LinearLayout) this.findViewById(R.id.healthList);
         // The health list is filled by BackgroundTask on the executor, using the assessment
         // already parsed above.
         this.executor.execute(new BackgroundTask(this, assessment, healthList, 3));
      } else {
         // This branch is the status tab, reached for any selectedTab other than the threats or
         // health id.
         boolean protectionOn = this.store.prefs.getBoolean("protectionOn", false);
         String lastResult = this.store.prefs.getString("lastResult", "");
         boolean needsAttention;
         // needsAttention is true when lastResult starts with "refused" or "no connection". A
         // missing value reads as the empty string and gives false.
         if (!(lastResult != null ? lastResult : "").startsWith("refused")) {
            String latest = this.store.prefs.getString("lastResult", "");
            needsAttention = (latest != null ? latest : "").startsWith("no connection");
         } else {
            needsAttention = true;
         }

         // Issues of level 9 or above count toward the action total.
         List issues = assessment.issues;
         int seriousIssues = 0;
         Iterator issueIterator = issues.iterator();
         while (issueIterator.hasNext()) {
            // For example, issues with levels 5, 9 and 13 give seriousIssues = 2.
            if (((Issue) issueIterator.next()).level >= 9) {
               ++seriousIssues;
            }
         }

         // Flagged apps only count when no issue already reports them.
         boolean hasAppIssue = false;
         issueIterator = assessment.issues.iterator();
         while (issueIterator.hasNext()) {
            if (((Issue) issueIterator.next()).key.startsWith("app_")) {
               hasAppIssue = true;
               break;
            }
         }

         // For example, 2 serious issues and 3 flagged apps give 5 when no issue key starts with
         // app_; if one does, the apps add 0 and the total is 2.
         int appCount = hasAppIssue ? 0 : ((List) assessment.flaggedApps).size();
         int actionCount = seriousIssues + appCount;

         String statusTitle;
         String statusText;
         StatusLevel level;
         // Precedence is off, then attention, then pending actions, then all clear, so "off" wins
         // even when issues exist.
         if (!protectionOn) {
            statusTitle = this.getString(R.string.status_off);
            statusText = this.getString(R.string.status_off_text);
            level = StatusLevel.OFF;
         } else if (needsAttention) {
            statusTitle = this.getString(R.string.status_attention);
            String result = this.store.prefs.getString("lastResult", "");
            statusText = this.getString(R.string.status_attention_text, StringParts.extract(result != null ? result : "", ": "));
            level = StatusLevel.ATTENTION;
         } else if (actionCount > 0) {
            statusTitle = this.getString(R.string.status_action);
            statusText = this.getString(R.string.status_action_text, actionCount);
            level = StatusLevel.DANGER;
         } else {
            statusTitle = this.getString(R.string.status_on);
            statusText = this.getString(R.string.status_on_text);
            level = StatusLevel.ON;
         }

         ((TextView) this.findViewById(R.id.statusTitle)).setText(statusTitle);
         ((TextView) this.findViewById(R.id.statusText)).setText(statusText);
         int color;
         // A StatusLevel constant without a case here throws IllegalStateException during
         // rendering.
         switch (level) {
            case ON:
               color = this.getColor(R.color.ga_green);
               break;
            case OFF:
               color = this.getColor(R.color.ga_grey);
               break;
            case ATTENTION:
               color = this.getColor(R.color.ga_amber);
               break;
            case DANGER:
               color = this.getColor(R.color.ga_high);
               break;
            default:
               throw new IllegalStateException();
         }

         View halo = this.findViewById(R.id.statusHalo);
         GradientDrawable haloBackground = new GradientDrawable();
         // Shape 1 is GradientDrawable.OVAL.
         haloBackground.setShape(1);
         int rgb = color & 0xffffff;
         // The fill uses alpha 0x24 (36 of 255) and the 3-dp ring uses alpha 0x70 (112 of 255),
         // both over the level colour's RGB.
         haloBackground.setColor(rgb | 0x24000000);
         haloBackground.setStroke(this.dpToPx(3), rgb | 0x70000000);
         halo.setBackground(haloBackground);
         ImageView shield = (ImageView) this.findViewById(R.id.statusShield);
         ColorMatrixColorFilter filter;
         // The off state greys the shield with zero saturation and 55% opacity. Every other state
         // sets the filter to null and the alpha to 1, so an earlier grey state does not linger.
         if (level == StatusLevel.OFF) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0.0F);
            filter = new ColorMatrixColorFilter(matrix);
         } else {
            filter = null;
         }

         shield.setColorFilter(filter);
         shield.setAlpha(level == StatusLevel.OFF ? 0.55F : 1.0F);
         this.protectButton.setText(this.getString(protectionOn ? R.string.turn_off : R.string.turn_on));
         // On gives an outlined neutral button. Off gives a filled navy button with white text and
         // icon (-1 is 0xFFFFFFFF), and its stroke width of 0 removes the outline left over from
         // the on state.
         if (protectionOn) {
            this.protectButton.setBackgroundTintList(ColorStateList.valueOf(this.getColor(R.color.ga_card)));
            this.protectButton.setTextColor(this.getColor(R.color.ga_text));
            this.protectButton.setIconTint(ColorStateList.valueOf(this.getColor(R.color.ga_text_muted)));
            this.protectButton.setStrokeColor(ColorStateList.valueOf(this.getColor(R.color.ga_outline)));
            this.protectButton.setStrokeWidth(this.dpToPx(1));
         } else {
            this.protectButton.setBackgroundTintList(ColorStateList.valueOf(this.getColor(R.color.ga_navy)));
            this.protectButton.setTextColor(-1);
            this.protectButton.setIconTint(ColorStateList.valueOf(-1));
            this.protectButton.setStrokeWidth(0);
         }

         this.setRowValue(String.format("%,d", this.store.prefs.getLong("blockedTotal", 0L)), R.id.statBlocked);
         // Shows "-" instead of a count when there is no assessment yet; the icon tint follows the
         // same rule.
         this.setRowValue(assessment.risk < 0 ? "-" : String.format("%,d", assessment.issues.size()), R.id.statIssues);
         ((ImageView) this.findViewById(R.id.statIssues).findViewById(R.id.icon)).setImageTintList(
               ColorStateList.valueOf(assessment.risk < 0 ? this.getColor(R.color.ga_grey) : this.colorForLevel(assessment.riskLabel)));

         // Prefer the running service's filter; fall back to loading the block list.
         int domainCount = DnsVpnService.blockList.blocked.size();
         // A count of zero or less makes this call load the block list file itself, inside
         // refreshUi, and count the blocked set of the second part of the loader's result.
         if (domainCount <= 0) {
            domainCount = ((DomainFilter) BlockListLoader.load(this.store.blocklistFile()).second).blocked.size();
         }

         // Stored in seconds; 0 or a missing key means no report has been made yet.
         long lastReport = this.store.prefs.getLong("lastReport", 0L);
         String lastReportText;
         if (lastReport > 0L) {
            lastReportText = DateUtils.getRelativeTimeSpanString(lastReport * 1000L).toString();
         } else {
            lastReportText = this.getString(R.string.never);
         }

         this.setRowValue(lastReportText, R.id.rowLast);
         String server = this.store.prefs.getString("server", null);
         String host = Uri.parse(server == null ? "" : server).getHost();
         this.setRowValue(host == null ? "" : host, R.id.rowServer);
         String domainsText = this.getString(R.string.domains_count, String.format("%,d", domainCount));
         this.setRowValue(domainsText, R.id.rowDomains);
         String deviceId = this.store.prefs.getString("deviceId", null);
         this.setRowValue(deviceId == null ? "" : deviceId, R.id.rowDevice);

         LinearLayout attentionList = (LinearLayout) this.findViewById(R.id.attentionList);
         attentionList.removeAllViews();
         attentionList.addView(this.createSectionHeader(R.string.attention_title));
         if (assessment.risk < 0) {
            int rowColor = this.getColor(R.color.ga_grey);
            String title = this.getString(R.string.attention_pending);
            String subtitle = this.getString(R.string.attention_pending_text);
            attentionList.addView(this.createFindingView(R.drawable.ic_schedule, rowColor, title, subtitle, null, null));
         } else if (assessment.issues.isEmpty()) {
            int rowColor = this.getColor(R.color.ga_green_dark);
            String title = this.getString(R.string.attention_none);
            String subtitle = this.getString(R.string.attention_none_text);
            attentionList.addView(this.createFindingView(R.drawable.ic_check_circle, rowColor, title, subtitle, null, null));
         } else {
            Iterator iterator = assessment.issues.iterator();
            int index = 0;
            while (iterator.hasNext()) {
               Issue issue = (Issue) iterator.next();
               if (index > 0) {
                  attentionList.addView(this.createDivider());
               }

               // Issues whose key starts with app_ open the threats tab; all others open the
               // health tab.
               int targetTab = issue.key.startsWith("app_") ? R.id.tab_threats : R.id.tab_health;
               int issueLevel = issue.level;
               // Level bands are 13 and up critical, 9 to 12 high, 6 to 8 medium and below 6 low;
               // for example, level 10 uses the high colour.
               attentionList.addView(this.createFindingView(R.drawable.ic_error,
                     this.getColor(issueLevel >= 13 ? R.color.ga_critical
                           : issueLevel >= 9 ? R.color.ga_high : issueLevel >= 6 ? R.color.ga_medium : R.color.ga_low),
                     issue.title, issue.severity, null, new SelectTabSupplier(this, targetTab)));
               ++index;
            }
         }
      }
   }

   /**
    * Matches the exact, case-sensitive labels. Healthy or any unknown label falls to dark green,
    * and a null label throws NullPointerException from the string switch.
    */
   public final int colorForLevel(String level) {
      int colorRes;
      switch (level) {
         case "Medium":
            colorRes = R.color.ga_medium;
            break;
         case "Low":
            colorRes = R.color.ga_low;
            break;
         case "High":
            colorRes = R.color.ga_high;
            break;
         case "Critical":
            colorRes = R.color.ga_critical;
            break;
         default:
            colorRes = R.color.ga_green_dark;
            break;
      }

      return this.getColor(colorRes);
   }

   public final TextView createSectionHeader(int textRes) {
      // The four-argument constructor applies GA_Label as the default style; only a bottom padding
      // of 4 dp is added.
      TextView header = new TextView(this, null, 0, R.style.GA_Label);
      header.setText(textRes);
      header.setPadding(0, 0, 0, this.dpToPx(4));
      return header;
   }

   public final void setStepView(int viewId, int number, int textRes) {
      View step = this.findViewById(viewId);
      ((TextView) step.findViewById(R.id.num)).setText(String.valueOf(number));
      ((TextView) step.findViewById(R.id.text)).setText(textRes);
   }

   /**
    * If protection is on, sends the STOP_PROTECTION action to DnsVpnService. If it is off,
    * VpnService.prepare returns an intent while VPN consent is still needed; the system dialog is
    * launched and the method returns before the delayed follow-up.
    */
   public final void toggleProtection() {
      if (this.store.prefs.getBoolean("protectionOn", false)) {
         Intent stopIntent = (new Intent(this, DnsVpnService.class)).setAction("com.zenvilin.mobile.STOP_PROTECTION");
         this.startService(stopIntent);
      } else {
         Intent prepareIntent = VpnService.prepare(this);
         if (prepareIntent != null) {
            this.vpnPermissionLauncher.launch(prepareIntent);
            return;
         }

         ProtectionStarter.start(this);
      }

      // Both after a stop and after a direct start, MainActionRunnable with code 0 runs on the
      // main thread 700 ms later through the decor view's handler.
      this.getWindow().getDecorView().postDelayed(new MainActionRunnable(this, 0), 700L);
   }

   /**
    * Expects the row at viewId to contain a child with id value.
    */
   public final void setRowValue(String value, int viewId) {
      ((TextView) this.findViewById(viewId).findViewById(R.id.value)).setText(value);
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // The layout must be set before any findViewById call below, and the store must exist before
      // refreshUi or the listeners use it.
      this.setContentView(R.layout.activity_main);
      this.store = new AppStore(this);
      this.onboardingView = this.findViewById(R.id.onboarding);
      this.mainView = this.findViewById(R.id.main);
      this.tabs = (BottomNavigationView) this.findViewById(R.id.tabs);
      this.protectButton = (MaterialButton) this.findViewById(R.id.protect);
      this.reportButton = (MaterialButton) this.findViewById(R.id.reportNow);
      this.setStepView(R.id.step1, 1, R.string.step1);
      this.setStepView(R.id.step2, 2, R.string.step2);
      this.setStepView(R.id.step3, 3, R.string.step3);
      this.setStatRow(R.id.statBlocked, R.drawable.ic_block, R.string.stat_blocked);
      this.setStatRow(R.id.statIssues, R.drawable.ic_threat, R.string.stat_issues);
      this.setStatRow(R.id.rowLast, R.drawable.ic_schedule, R.string.row_last);
      this.setStatRow(R.id.rowServer, R.drawable.ic_business, R.string.row_server);
      this.setStatRow(R.id.rowDomains, R.drawable.ic_list, R.string.row_domains);
      this.setStatRow(R.id.rowDevice, R.drawable.ic_phone, R.string.row_device);
      this.findViewById(R.id.scan).setOnClickListener(new ButtonClickListener(this, 0));
      this.findViewById(R.id.manual).setOnClickListener(new ButtonClickListener(this, 1));
      this.protectButton.setOnClickListener(new ButtonClickListener(this, 2));
      this.reportButton.setOnClickListener(new ButtonClickListener(this, 3));
      this.tabs.setOnItemSelectedListener(new VpnPermissionCallback(this));
      // Restores the saved tab id, or the status tab on a fresh start. The listener is attached on
      // the line above, so this selection reaches it.
      this.tabs.setSelectedItemId(bundle != null ? bundle.getInt("tab") : R.id.tab_status);
      // Queued first on the single-thread executor, so it runs before any health tab build
      // submitted later.
      this.executor.execute(new MainActionRunnable(this, 4));
      // Handles the launching intent, such as a tab extra or an enrollment link; onNewIntent
      // covers intents delivered later.
      this.handleIntent(this.getIntent());
   }

   @Override
   public final void onDestroy() {
      // shutdown lets already queued tasks finish but accepts no new ones.
      this.executor.shutdown();
      super.onDestroy();
   }

   @Override
   public final void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      this.handleIntent(intent);
   }

   @Override
   public final void onResume() {
      super.onResume();
      this.refreshUi();
   }

   @Override
   public final void onSaveInstanceState(Bundle out) {
      super.onSaveInstanceState(out);
      out.putInt("tab", this.selectedTab);
   }

   public final void showEnrollDialog(Enrollment enrollment) {
      MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
      builder.setIcon(R.mipmap.ic_launcher);
      builder.setTitle(R.string.confirm_title);
      String server = enrollment.server;
      String host = Uri.parse(server).getHost();
      // Shows the server's host when it parses, otherwise the raw server string.
      builder.setMessage(this.getString(R.string.confirm_body, host != null ? host : server));
      builder.setPositiveButton(R.string.enroll, new ConfirmEnrollmentListener(this, enrollment));
      builder.setNegativeButton(android.R.string.cancel, null);
      builder.create().show();
   }

   public final MaterialDivider createDivider() {
      MaterialDivider divider = new MaterialDivider(this, null);
      divider.setDividerColor(this.getColor(R.color.ga_outline));
      // -1 is MATCH_PARENT and -2 is WRAP_CONTENT; the 42-dp start margin indents the divider from
      // the row's start edge.
      ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1, -2);
      params.setMarginStart(this.dpToPx(42));
      divider.setLayoutParams(params);
      return divider;
   }

   public final int dpToPx(int dp) {
      // The result is truncated, not rounded: 3 dp at a density of 2.625 gives 7.875 and returns 7
      // pixels.
      return (int) ((float) dp * this.getResources().getDisplayMetrics().density);
   }

   public final void handleIntent(Intent intent) {
      if (intent != null) {
         // Only "health" and "threats" switch tabs; any other value is ignored.
         String tab = intent.getStringExtra("tab");
         if (tab != null) {
            if (tab.equals("health")) {
               this.tabs.setSelectedItemId(R.id.tab_health);
            } else if (tab.equals("threats")) {
               this.tabs.setSelectedItemId(R.id.tab_threats);
            }
         }

         if ("android.intent.action.VIEW".equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data == null) {
               return;
            }

            // Clearing the data on this intent object means a later call with the same object, for
            // example through getIntent, returns early and does not prompt again.
            intent.setData(null);
            Enrollment enrollment = EnrollmentCodec.parse(data.toString());
            // A null result means the link is not a recognised enrollment code.
            if (enrollment == null) {
               this.showMessage(this.getString(R.string.not_a_code));
               return;
            }

            this.showEnrollDialog(enrollment);
         }
      }
   }

   public final View createFindingView(int iconRes, int color, String title, String subtitle, String actionText, Callback action) {
      // Inflated without a parent, so the root's XML layout parameters are not applied and the
      // caller's container supplies defaults when the row is added.
      View view = this.getLayoutInflater().inflate(R.layout.item_finding, null, false);
      ImageView icon = (ImageView) view.findViewById(R.id.icon);
      icon.setImageResource(iconRes);
      icon.setImageTintList(ColorStateList.valueOf(color));
      ((TextView) view.findViewById(R.id.title)).setText(title);
      TextView subtitleView = (TextView) view.findViewById(R.id.subtitle);
      subtitleView.setText(subtitle);
      // An empty subtitle hides the line. Every caller here passes a non-null subtitle, since
      // length() is called on it.
      subtitleView.setVisibility(subtitle.length() == 0 ? 8 : 0);
      MaterialButton button = (MaterialButton) view.findViewById(R.id.action);
      // With both a label and an action, the action button is shown; with only an action, the
      // whole row becomes clickable; with neither, the row is static and the button keeps its
      // inflated state.
      if (actionText != null && action != null) {
         button.setText(actionText);
         button.setVisibility(0);
         button.setOnClickListener(new ActionClickListener(0, action));
      } else if (action != null) {
         view.setClickable(true);
         view.setFocusable(true);
         view.setBackgroundResource(android.R.drawable.list_selector_background);
         view.setOnClickListener(new ActionClickListener(1, action));
      }

      return view;
   }
}

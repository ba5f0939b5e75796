/*
 * Turns the server's assessment JSON into an Assessment with its issues sorted and its flagged
 * apps in server order. Fields read with getInt or getString are required, so a missing "risk",
 * "level", "alertId" or app "id" throws JSONException to the caller. Fields read with optString
 * fall back to an empty string.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.mainui.Assessment;
import app.mainui.FlaggedApp;
import app.mainui.Issue;
import app.mainui.IssueComparator;

/**
 * Reads the server's assessment: {"risk", "riskLabel", "integrity", "issues": [{"alertId",
 * "level", "severity", "title"}], "flaggedApps": [{"id", "name", "reason", "kind", "family"}]}.
 */
public final class AssessmentParser {
    public static Assessment parse(JSONObject json) throws JSONException {
        ArrayList<Issue> issues = new ArrayList<>();
        // A missing "issues" or "flaggedApps" array leaves that list empty instead of failing.
        JSONArray array = json.optJSONArray("issues");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            issues.add(new Issue(o.getInt("level"), o.getString("alertId"), o.optString("severity"), o.optString("title")));
        }
        // Highest level first.
        Collections.sort(issues, new IssueComparator());
        ArrayList<FlaggedApp> apps = new ArrayList<>();
        array = json.optJSONArray("flaggedApps");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            apps.add(new FlaggedApp(o.getString("id"), o.optString("name"), o.optString("reason"),
                    o.optString("kind"), o.optString("family")));
        }
        // A missing "integrity" becomes "unknown", which the health view shows as pending.
        return new Assessment(json.getInt("risk"), json.optString("riskLabel"),
                json.optString("integrity", "unknown"), issues, apps);
    }
}

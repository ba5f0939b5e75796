/*
 * Loads the blocklist file written from the server's reply into a DomainFilter, together with the
 * etag that came with it. Organisation names are appended to the main domain list and also passed
 * on their own. The filter therefore blocks both sets and can still tell which blocks came from
 * the organisation.
 */
package app.core;

import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.mainui.DomainFilter;

/**
 * Reads the saved blocklist, the server's JSON {"etag", "domains", "organisation"}: "domains" are
 * threat names, "organisation" the organisation's own; both are blocked, and the second set labels
 * a block "organisation".
 */
public final class BlockListLoader {
    private BlockListLoader() {}

    /** Pair(etag, DomainFilter); a missing or unreadable file gives Pair(null, empty filter). */
    public static Pair load(File file) {
        try {
            JSONObject json = new JSONObject(FileUtils.readText(file));
            ArrayList<String> organisation = strings(json.optJSONArray("organisation"));
            ArrayList<String> domains = strings(json.optJSONArray("domains"));
            domains.addAll(organisation);
            return new Pair(json.optString("etag", null), new DomainFilter(domains, organisation));
        } catch (Exception e) {
            return new Pair(null, new DomainFilter());
        }
    }

    private static ArrayList<String> strings(JSONArray array) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        // A missing array gives an empty list, so either key may be absent.
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.getString(i));
        return list;
    }

    /** Trimmed, lower-cased and without trailing dots, as the tunnel worker compares names. */
    public static String normalizeDomain(String domain) {
        String name = domain.trim().toLowerCase(Locale.ROOT);
        int end = name.length();
        while (end > 0 && name.charAt(end - 1) == '.') end--;
        return name.substring(0, end);
    }
}

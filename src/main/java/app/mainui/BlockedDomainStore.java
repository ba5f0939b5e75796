/*
 * Keeps per-domain block counts in memory and mirrors them to a JSON file. The constructor loads
 * rows of the form [domain, count, list, timestamp] into an insertion-ordered map, and toJson
 * writes that same compact shape back. toJsonWithDetails produces objects with named fields
 * instead. acknowledge subtracts the given counts, removes domains that reach zero or below, and
 * rewrites the file. acknowledge and toJsonWithDetails synchronize on the store, and toJson runs
 * inside acknowledge while that lock is held.
 */
package app.mainui;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.FileUtils;
import tuples.BlockedEntry;

public final class BlockedDomainStore {
    public static final SecurityCoordinator COORDINATOR = new SecurityCoordinator();

    public static final HashMap INSTANCES = new HashMap();

    public final File file;
    /**
     * Maps a domain string to its BlockedEntry. LinkedHashMap keeps load and insertion order, so
     * both JSON outputs list domains in that order, and re-putting an existing key in acknowledge
     * keeps its position.
     */
    public final LinkedHashMap entries;

    public BlockedDomainStore(File file) {
        this.file = file;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        this.entries = linkedHashMap;
        // A missing file, or a path that is a directory, leaves the map empty.
        if (file.isFile()) {
            try {
                JSONArray array = new JSONArray(FileUtils.readText(file));
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONArray row = array.getJSONArray(i);
                    // Row layout: index 0 is the domain, 1 the count, 2 the list name and 3 the
                    // timestamp; toJson writes the same order.
                    linkedHashMap.put(row.getString(0), new BlockedEntry(row.getInt(1), row.getString(2), row.getLong(3)));
                }
            } catch (Exception unused) {
                // Any malformed row or unreadable file discards everything loaded so far, so a
                // partly parsed file never yields a partial map.
                linkedHashMap.clear();
            }
        }
    }

    /** Subtracts the reported counts, drops entries that reach zero and saves the rest. */
    public final synchronized void acknowledge(JSONArray reported) throws JSONException {
        int length = reported.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = reported.getJSONObject(i);
            String domain = item.getString("domain");
            LinkedHashMap linkedHashMap = this.entries;
            BlockedEntry blockedEntry = (BlockedEntry) linkedHashMap.get(domain);
            // Reported domains that are not in the map are skipped without error.
            if (blockedEntry != null) {
                // Example: a stored count of 5 with 3 reported leaves 2, which replaces the entry
                // with the same list and timestamp; a report of 5 or more removes the domain.
                int remaining = blockedEntry.count.intValue() - item.getInt("count");
                if (remaining > 0) {
                    linkedHashMap.put(domain, new BlockedEntry(remaining, blockedEntry.list, blockedEntry.timestamp));
                } else {
                    linkedHashMap.remove(domain);
                }
            }
        }
        // Write failures are swallowed, so the in-memory map can differ from the file until a
        // later save succeeds.
        try {
            File file = this.file;
            String json = toJson().toString();
            FileUtils.writeText(file, json);
        } catch (Exception unused) {
        }
    }

    public final synchronized JSONArray toJsonWithDetails() throws JSONException {
        JSONArray array = new JSONArray();
        for (Map.Entry entry : (Set<Map.Entry>) this.entries.entrySet()) {
            String key = (String) entry.getKey();
            BlockedEntry data = (BlockedEntry) entry.getValue();
            array.put(
                    new JSONObject()
                            .put("type", "blocked_domain")
                            .put("domain", key)
                            .put("list", data.list)
                            .put("count", data.count.intValue())
                            .put("at", data.timestamp.longValue()));
        }
        return array;
    }

    public final JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (Map.Entry entry : (Set<Map.Entry>) this.entries.entrySet()) {
            String key = (String) entry.getKey();
            BlockedEntry data = (BlockedEntry) entry.getValue();
            array.put(
                    new JSONArray()
                            .put(key)
                            .put(data.count.intValue())
                            .put(data.list)
                            .put(data.timestamp.longValue()));
        }
        return array;
    }
}

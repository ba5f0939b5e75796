/*
 * Loads a JSON file of [domain, list, timestamp] rows into a list of Blocked records at
 * construction. A missing file gives an empty list, and any parse error clears whatever rows had
 * already been added.
 */
package app.mainui;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

import app.core.FileUtils;

public final class BlockedListStore {
    public static final SecurityCoordinator COORDINATOR = new SecurityCoordinator();

    public static final HashMap INSTANCES = new HashMap();

    public final File file;
    public final ArrayList entries;

    public BlockedListStore(File file) {
        this.file = file;
        ArrayList list = new ArrayList();
        this.entries = list;
        try {
            if (file.isFile()) {
                JSONArray array = new JSONArray(FileUtils.readText(file));
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    // Each row must be an array with at least three elements of the right types; a
                    // shorter or mistyped row throws and falls to the catch below.
                    JSONArray row = array.getJSONArray(i);
                    String domain = row.getString(0);
                    String listName = row.getString(1);
                    long at = row.getLong(2);
                    list.add(new Blocked(domain, listName, at));
                }
                return;
            }
            return;
        } catch (Exception unused) {
            list.clear();
        }
    }
}

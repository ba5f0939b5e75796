/*
 * Sorts Issue objects by level from highest to lowest, because the second argument's level is
 * compared against the first's.
 */
package app.mainui;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class IssueComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((Issue) second).level, ((Issue) first).level);
    }
}

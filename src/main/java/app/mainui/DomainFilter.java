/*
 * Builds two string sets, blocked and blocked_suffixes, the same way from two input collections.
 * Each entry is passed through BlockListLoader.normalizeDomain, entries that come back empty are
 * dropped, and duplicates collapse in the HashSet. The no-argument constructor yields a filter
 * with both sets empty.
 */
package app.mainui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import app.core.BlockListLoader;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class DomainFilter {
    public final HashSet<String> blocked;
    public final HashSet<String> blocked_suffixes;

    public DomainFilter() {
        this(CollectionsKt.emptyList(), CollectionsKt.emptyList());
    }

    public DomainFilter(Collection domains, Collection suffixes) {
        // Each element is cast to String, so a non-String element throws ClassCastException before
        // any set is built.
        ArrayList normalized = new ArrayList(CollectionsKt.collectionSizeOrDefault(domains, 10));
        Iterator it = domains.iterator();
        while (it.hasNext()) {
            normalized.add(BlockListLoader.normalizeDomain((String) it.next()));
        }
        ArrayList nonEmpty = new ArrayList();
        int size = normalized.size();
        // i is set up here but used later as the index for the suffix loop, so it must still be 0
        // when that loop starts.
        int i = 0;
        int j = 0;
        while (j < size) {
            Object obj = normalized.get(j);
            j++;
            // If normalizeDomain turns an entry into an empty string, it is skipped here and never
            // enters the set.
            if (((String) obj).length() > 0) {
                nonEmpty.add(obj);
            }
        }
        // mapCapacity sizes the HashSet for the number of kept entries, so copying nonEmpty into
        // it needs no rehash.
        HashSet local = new HashSet(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(nonEmpty, 12)));
        CollectionsKt.toCollection(nonEmpty, local);
        this.blocked = local;
        ArrayList normalizedSuffixes = new ArrayList(CollectionsKt.collectionSizeOrDefault(suffixes, 10));
        Iterator suffixIterator = suffixes.iterator();
        while (suffixIterator.hasNext()) {
            normalizedSuffixes.add(BlockListLoader.normalizeDomain((String) suffixIterator.next()));
        }
        ArrayList nonEmptySuffixes = new ArrayList();
        int size2 = normalizedSuffixes.size();
        while (i < size2) {
            Object obj = normalizedSuffixes.get(i);
            i++;
            if (((String) obj).length() > 0) {
                nonEmptySuffixes.add(obj);
            }
        }
        HashSet localSuffixes = new HashSet(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(nonEmptySuffixes, 12)));
        CollectionsKt.toCollection(nonEmptySuffixes, localSuffixes);
        this.blocked_suffixes = localSuffixes;
    }
}

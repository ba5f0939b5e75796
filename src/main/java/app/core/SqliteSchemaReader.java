package app.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import builders.ForeignKeyList;
import kotlin.collections.CollectionsKt;
import schema.ForeignKeyInfo;
import schema.IndexInfo;
import sorting.EntryComparator;
import sqlite.DatabaseConnection;
import sqlite.ScanReport;

public abstract class SqliteSchemaReader {
    /**
     * Steps through scanReport until it runs out of rows but never closes it, so the caller keeps
     * ownership.
     */
    public static final List readForeignKeys(ScanReport scanReport) {
        int iA = CursorUtils.columnIndex(scanReport, "id");
        int iA2 = CursorUtils.columnIndex(scanReport, "seq");
        int iA3 = CursorUtils.columnIndex(scanReport, "from");
        int iA4 = CursorUtils.columnIndex(scanReport, "to");
        ForeignKeyList foreignKeyList = new ForeignKeyList(10);
        while (scanReport.step()) {
            // id and seq are narrowed from long to int.
            foreignKeyList.add(new ForeignKeyInfo((int) scanReport.getLong(iA), (int) scanReport.getLong(iA2), scanReport.getText(iA3), scanReport.getText(iA4)));
        }
        // Sorting uses the natural ordering of ForeignKeyInfo.
        return CollectionsKt.sorted(ListConverter.build(foreignKeyList));
    }

    public static final IndexInfo readIndex(DatabaseConnection databaseConnection, String str, boolean z) {
        // Each result row describes one column of the named index.
        ScanReport scanReportD = databaseConnection.prepare("PRAGMA index_xinfo(`" + str + "`)");
        IndexInfo indexInfo = null;
        try {
            int iA = CursorUtils.columnIndex(scanReportD, "seqno");
            int iA2 = CursorUtils.columnIndex(scanReportD, "cid");
            int iA3 = CursorUtils.columnIndex(scanReportD, "name");
            int iA4 = CursorUtils.columnIndex(scanReportD, "desc");
            // If any expected column is missing, indexInfo stays null, and null is returned after
            // the statement is closed.
            if (iA != -1 && iA2 != -1 && iA3 != -1 && iA4 != -1) {
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                LinkedHashMap linkedHashMap2 = new LinkedHashMap();
                while (scanReportD.step()) {
                    // Rows with a negative column id are not key columns of the index.
                    if (((int) scanReportD.getLong(iA2)) >= 0) {
                        int i = (int) scanReportD.getLong(iA);
                        String strI = scanReportD.getText(iA3);
                        // Any positive desc value maps to DESC. Zero or negative maps to ASC.
                        String str2 = scanReportD.getLong(iA4) > 0 ? "DESC" : "ASC";
                        // Both maps are keyed by seqno, so each name lines up with its direction.
                        // A repeated seqno keeps the last row's values.
                        linkedHashMap.put(i, strI);
                        linkedHashMap2.put(i, str2);
                    }
                }
                // Names and directions are each sorted with an EntryComparator and reduced to
                // their values, which gives two lists that line up by position.
                Iterable iterable = CollectionsKt.sortedWith(linkedHashMap.entrySet(), new EntryComparator(1));
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (Map.Entry entry : (Iterable<Map.Entry>) iterable) {
                    arrayList.add((String) entry.getValue());
                }
                List listP = CollectionsKt.toList(arrayList);
                Iterable iterable2 = CollectionsKt.sortedWith(linkedHashMap2.entrySet(), new EntryComparator(2));
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));
                for (Map.Entry entry : (Iterable<Map.Entry>) iterable2) {
                    arrayList2.add((String) entry.getValue());
                }
                List listP2 = CollectionsKt.toList(arrayList2);
                indexInfo = new IndexInfo(str, z, listP, listP2);
            }
        } catch (Throwable th) {
            // On failure, the statement is closed with th attached, and then th is rethrown.
            ResourceCloser.closeResource(scanReportD, th);
            throw th;
        }
        // On success, the statement is closed with no pending failure.
        ResourceCloser.closeResource(scanReportD, null);
        return indexInfo;
    }
}

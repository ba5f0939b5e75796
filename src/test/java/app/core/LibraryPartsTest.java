/*
 * Tests small library pieces of app.core against fakes under Robolectric. The pieces covered are
 * reading foreign keys and indexes through a scripted statement, closing resources, index checks
 * on immutable lists, text appending and byte counting, JSON encoding by SwitchingCallable, the
 * encoder error handlers' message, and how CompositeListener passes an event on. Rows stands in
 * for a prepared statement, so each test controls the exact rows, column names and close failures.
 */
package app.core;

import static org.junit.Assert.*;

import encoders.ErrorHandler;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import requests.DecodeRequest;
import schema.ForeignKeyInfo;
import schema.IndexInfo;
import sqlite.ScanReport;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /** A statement over fixed rows; records whether it was closed. */
    static final class Rows implements ScanReport {
        final String[] columns;
        final Object[][] rows;
        /**
         * Starts before the first row, so the first step moves to row 0.
         */
        int row = -1;
        boolean closed;
        Exception onClose;

        Rows(String[] columns, Object[]... rows) {
            this.columns = columns;
            this.rows = rows;
        }

        public boolean step() {
            // Each call advances one row; once the rows run out it returns false.
            return ++row < rows.length;
        }

        public long getLong(int c) {
            return ((Number) rows[row][c]).longValue();
        }

        public String getText(int c) {
            return (String) rows[row][c];
        }

        public int getColumnCount() {
            return columns.length;
        }

        public String getColumnName(int c) {
            return columns[c];
        }

        /**
         * Marks closed before throwing, so a test still sees the close attempt when close fails.
         */
        public void close() throws Exception {
            closed = true;
            if (onClose != null) throw onClose;
        }
    }

    @Test
    public void sqliteSchemaReaderReadsKeysAndIndexes() {
        // Rows arrive out of order: key 1 first, then key 0 with sequence 1 before sequence 0;
        // sorting by id and then sequence gives a, a2, b.
        Rows keys = new Rows(new String[] {"id", "seq", "table", "from", "to"},
                new Object[] {1, 0, "t", "b", "y"}, new Object[] {0, 1, "t", "a2", "x2"}, new Object[] {0, 0, "t", "a", "x"});
        List<ForeignKeyInfo> fks = SqliteSchemaReader.readForeignKeys(keys);
        assertEquals(List.of("a", "a2", "b"), List.of(fks.get(0).from, fks.get(1).from, fks.get(2).from));
        // readForeignKeys leaves the statement it was handed open.
        assertFalse(keys.closed);

        String[] cols = {"seqno", "cid", "name", "desc", "coll"};
        // Index rows arrive out of seqno order, plus one row with cid -1 and no name; only a and b
        // come back, in seqno order, with desc 1 read as DESC and 0 as ASC.
        Rows index = new Rows(cols, new Object[] {1, 4, "b", 1}, new Object[] {0, 2, "a", 0}, new Object[] {2, -1, null, 0});
        List<String> sql = new ArrayList<>();
        IndexInfo info = SqliteSchemaReader.readIndex(s -> {
            sql.add(s);
            return index;
        }, "my idx", true);
        assertEquals("PRAGMA index_xinfo(`my idx`)", sql.get(0));
        assertEquals(List.of("a", "b"), info.columns);
        assertEquals(List.of("ASC", "DESC"), info.orders);
        // readIndex closes the statement it prepared itself.
        assertTrue(info.unique && index.closed);
        // A result without a desc column gives null, and the statement is still closed.
        Rows noDesc = new Rows(new String[] {"seqno", "cid", "name"});
        assertNull(SqliteSchemaReader.readIndex(s -> noDesc, "i", false));
        assertTrue(noDesc.closed);
    }

    @Test
    public void resourceCloserClosesAndKeepsTheFirstError() {
        // A null resource with no cause does nothing.
        ResourceCloser.closeResource(null, null);
        Rows r = new Rows(new String[0]);
        ResourceCloser.closeResource(r, null);
        assertTrue(r.closed);
        IOException closeFailure = new IOException("close");
        r.onClose = closeFailure;
        RuntimeException first = new RuntimeException("first");
        // When a cause is given, the close failure is added to it as suppressed instead of being
        // thrown.
        ResourceCloser.closeResource(r, first);
        assertSame(closeFailure, first.getSuppressed()[0]);
        try {
            // With no cause, the close failure itself is thrown.
            ResourceCloser.closeResource(r, null);
            fail();
        } catch (Exception e) {
            assertSame(closeFailure, e);
        }
    }

    @Test
    public void immutableListsCheckIndexesAndNulls() {
        // Only the first size elements count: size 1 hides both the null and "c".
        ImmutableArrayList list = new ImmutableArrayList(new Object[] {"a", null, "c"}, 1);
        assertEquals(List.of("a"), list);
        assertThrows(IndexOutOfBoundsException.class, () -> list.get(1));
        // With size 2, index 1 is in range but holds null, so get throws NullPointerException
        // instead.
        assertThrows(NullPointerException.class, () -> new ImmutableArrayList(list.elements, 2).get(1));

        // Keys and values alternate in one array, and size 2 covers the k1 and k2 pairs.
        MapStorage map = new MapStorage(new Object[] {"k1", 1, "k2", 2, "k3", null}, 2);
        MapEntryList entries = new MapEntryList(map);
        assertEquals(Map.entry("k2", 2), entries.get(1));
        assertThrows(IndexOutOfBoundsException.class, () -> entries.get(2));
        // Raising size exposes the pair with a null value, which get refuses.
        map.size = 3;
        assertThrows(NullPointerException.class, () -> entries.get(2));
    }

    @Test
    public void textAppenderAndByteCountingStream() throws IOException {
        StringBuilder sb = new StringBuilder();
        // A transform, when given, is applied even to null; without one, null is written as "null"
        // and chars, CharSequences and other values as their text, giving "<null>nullcsb7".
        TextAppender.appendElement(sb, null, v -> "<" + v + ">");
        TextAppender.appendElement(sb, null, null);
        TextAppender.appendElement(sb, 'c', null);
        TextAppender.appendElement(sb, new StringBuilder("sb"), null);
        TextAppender.appendElement(sb, 7, null);
        assertEquals("<null>nullcsb7", sb.toString());

        ByteCountingStream out = new ByteCountingStream();
        out.write(1);
        out.write(new byte[3]);
        // A zero-length write at offset 4, the array's end, is allowed and adds nothing: 1 + 3 + 0
        // + 3 = 7.
        out.write(new byte[4], 4, 0);
        out.write(new byte[4], 1, 3);
        assertEquals(7, out.count);
        // Each pair is an offset and a length: a negative offset, an offset past the end, a
        // negative length, an end past the array, and a length whose sum with the offset overflows
        // int.
        int[][] bad = {{-1, 0}, {5, 0}, {0, -1}, {2, 3}, {1, Integer.MAX_VALUE}};
        for (int[] b : bad) {
            assertThrows(IndexOutOfBoundsException.class, () -> out.write(new byte[4], b[0], b[1]));
        }
        // Rejected writes leave the count unchanged.
        assertEquals(7, out.count);
    }

    @Test
    public void switchingCallableEncodesByType() {
        // Kind 0 encodes an EncodeRequest's list and kind 1 a DecodeRequest's list of maps, both
        // as JSON arrays.
        assertEquals("[\"a\",1]", new SwitchingCallable(0, new EncodeRequest(List.of("a", 1))).call());
        assertEquals("[{\"k\":true}]", new SwitchingCallable(1, new DecodeRequest(List.of(Map.of("k", true)))).call());
        // Kind 1 given an EncodeRequest fails with ClassCastException.
        assertThrows(ClassCastException.class, () -> new SwitchingCallable(1, new EncodeRequest(List.of())).call());
    }

    @Test
    public void encoderErrorHandlersThrow() {
        ErrorHandler[] handlers = {ClassChainThrower1.instance, ClassChainThrower2.instance, ClassChainThrower3.instance,
                ClassChainThrower4.instance, ClassChainThrower5.instance, ClassChainThrower6.instance,
                ClassChainThrower7.instance, ClassChainThrower8.instance, ClassChainThrower9.instance,
                ClassChainThrower10.instance, ClassChainThrower11.instance, ClassChainThrower12.instance};
        for (ErrorHandler h : handlers) {
            // Every handler rejects a StringBuilder value, naming its class in the message.
            Exception e = assertThrows(IllegalArgumentException.class, () -> h.handle(new StringBuilder(), null));
            assertEquals("Couldn't find encoder for type java.lang.StringBuilder", e.getMessage());
        }
    }

    @Test
    public void compositeListenerFansOutInOrder() {
        CompositeListener composite = new CompositeListener(RuntimeEnvironment.getApplication(), new Config("test"));
        List<Object> seen = new ArrayList<>();
        // Two listeners are appended after construction; the list already begins with a
        // ContextListener, as checked below.
        composite.listeners.add((Listener) seen::add);
        composite.listeners.add((Listener) e -> seen.add("second"));
        AppStore store = new AppStore(RuntimeEnvironment.getApplication());
        composite.onEvent(store);
        assertTrue(composite.listeners.get(0) instanceof ContextListener);
        // The event reaches the two added listeners in the order they were added.
        assertEquals(List.of(store, "second"), seen);
    }
}

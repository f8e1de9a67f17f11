/*
 * Checks that CallLogDatabase reads the calls table schema both from a file path and through a
 * RemoteDatabase, refuses a table without the type column, and that its cell readers fall back to
 * defaults on missing or wrongly typed values.
 */
package fennevio.apps.undelete.storage.appdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;

import fennevio.apps.undelete.storage.db.Record;
import fennevio.apps.undelete.storage.db.RemoteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallLogDatabaseTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates contacts2.db in the temp folder with a calls table of the given columns and closes
     * it, so the tested code opens it itself; returns the path.
     */
    private String makeDatabase(final String columns) throws Exception {
        final File file = new File(folder.getRoot(), "contacts2.db");
        final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE calls (" + columns + ")");
        db.close();
        return file.getPath();
    }

    /**
     * Renders each column as id:name so a whole schema compares as one list.
     */
    private static List<String> names(final TableSchema schema) {
        final List<String> names = new ArrayList<>();
        for (final ColumnDefinition definition : schema.getDefinitions()) {
            names.add(definition.getId() + ":" + definition.getName());
        }
        return names;
    }

    /**
     * Values may be null or of any type, which the reader tests rely on.
     */
    private static Record record(final Object number, final Object type, final Object duration) {
        final Map<String, Object> values = new HashMap<>();
        values.put("number", number);
        values.put("type", type);
        values.put("duration", duration);
        return new Record(values);
    }

    @Test
    public void readsTheCallsSchemaByPathAndThroughRemoteDatabase() throws Exception {
        final String path = makeDatabase("_id INTEGER PRIMARY KEY, number TEXT, type INTEGER NOT NULL, duration INTEGER DEFAULT 0, date LONG");
        final List<String> expected = List.of("0:_id", "1:number", "2:type", "3:duration", "4:date");

        final CallLogDatabase byPath = new CallLogDatabase(path);
        assertEquals(expected, names(byPath.getSchema()));
        assertEquals(5, byPath.getSchema().getColumnCount());
        // 2 is the position of the type column in the table above.
        assertEquals(2, byPath.getSchema().getColumnIndex());

        final SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        final CallLogDatabase remote = new CallLogDatabase(new RemoteDatabase(db));
        // The database is closed before the schema is asked for, so the test requires the schema
        // to be taken while it is open.
        db.close();
        assertEquals(expected, names(remote.getSchema()));
        assertEquals(2, remote.getSchema().getColumnIndex());

        assertTrue(byPath.acceptsRecord(record("555-0100", 1L, 12L)));
        // A null number alone refuses a record whose type and duration are valid.
        assertFalse(byPath.acceptsRecord(record(null, 1L, 12L)));
    }

    @Test
    public void aTableWithoutTheTypeColumnIsRefused() throws Exception {
        // Same table minus the type column; that alone makes construction throw.
        final String path = makeDatabase("_id INTEGER PRIMARY KEY, number TEXT, duration INTEGER, date LONG");
        try {
            new CallLogDatabase(path);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Can't find address field in database!", e.getMessage());
        }
    }

    @Test
    public void cellReadersFallBackForMissingOrForeignValues() {
        final CallLogDatabase.CallLogColumns columns = CallLogDatabase.columns;
        final Record odd = record(42L, "incoming", 12.7d);
        // A Long number reads as empty text and a String type as 0.
        assertEquals("", columns.readNumber(odd));
        assertEquals(0, columns.readType(odd));
        // 12.7 becomes 12, dropped rather than rounded; date has no key in the record, so it reads
        // 0.
        assertEquals(12L, columns.readDuration(odd));
        assertEquals(0L, columns.readDate(odd));
        assertEquals(3, columns.readType(record("1", 3L, null)));
    }
}

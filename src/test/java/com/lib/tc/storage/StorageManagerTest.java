/*
 * Tests `StorageManager`'s storage: in-process memory, files fetched from URLs, shared preferences
 * and SQLite databases. Preferences and databases can also go through a global service that
 * `TvHost` installs. `setUp` clears the static `mInstance` of the manager and of the four storage
 * classes, and `init` then builds the manager on this test's Robolectric application and drains
 * the main looper. Database tests register a database by name and version, bind a table to a
 * `Books` callback that runs the SQL, and then call the manager's save, get, update, delete and
 * clear methods with `Books` row values. File tests serve downloads from a local `HttpServer` and
 * poll for `FileStorage`'s completion callback.
 */
package com.lib.tc.storage;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Looper;

import com.alnofen.nhwc.start.TvHost;
import com.lib.tc.storage.database.SqliteStorage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {
    private Application app;
    private StorageManager storage;

    @Before
    public void setUp() throws Exception {
        // the library's singletons outlive a test; each test starts it anew on its own application
        for (Class<?> type : new Class<?>[]{StorageManager.class, SqliteStorage.class, FileStorage.class, SPfStorage.class, MemoryStorage.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
    }

    private void init(boolean withGlobalService) {
        if (withGlobalService) {
            // Installs the global database service before `init`. Tests that pass false see every
            // global call fail.
            TvHost.installGlobalDBService(app);
        }
        storage = StorageManager.getInstance();
        storage.init(app);
        // Runs anything `init` posted to the main looper before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A caller's table of books: name and pages. */
    static class Books implements StorageDefine.LocalDBCallback, StorageDefine.GlobalDBCallback {
        /**
         * The same statement serves as the table's creation SQL for both the local helper and the
         * global service.
         */
        static final String CREATE = "CREATE TABLE book (name TEXT PRIMARY KEY, pages INTEGER)";

        @Override
        public void createTable(SQLiteDatabase db) {
            db.execSQL(CREATE);
        }

        /**
         * Local upgrades change nothing; only the global callback supplies upgrade SQL, which the
         * version-2 test uses.
         */
        @Override
        public void upgradeTable(SQLiteDatabase db, int oldVersion, int currentVersion) {
        }

        @Override
        public boolean onAdd(SQLiteOpenHelper helper, String table, Object values) {
            // `SQLiteDatabase.insert` returns the new row id, or -1 on failure, hence the `>= 0`
            // check.
            return helper.getWritableDatabase().insert(table, null, (ContentValues) values) >= 0;
        }

        @Override
        public boolean onDelete(SQLiteOpenHelper helper, String table, Object name) {
            // Rows are keyed by name. Deleting or updating a name that has no row affects 0 rows
            // and so counts as a failure.
            return helper.getWritableDatabase().delete(table, "name = ?", new String[]{(String) name}) > 0;
        }

        @Override
        public boolean onUpdate(SQLiteOpenHelper helper, String table, Object values) {
            ContentValues book = (ContentValues) values;
            // The update finds its row by the name inside the new values, so it cannot rename a
            // book.
            return helper.getWritableDatabase().update(table, book, "name = ?", new String[]{book.getAsString("name")}) > 0;
        }

        @Override
        public Object onQuery(SQLiteOpenHelper helper, String table, Object name) {
            // The result is the list of page counts for that name: one element for a stored book,
            // empty when nothing matches.
            return pages(helper.getReadableDatabase().query(table, new String[]{"pages"}, "name = ?", new String[]{(String) name}, null, null, null));
        }

        @Override
        public String createTable() {
            return CREATE;
        }

        @Override
        public String upgradeTable(int oldVersion, int currentVersion) {
            // Ignores both versions and always returns the statement that adds an author column.
            return "ALTER TABLE book ADD COLUMN author TEXT";
        }

        @Override
        public boolean onAdd(ContentResolver resolver, Uri uri, Object values) {
            // `ContentResolver.insert` returns the new row's Uri, or null when nothing was
            // inserted.
            return resolver.insert(uri, (ContentValues) values) != null;
        }

        @Override
        public boolean onDelete(ContentResolver resolver, Uri uri, Object name) {
            return resolver.delete(uri, "name = ?", new String[]{(String) name}) > 0;
        }

        @Override
        public boolean onUpdate(ContentResolver resolver, Uri uri, Object values) {
            ContentValues book = (ContentValues) values;
            return resolver.update(uri, book, "name = ?", new String[]{book.getAsString("name")}) > 0;
        }

        @Override
        public Object onQuery(ContentResolver resolver, Uri uri, Object name) {
            return pages(resolver.query(uri, new String[]{"pages"}, "name = ?", new String[]{(String) name}, null));
        }

        private static List<Integer> pages(Cursor cursor) {
            List<Integer> pages = new ArrayList<>();
            while (cursor.moveToNext()) {
                pages.add(cursor.getInt(0));
            }
            // Closes the cursor once all rows are read, so callers get plain integers.
            cursor.close();
            return pages;
        }
    }

    /**
     * Builds the row values the `Books` callbacks expect: a name key and a pages count.
     */
    static ContentValues book(String name, int pages) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("pages", pages);
        return values;
    }

    @Test
    public void memoryKeepsValuesUntilDeletedOrCleared() {
        init(false);
        assertTrue(storage.saveMemoryData("a", 1));
        assertTrue(storage.saveMemoryData("b", "two"));
        assertEquals(1, storage.getMemoryData("a"));
        assertEquals("two", storage.getMemoryData("b"));
        // Deleting one key leaves the other until `clearMemoryData` removes everything.
        storage.deleteMemoryData("a");
        assertNull(storage.getMemoryData("a"));
        storage.clearMemoryData();
        assertNull(storage.getMemoryData("b"));
    }

    @Test
    public void filesAreFetchedIntoTheirTypesFolder() throws Exception {
        init(false);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is the request path, so each saved file's content shows which URL it came
            // from.
            byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<String> finished = new ArrayList<>();
        // The callback receives each finished file's path.
        FileStorage.getInstance(app).setFileDownloadCallback(finished::add);
        try {
            assertTrue(storage.saveFileData("poster", base + "/one.png"));
            assertTrue(storage.saveFileData("poster", base + "/two.png"));
            // Downloads run on other threads. The loop polls up to 100 × 30 ms, idling the main
            // looper each round so callbacks posted there can run, until both files have reported.
            for (int i = 0; i < 100 && finished.size() < 2; i++) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        // `getValue` with `PROCESS_FILE` gives the stored `File` for a key and URL.
        File one = (File) storage.getValue("poster", base + "/one.png", StorageManager.PROCESS_FILE);
        File two = (File) storage.getValue("poster", base + "/two.png", StorageManager.PROCESS_FILE);
        assertTrue(finished.contains(one.getPath()) && finished.contains(two.getPath()));
        assertEquals("/two.png", new String(Files.readAllBytes(two.toPath()), StandardCharsets.UTF_8));
        // `getFileData` with only the key gives the folder that holds all of that key's files.
        File folder = (File) storage.getFileData("poster");
        assertEquals(folder, one.getParentFile());
        // Deleting the key empties its folder but leaves the folder itself, which can still be
        // listed.
        assertTrue(storage.deleteFileData("poster"));
        assertEquals(0, folder.listFiles().length);
        assertTrue(storage.clearFileData());
    }

    @Test
    public void aFileAskedForAgainWhileItDownloadsIsFetchedOnce() throws Exception {
        init(false);
        AtomicInteger requests = new AtomicInteger();
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor lets a second request reach the counter while the first is still
        // blocked, so a duplicate fetch would show up.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            try {
                // Holds every answer until the test releases the latch, for at most 5 s.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "poster".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/one.png";
        List<String> finished = new ArrayList<>();
        FileStorage.getInstance(app).setFileDownloadCallback(finished::add);
        try {
            assertTrue(storage.saveFileData("poster", url));
            // The pause lets the first download reach the server before the same key and URL are
            // saved again.
            Thread.sleep(200);
            assertTrue(storage.saveFileData("poster", url));
            // While the download is in flight, nothing is stored yet for that URL.
            assertNull(storage.getValue("poster", url, StorageManager.PROCESS_FILE));
            Thread.sleep(200);
            answer.countDown();
            for (int i = 0; i < 100 && finished.isEmpty(); i++) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The extra wait after the first callback gives a second download time to report, if
            // one had been started.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop(0);
        }
        // One request and one callback show that the repeated save did not start a second
        // download.
        assertEquals(1, requests.get());
        assertEquals(1, finished.size());
        assertEquals("poster", new String(Files.readAllBytes(new File(finished.get(0)).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aManagerUsedBeforeItsInitWorksFullyAfterIt() {
        storage = StorageManager.getInstance();
        // Memory storage works before `init`, and `init` keeps what was stored.
        assertTrue(storage.saveMemoryData("early", 1));
        init(false);
        assertTrue(storage.saveSharedPreferenceData("volume", 7, false));
        assertEquals(7, storage.getSharedPreferenceData("volume", 0, false));
        assertEquals(1, storage.getMemoryData("early"));
    }

    @Test
    public void preferencesKeepTypedValues() {
        init(false);
        // Ints, strings and booleans each come back with their own type. The last argument, false,
        // keeps these calls off the global service.
        assertTrue(storage.saveSharedPreferenceData("volume", 7, false));
        assertTrue(storage.saveSharedPreferenceData("name", "nhwc", false));
        assertTrue(storage.saveSharedPreferenceData("muted", true, false));
        assertEquals(7, storage.getSharedPreferenceData("volume", 0, false));
        assertEquals("nhwc", storage.getSharedPreferenceData("name", "", false));
        assertEquals(true, storage.getSharedPreferenceData("muted", false, false));
        assertTrue(storage.deleteSharedPreferenceData("volume", false));
        // After a delete or clear, a get returns the default passed in.
        assertEquals(0, storage.getSharedPreferenceData("volume", 0, false));
        assertTrue(storage.clearSharedPreferenceData(false));
        assertEquals("", storage.getSharedPreferenceData("name", "", false));
    }

    @Test
    public void aLocalDatabaseKeepsRows() {
        init(false);
        // A table needs a bound callback before any row operation; the failure test shows an
        // unbound table is refused.
        assertTrue(storage.registerDatabase("books.db", 1, false));
        assertTrue(storage.bindTableToLocalDatabase("books.db", "book", new Books()));
        assertTrue(storage.saveDBData("books.db", "book", book("红楼梦", 300), false));
        assertTrue(storage.saveDBData("books.db", "book", book("西游记", 200), false));
        assertTrue(storage.isDatabaseExists("books.db"));
        assertTrue(storage.isTableExists("books.db", "book"));
        // `getDBData` returns what `Books.onQuery` builds, here a one-element list of page counts.
        assertEquals(List.of(300), storage.getDBData("books.db", "book", "红楼梦", false));
        assertTrue(storage.updateDBData("books.db", "book", book("红楼梦", 320), false));
        assertEquals(List.of(320), storage.getDBData("books.db", "book", "红楼梦", false));
        assertTrue(storage.deleteDBData("books.db", "book", "红楼梦", false));
        assertEquals(List.of(), storage.getDBData("books.db", "book", "红楼梦", false));
        // `clearDBData` empties the whole table, so the other book is gone too.
        assertTrue(storage.clearDBData("books.db", "book", false));
        assertEquals(List.of(), storage.getDBData("books.db", "book", "西游记", false));
    }

    @Test
    public void theGlobalServiceKeepsPreferencesAndRows() {
        init(true);
        assertTrue(storage.saveSharedPreferenceData("volume", 7, true));
        assertTrue(storage.saveSharedPreferenceData("name", "nhwc", true));
        // The global service also keeps long and float values, which the local test does not try.
        assertTrue(storage.saveSharedPreferenceData("since", 5L, true));
        assertTrue(storage.saveSharedPreferenceData("ratio", 0.5f, true));
        assertTrue(storage.saveSharedPreferenceData("muted", true, true));
        assertEquals(7, storage.getSharedPreferenceData("volume", 0, true));
        assertEquals("nhwc", storage.getSharedPreferenceData("name", "", true));
        assertEquals(5L, storage.getSharedPreferenceData("since", 0L, true));
        assertEquals(0.5f, storage.getSharedPreferenceData("ratio", 0f, true));
        assertEquals(true, storage.getSharedPreferenceData("muted", false, true));
        assertTrue(storage.deleteSharedPreferenceData("volume", true));
        assertEquals(0, storage.getSharedPreferenceData("volume", 0, true));
        assertTrue(storage.clearSharedPreferenceData(true));
        assertEquals("", storage.getSharedPreferenceData("name", "", true));

        assertTrue(storage.registerDatabase("shared.db", 1, true));
        assertTrue(storage.bindTableToGlobalDatabase("shared.db", "book", new Books()));
        assertTrue(storage.saveDBData("shared.db", "book", book("红楼梦", 300), true));
        assertTrue(storage.saveDBData("shared.db", "book", book("西游记", 200), true));
        assertEquals(List.of(300), storage.getDBData("shared.db", "book", "红楼梦", true));
        assertTrue(storage.updateDBData("shared.db", "book", book("红楼梦", 320), true));
        assertEquals(List.of(320), storage.getDBData("shared.db", "book", "红楼梦", true));
        assertTrue(storage.deleteDBData("shared.db", "book", "红楼梦", true));
        assertEquals(List.of(), storage.getDBData("shared.db", "book", "红楼梦", true));
        assertTrue(storage.clearDBData("shared.db", "book", true));
        assertEquals(List.of(), storage.getDBData("shared.db", "book", "西游记", true));

        // a newer version of the database upgrades the table through the callback's SQL
        assertTrue(storage.registerDatabase("shared.db", 2, true));
        ContentValues withAuthor = book("三国演义", 400);
        withAuthor.put("author", "罗贯中");
        assertTrue(storage.saveDBData("shared.db", "book", withAuthor, true));
        assertEquals(List.of(400), storage.getDBData("shared.db", "book", "三国演义", true));
    }

    @Test
    public void missingKeysDatabasesAndServiceGiveTheFailureValue() {
        init(false);
        // An empty URL is refused, and nothing is stored for it.
        assertFalse(storage.saveFileData("poster", ""));
        assertNull(storage.getValue("poster", "", StorageManager.PROCESS_FILE));
        assertNull(storage.getFileData("never-saved"));
        assertFalse(storage.deleteFileData("never-saved"));
        assertFalse(storage.saveDBData("nowhere.db", "book", book("红楼梦", 1), false));
        assertNull(storage.getDBData("nowhere.db", "book", "红楼梦", false));
        // An empty database name cannot be registered.
        assertFalse(storage.registerDatabase("", 1, false));
        assertTrue(storage.registerDatabase("books.db", 1, false));
        // Registering a database binds no table, so any unbound table name fails.
        assertFalse(storage.saveDBData("books.db", "unbound", book("红楼梦", 1), false));
        assertFalse(storage.isTableExists("books.db", "unbound"));
        assertFalse(storage.isDatabaseExists("nowhere.db"));
        // Without the global service installed, global saves and registrations fail and gets
        // return the default.
        assertFalse(storage.saveSharedPreferenceData("volume", 7, true));
        assertEquals(0, storage.getSharedPreferenceData("volume", 0, true));
        assertFalse(storage.registerDatabase("shared.db", 1, true));
        assertFalse(storage.saveDBData("shared.db", "book", book("红楼梦", 1), true));
    }
}

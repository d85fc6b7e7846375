package co.jp.welromex.vizopic.player.cache.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bounded cache of entries in one directory. An entry has a fixed number of values, each kept
 * as the file "key.index"; a value being written goes to "key.index.tmp" and replaces the old
 * one only on commit. When the values outgrow maxSize, the least recently used entries are
 * deleted. The order of use survives a restart through the files' modification times. Keys are
 * 1 to 120 characters of [a-z0-9_-] (ImageCache.hashKeyForDisk gives such keys).
 */
public final class DiskLruCache implements Closeable {

    private static final String HEADER_FILE = "vizo.cache";
    private static final String TMP_SUFFIX = ".tmp";
    private static final Pattern KEY_PATTERN = Pattern.compile("[a-z0-9_-]{1,120}");
    private static final Pattern VALUE_FILE = Pattern.compile("([a-z0-9_-]{1,120})\\.(\\d+)");

    private final File mDirectory;
    private final int mAppVersion;
    private final int mValueCount;
    private final long mMaxSize;
    private long mSize;
    private boolean mClosed;
    /**
     * In access order: the first entry is the least recently used.
     */
    private final LinkedHashMap<String, Entry> mEntries = new LinkedHashMap<>(16, 0.75f, true);

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        mDirectory = directory;
        mAppVersion = appVersion;
        mValueCount = valueCount;
        mMaxSize = maxSize;
    }

    /**
     * Opens the cache in dir, creating it when needed. Entries written by another app version or
     * with another value count are dropped.
     */
    public static DiskLruCache open(File dir, int appVersion, int valueCount, long maxSize)
            throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create cache directory " + dir);
        }
        DiskLruCache cache = new DiskLruCache(dir, appVersion, valueCount, maxSize);
        String header = appVersion + " " + valueCount;
        File headerFile = new File(dir, HEADER_FILE);
        if (!header.equals(readFirstLine(headerFile))) {
            deleteContents(dir);
            try (Writer writer = new FileWriter(headerFile)) {
                writer.write(header + "\n");
            }
        }
        cache.readEntries();
        cache.trimToSize();
        return cache;
    }

    private void readEntries() {
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return;
        }
        Map<String, File[]> found = new HashMap<>();
        for (File file : files) {
            String name = file.getName();
            if (name.equals(HEADER_FILE)) {
                continue;
            }
            Matcher matcher = VALUE_FILE.matcher(name);
            int index = matcher.matches() ? parseIndex(matcher.group(2)) : -1;
            if (index < 0 || index >= mValueCount) {
                // leftovers of an interrupted edit, or foreign files
                file.delete();
                continue;
            }
            File[] values = found.get(matcher.group(1));
            if (values == null) {
                values = new File[mValueCount];
                found.put(matcher.group(1), values);
            }
            values[index] = file;
        }
        List<Entry> complete = new ArrayList<>();
        for (Map.Entry<String, File[]> item : found.entrySet()) {
            File[] values = item.getValue();
            if (Arrays.asList(values).contains(null)) {
                for (File file : values) {
                    if (file != null) {
                        file.delete();
                    }
                }
                continue;
            }
            Entry entry = new Entry(item.getKey());
            entry.readable = true;
            for (int i = 0; i < mValueCount; i++) {
                entry.lengths[i] = values[i].length();
                mSize += entry.lengths[i];
            }
            entry.lastUsed = values[0].lastModified();
            complete.add(entry);
        }
        Collections.sort(complete, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return Long.compare(a.lastUsed, b.lastUsed);
            }
        });
        for (Entry entry : complete) {
            mEntries.put(entry.key, entry);
        }
    }

    /**
     * Returns the entry's values, or null when there is no complete entry for key. The streams
     * are opened here, so the snapshot stays readable even if the entry is replaced later.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = mEntries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        InputStream[] streams = new InputStream[mValueCount];
        try {
            for (int i = 0; i < mValueCount; i++) {
                streams[i] = new FileInputStream(entry.cleanFile(i));
            }
        } catch (FileNotFoundException e) {
            // deleted behind the cache's back
            for (InputStream stream : streams) {
                closeQuietly(stream);
            }
            removeEntry(entry);
            return null;
        }
        entry.cleanFile(0).setLastModified(System.currentTimeMillis());
        return new Snapshot(streams);
    }

    /**
     * Returns an editor for key, or null while another edit of the same key is open.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = mEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            mEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(entry);
        entry.currentEditor = editor;
        return editor;
    }

    /**
     * Deletes the entry. Returns false when there is none, or while it is being edited.
     */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = mEntries.get(key);
        if (entry == null || !entry.readable || entry.currentEditor != null) {
            return false;
        }
        removeEntry(entry);
        return true;
    }

    public synchronized boolean isClosed() {
        return mClosed;
    }

    /**
     * Values go straight to their files, so nothing is buffered: this only enforces the size.
     */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    /**
     * Open edits are abandoned; committed entries stay on disk.
     */
    @Override
    public synchronized void close() throws IOException {
        if (mClosed) {
            return;
        }
        for (Entry entry : new ArrayList<>(mEntries.values())) {
            if (entry.currentEditor != null) {
                entry.currentEditor.abortLocked();
            }
        }
        mClosed = true;
    }

    /**
     * Closes the cache and deletes its directory with everything in it.
     */
    public void delete() throws IOException {
        close();
        deleteContents(mDirectory);
        mDirectory.delete();
        synchronized (this) {
            mEntries.clear();
            mSize = 0;
        }
    }

    private void removeEntry(Entry entry) {
        for (int i = 0; i < mValueCount; i++) {
            entry.cleanFile(i).delete();
            mSize -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        mEntries.remove(entry.key);
    }

    private void trimToSize() {
        Iterator<Entry> iterator = new ArrayList<>(mEntries.values()).iterator();
        while (mSize > mMaxSize && iterator.hasNext()) {
            Entry entry = iterator.next();
            if (entry.readable && entry.currentEditor == null) {
                removeEntry(entry);
            }
        }
    }

    private void checkNotClosed() {
        if (mClosed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private static void validateKey(String key) {
        if (key == null || !KEY_PATTERN.matcher(key).matches()) {
            throw new IllegalArgumentException("keys must match [a-z0-9_-]{1,120}: \"" + key + "\"");
        }
    }

    private static int parseIndex(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String readFirstLine(File file) {
        if (!file.exists()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    private static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete() && file.exists()) {
                throw new IOException("failed to delete " + file);
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    private final class Entry {
        final String key;
        final long[] lengths = new long[mValueCount];
        boolean readable;
        long lastUsed;
        Editor currentEditor;

        Entry(String key) {
            this.key = key;
        }

        File cleanFile(int index) {
            return new File(mDirectory, key + "." + index);
        }

        File dirtyFile(int index) {
            return new File(mDirectory, key + "." + index + TMP_SUFFIX);
        }
    }

    /**
     * The values of one entry at the time of get. Values are FileInputStreams.
     */
    public final class Snapshot implements Closeable {
        private final InputStream[] mStreams;

        private Snapshot(InputStream[] streams) {
            mStreams = streams;
        }

        public InputStream getInputStream(int index) {
            return mStreams[index];
        }

        @Override
        public void close() {
            for (InputStream stream : mStreams) {
                closeQuietly(stream);
            }
        }
    }

    /**
     * Writes the values of one entry. A new entry needs every value before commit; an existing
     * one keeps the values not written.
     */
    public final class Editor {
        private final Entry mEntry;
        private final boolean[] mWritten = new boolean[mValueCount];
        private boolean mDone;

        private Editor(Entry entry) {
            mEntry = entry;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            synchronized (DiskLruCache.this) {
                if (mDone || mEntry.currentEditor != this) {
                    throw new IllegalStateException("editor is closed");
                }
                mWritten[index] = true;
                return new FileOutputStream(mEntry.dirtyFile(index));
            }
        }

        /**
         * Publishes the written values. Committing a new entry with a value missing abandons it
         * and throws IllegalStateException.
         */
        public void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                if (mDone || mEntry.currentEditor != this) {
                    throw new IllegalStateException("editor is closed");
                }
                if (!mEntry.readable) {
                    for (int i = 0; i < mValueCount; i++) {
                        if (!mWritten[i] || !mEntry.dirtyFile(i).exists()) {
                            abortLocked();
                            throw new IllegalStateException("new entry has no value for index " + i);
                        }
                    }
                }
                for (int i = 0; i < mValueCount; i++) {
                    File dirty = mEntry.dirtyFile(i);
                    if (!mWritten[i] || !dirty.exists()) {
                        continue;
                    }
                    File clean = mEntry.cleanFile(i);
                    clean.delete();
                    if (!dirty.renameTo(clean)) {
                        abortLocked();
                        throw new IOException("cannot publish " + clean);
                    }
                    mSize += clean.length() - mEntry.lengths[i];
                    mEntry.lengths[i] = clean.length();
                }
                mEntry.readable = true;
                mEntry.currentEditor = null;
                mDone = true;
                trimToSize();
            }
        }

        public void abort() {
            synchronized (DiskLruCache.this) {
                if (!mDone) {
                    abortLocked();
                }
            }
        }

        private void abortLocked() {
            for (int i = 0; i < mValueCount; i++) {
                mEntry.dirtyFile(i).delete();
            }
            mEntry.currentEditor = null;
            mDone = true;
            if (!mEntry.readable) {
                mEntries.remove(mEntry.key);
            }
        }
    }
}

/*
 * Measures and wipes the app's on-disk step data: two encrypted files, a datastore directory, the
 * database with its side files, and the cache directory. Construction binds a SecureFileStore to
 * the application context and then immediately wipes the database and datastore files. A static
 * reader decodes the encrypted key=value steps file into a StepSummary, falling back to defaults
 * for any missing or malformed part.
 */
package app.steps;

import android.content.Context;

import java.io.File;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class StorageUsageCalculator {
    public static volatile StorageUsageCalculator instance;
    public final Context context;
    public final SecureFileStore fileStore;
    public static final StoreCompanion COMPANION = new StoreCompanion((byte) 27);
    /**
     * Matches exactly four digits, a hyphen, two digits, a hyphen and two digits, with nothing
     * else in the string.
     */
    public static final Regex datePattern = new Regex("^\\d{4}-\\d{2}-\\d{2}$");
    /**
     * Matches one to twenty characters drawn from letters, digits, space, dot and hyphen.
     */
    public static final Regex namePattern = new Regex("^[0-9A-Za-z .-]{1,20}$");

    public StorageUsageCalculator(Context context) {
        // Holds the application context rather than the caller's context, so the instance does not
        // keep a shorter-lived context alive.
        this.context = context.getApplicationContext();
        this.fileStore = SecureFileStore.COMPANION.create(this.context);
        // The wipe runs during construction, after fileStore is assigned, because clearStoredFiles
        // uses it.
        clearStoredFiles();
    }

    /**
     * Sums the lengths of all regular files under the path, walking top-down; a null or missing
     * path gives 0.
     */
    public static long directorySize(File file) {
        Object result;
        if (file != null && file.exists()) {
            try {
                Iterator walk = FilesKt.walkTopDown(file).iterator();
                long total = 0L;
                while (walk.hasNext()) {
                    File file2 = (File) walk.next();
                    if (file2.isFile()) {
                        long length = file2.length();
                        // Negative lengths are clamped to 0, so one odd entry cannot lower the
                        // total.
                        if (length < 0L) {
                            length = 0L;
                        }
                        total += length;
                    }
                }
                result = Long.valueOf(total);
            } catch (Throwable th) {
                result = new Result.Failure(th);
            }
            // Any exception during the walk makes the whole result 0 rather than a partial sum.
            Long l = 0L;
            if (result instanceof Result.Failure) {
                result = l;
            }
            return ((Number) result).longValue();
        }
        return 0L;
    }

    public static StepSummary readStepState(StorageUsageCalculator storageUsageCalculator) {
        ZoneId systemDefault = ZoneId.systemDefault();
        // Defaults built for the system time zone are both the whole result when the file is
        // missing or undecodable and the per-day fallbacks.
        StepSummary fallback = StoreCompanion.defaultSummary(systemDefault);
        DayRecord dayRecord = fallback.today;
        DayRecord dayRecord2 = fallback.yesterday;
        String readDecrypted = storageUsageCalculator.fileStore.readDecrypted("stepslife_steps.enc");
        if (readDecrypted == null) {
            return fallback;
        }
        try {
            HashMap hashMap = new HashMap(4);
            Iterator tokens = StringsKt.lineSequence(readDecrypted).iterator();
            while (tokens.hasNext()) {
                String str = (String) tokens.next();
                // Each line splits at its first '='. Lines with no '=' or starting with one are
                // skipped, and a repeated key keeps its last value. For example, "today=x=y"
                // stores key today with value "x=y".
                int separator = StringsKt.indexOf(str, '=', 0, false);
                if (separator > 0) {
                    int i = separator + 1;
                    String substring = str.substring(0, separator);
                    String substring2 = str.substring(i);
                    hashMap.put(substring, substring2);
                }
            }
            long j = 0;
            String str2 = (String) hashMap.get("synced");
            // synced must parse as a non-negative long; otherwise it stays 0.
            if (str2 != null) {
                Long parsed = StringsKt.toLongOrNull(str2);
                if (parsed != null) {
                    long value = parsed;
                    if (value >= 0L) {
                        j = value;
                    }
                }
            }
            String str3 = (String) hashMap.get("today");
            // A missing today or yesterday key keeps that day's default, and parseDay also
            // receives the default to fall back on.
            DayRecord today = str3 != null ? StoreCompanion.parseDay(str3, dayRecord) : dayRecord;
            String str4 = (String) hashMap.get("yesterday");
            return new StepSummary(today, str4 != null ? StoreCompanion.parseDay(str4, dayRecord2) : dayRecord2, j);
        } catch (Exception e) {
            return fallback;
        }
    }

    public final long getTotalDataSize() {
        Object result;
        SecureFileStore secureFileStore = this.fileStore;
        // The total starts from the two encrypted files, then adds the datastore directory.
        long fileSize = secureFileStore.getFileSize("stepslife_steps.enc") + secureFileStore.getFileSize("stepslife_prefs.enc");
        Context context = this.context;
        File file = new File(context.getFilesDir(), "datastore");
        fileSize += directorySize(file);
        try {
            File databasePath = context.getDatabasePath("stepslife.db");
            // The database counts together with its -wal, -shm and -journal companions; only
            // existing regular files add to the sum.
            Iterator it = CollectionsKt.listOf(new File[]{databasePath, new File(databasePath.getPath() + "-wal"), new File(databasePath.getPath() + "-shm"), new File(databasePath.getPath() + "-journal")}).iterator();
            long j2 = 0;
            while (it.hasNext()) {
                File file2 = (File) it.next();
                if (file2.exists() && file2.isFile()) {
                    j2 += Math.max(file2.length(), 0L);
                }
            }
            result = Long.valueOf(j2);
        } catch (Throwable th) {
            result = new Result.Failure(th);
        }
        // A failure while sizing the database counts it as 0. The cache directory is added last,
        // and a negative total is clamped to 0.
        long total = ((Number) (result instanceof Result.Failure ? 0L : result)).longValue() + fileSize + directorySize(context.getCacheDir());
        return total >= 0L ? total : 0L;
    }

    public final void clearStoredFiles() {
        Context context = this.context;
        // Wiping is best effort; any failure stops it silently.
        try {
            File databasePath = context.getDatabasePath("stepslife.db");
            // The database and its side files are removed first through overwriteAndDelete, and
            // the datastore tree is removed after them.
            Iterator iter = CollectionsKt.listOf(new File[]{databasePath, new File(databasePath.getPath() + "-wal"), new File(databasePath.getPath() + "-shm"), new File(databasePath.getPath() + "-journal")}).iterator();
            while (true) {
                boolean hasNext = iter.hasNext();
                SecureFileStore secureFileStore = this.fileStore;
                if (!hasNext) {
                    File file = new File(context.getFilesDir(), "datastore");
                    if (file.exists()) {
                        // Bottom-up order visits files before their directories, so each directory
                        // is already emptied by the time its delete is tried.
                        Iterator walk = FilesKt.walkBottomUp(file).iterator();
                        while (walk.hasNext()) {
                            File file2 = (File) walk.next();
                            if (file2.isFile()) {
                                secureFileStore.overwriteAndDelete(file2);
                            } else {
                                // Each directory delete swallows its own error, so one failed
                                // directory does not stop the walk.
                                try {
                                    file2.delete();
                                } catch (Throwable th) {
                                }
                            }
                        }
                    }
                    return;
                }
                File file3 = (File) iter.next();
                if (file3.exists()) {
                    secureFileStore.overwriteAndDelete(file3);
                }
            }
        } catch (Throwable th) {
        }
    }
}

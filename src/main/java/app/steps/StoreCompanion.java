package app.steps;

import android.content.Context;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

/**
 * Mode-selected helper. As a companion, mode 5 creates the single SecureFileStore and mode 27 the
 * single StorageUsageCalculator. Its static members build and read the stored day records: a day
 * is stored as "date,label,total,h0;h1;...;h23".
 */
public final class StoreCompanion {
    private static final long MAX_STEP_VALUE = 1_000_000L;
    public final byte mode;

    public StoreCompanion(byte mode) {
        this.mode = mode;
    }

    /**
     * Returns the single instance of the companion's class, creating it on the first call.
     */
    @SuppressWarnings("unchecked")
    public final <T> T create(Context context) {
        switch (this.mode) {
            case 5: {
                SecureFileStore store = SecureFileStore.instance;
                if (store == null) {
                    synchronized (this) {
                        store = SecureFileStore.instance;
                        if (store == null) {
                            store = new SecureFileStore(context);
                            SecureFileStore.instance = store;
                        }
                    }
                }
                return (T) store;
            }
            case 27: {
                StorageUsageCalculator calculator = StorageUsageCalculator.instance;
                if (calculator == null) {
                    synchronized (this) {
                        calculator = StorageUsageCalculator.instance;
                        if (calculator == null) {
                            calculator = new StorageUsageCalculator(context);
                            StorageUsageCalculator.instance = calculator;
                        }
                    }
                }
                return (T) calculator;
            }
            default:
                throw new IllegalStateException("No companion for mode " + this.mode);
        }
    }

    /**
     * Today and yesterday in zone with no steps, as shown before the first sync.
     */
    public static StepSummary defaultSummary(ZoneId zone) {
        LocalDate today = LocalDate.now(zone);
        return new StepSummary(emptyDay(today), emptyDay(today.minusDays(1)), 0L);
    }

    private static DayRecord emptyDay(LocalDate date) {
        String label = date.format(DateTimeFormatter.ofPattern("dd MMM", Locale.US));
        return new DayRecord(date.toString(), label, 0L, Collections.nCopies(24, 0L));
    }

    /**
     * Reads one stored day. A bad date or label, a total or hourly count that is not a number
     * from 0 to 1,000,000, or a count of hours other than 24 gives fallback.
     */
    public static DayRecord parseDay(String value, DayRecord fallback) {
        String[] parts = value.split(",", -1);
        if (parts.length != 4
                || !StorageUsageCalculator.datePattern.matches(parts[0])
                || !StorageUsageCalculator.namePattern.matches(parts[1])) {
            return fallback;
        }
        Long total = stepValue(parts[2]);
        String[] hours = parts[3].split(";", -1);
        if (total == null || hours.length != 24) {
            return fallback;
        }
        List<Long> hourly = new ArrayList<>(24);
        for (String hour : hours) {
            Long steps = stepValue(hour);
            if (steps == null) {
                return fallback;
            }
            hourly.add(steps);
        }
        return new DayRecord(parts[0], parts[1], total, hourly);
    }

    private static Long stepValue(String text) {
        Long value = StringsKt.toLongOrNull(text);
        return value != null && value >= 0L && value <= MAX_STEP_VALUE ? value : null;
    }

    /**
     * The stored form of day that parseDay reads back.
     */
    public static String formatDay(DayRecord day) {
        StringBuilder hours = new StringBuilder();
        for (Long steps : day.hourlySteps) {
            hours.append(hours.length() == 0 ? "" : ";").append(steps);
        }
        return day.date + "," + day.label + "," + day.totalSteps + "," + hours;
    }
}

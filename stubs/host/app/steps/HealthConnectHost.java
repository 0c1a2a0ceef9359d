/*
 * Stand-in for the Health Connect service, a platform service that Robolectric lacks. install()
 * registers a "healthconnect" binder, so the real client finds the service, and grants the app's
 * READ_STEPS or not, as the user would in Health Connect. As a shadow of HealthConnectManager it
 * answers the two aggregate calls by summing the step records it holds: a record counts in a
 * range when its start lies inside it.
 */
package app.steps;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.health.connect.AggregateRecordsGroupedByDurationResponse;
import android.health.connect.AggregateRecordsRequest;
import android.health.connect.AggregateRecordsResponse;
import android.health.connect.AggregateResult;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.TimeInstantRangeFilter;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.datatypes.AggregationType;
import android.os.OutcomeReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

@Implements(value = HealthConnectManager.class, minSdk = 34)
public class HealthConnectHost {
    private static final String SERVICE = "healthconnect";
    public static final String READ_STEPS = "android.permission.health.READ_STEPS";
    /** Each record: start and end in epoch ms, then the steps. */
    public static final List<long[]> records = Collections.synchronizedList(new ArrayList<>());
    /** When set, the service answers every call with this error, as a failing service would. */
    public static volatile HealthConnectException failure;

    /** Makes the service present or absent, grants READ_STEPS or not, and drops all records. */
    public static void install(Application app, boolean present, boolean granted) {
        records.clear();
        failure = null;
        if (present) {
            IHealthConnectService service = (IHealthConnectService) Proxy.newProxyInstance(
                    IHealthConnectService.class.getClassLoader(),
                    new Class<?>[]{IHealthConnectService.class},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
            ShadowServiceManager.addBinderService(SERVICE, IHealthConnectService.class, service);
        }
        ShadowServiceManager.setServiceAvailability(SERVICE, present);
        if (granted) {
            shadowOf(app).grantPermissions(READ_STEPS);
        } else {
            shadowOf(app).denyPermissions(READ_STEPS);
        }
        // The client reads the grant from the app's package info.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissionsFlags = new int[info.requestedPermissions.length];
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            boolean steps = READ_STEPS.equals(info.requestedPermissions[i]);
            info.requestedPermissionsFlags[i] = steps && granted ? PackageInfo.REQUESTED_PERMISSION_GRANTED : 0;
        }
    }

    public static void add(Instant start, Instant end, long steps) {
        records.add(new long[]{start.toEpochMilli(), end.toEpochMilli(), steps});
    }

    /**
     * Reads records from lines "days before today,start,end,steps" with local times, as in
     * "1,08:00,08:30,1200"; blank lines and lines starting with # are skipped.
     */
    public static void load(InputStream data) throws IOException {
        ZoneId zone = ZoneId.systemDefault();
        BufferedReader reader = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split(",");
            LocalDate day = LocalDate.now(zone).minusDays(Long.parseLong(parts[0].trim()));
            add(day.atTime(LocalTime.parse(parts[1].trim())).atZone(zone).toInstant(),
                    day.atTime(LocalTime.parse(parts[2].trim())).atZone(zone).toInstant(),
                    Long.parseLong(parts[3].trim()));
        }
    }

    private static long sum(long from, long to) {
        long total = 0;
        synchronized (records) {
            for (long[] record : records) {
                if (record[0] >= from && record[0] < to) {
                    total += record[2];
                }
            }
        }
        return total;
    }

    private static Map<Integer, AggregateResult<?>> result(AggregationType<?> type, long steps) {
        AggregateResult<Long> result = new AggregateResult<>(steps);
        result.setDataOrigins(Collections.emptyList());
        return Collections.singletonMap(type.getAggregationTypeIdentifier(), result);
    }

    private static boolean refused(OutcomeReceiver<?, HealthConnectException> callback) {
        if (failure != null) {
            callback.onError(failure);
            return true;
        }
        if (RuntimeEnvironment.getApplication().checkSelfPermission(READ_STEPS)
                == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        callback.onError(new HealthConnectException(HealthConnectException.ERROR_SECURITY,
                "Caller doesn't have " + READ_STEPS));
        return true;
    }

    @Implementation
    protected <T> void aggregate(AggregateRecordsRequest<T> request, Executor executor,
            OutcomeReceiver<AggregateRecordsResponse<T>, HealthConnectException> callback) {
        executor.execute(() -> {
            if (refused(callback)) {
                return;
            }
            TimeInstantRangeFilter range = (TimeInstantRangeFilter) request.getTimeRangeFilter();
            long steps = sum(range.getStartTime().toEpochMilli(), range.getEndTime().toEpochMilli());
            AggregationType<T> type = request.getAggregationTypes().iterator().next();
            callback.onResult(new AggregateRecordsResponse<>(result(type, steps)));
        });
    }

    /** One bucket for each slice of the range that holds records. */
    @Implementation
    protected <T> void aggregateGroupByDuration(AggregateRecordsRequest<T> request, Duration duration,
            Executor executor,
            OutcomeReceiver<List<AggregateRecordsGroupedByDurationResponse<T>>, HealthConnectException> callback) {
        executor.execute(() -> {
            if (refused(callback)) {
                return;
            }
            TimeInstantRangeFilter range = (TimeInstantRangeFilter) request.getTimeRangeFilter();
            AggregationType<T> type = request.getAggregationTypes().iterator().next();
            List<AggregateRecordsGroupedByDurationResponse<T>> buckets = new ArrayList<>();
            Instant end = range.getEndTime();
            for (Instant start = range.getStartTime(); start.isBefore(end); start = start.plus(duration)) {
                Instant sliceEnd = start.plus(duration).isAfter(end) ? end : start.plus(duration);
                long steps = sum(start.toEpochMilli(), sliceEnd.toEpochMilli());
                if (steps > 0) {
                    buckets.add(new AggregateRecordsGroupedByDurationResponse<>(start, sliceEnd, result(type, steps)));
                }
            }
            callback.onResult(buckets);
        });
    }
}

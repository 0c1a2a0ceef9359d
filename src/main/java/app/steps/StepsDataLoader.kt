/*
 * Reads step counts from Health Connect for all of yesterday and for today up to now, in the
 * system time zone, and wraps them in a SyncResult. load gets its client from the provider and
 * returns Unavailable when there is none. readSteps makes one aggregate call for each day's total.
 * A single grouped request from yesterday's start to now fills hour-by-hour arrays for both days.
 */
package app.steps

import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateGroupByDurationRequest
import androidx.health.connect.client.request.AggregateRequest
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.CancellationException

// Upper bound for every step count read or summed up.
private const val MAX_STEP_VALUE = 1_000_000L

class StepsDataLoader(
    private val provider: HealthConnectProvider
) {
    suspend fun load(): SyncResult {
        val client = provider.getOrCreateClient()
            ?: return SyncResult.Unavailable

        return try {
            val zone = ZoneId.systemDefault()
            val today = LocalDate.now(zone)
            val yesterday = today.minusDays(1)
            // Labels use a two-digit day and a short month name, fixed to Locale.US so they do not
            // follow the device language.
            val formatter = DateTimeFormatter.ofPattern("dd MMM", Locale.US)

            val yesterdayStart = yesterday.atStartOfDay(zone).toInstant()
            val todayStart = today.atStartOfDay(zone).toInstant()
            val now = Instant.now()

            // A day's total is read only when its range is non-empty, and an empty range counts as
            // 0.
            val yesterdaySteps = if (todayStart.isAfter(yesterdayStart)) {
                readSteps(client, yesterdayStart, todayStart)
            } else {
                0L
            }

            // Right at local midnight, now can equal todayStart, so today stays at 0 without a
            // request.
            val todaySteps = if (now.isAfter(todayStart)) {
                readSteps(client, todayStart, now)
            } else {
                0L
            }

            // Each index is a local hour of the day (0–23) in the system zone.
            val todayHourly = LongArray(24)
            val yesterdayHourly = LongArray(24)

            // Hourly buckets are optional: any failure here, other than cancellation, keeps what
            // was filled so far.
            if (now.isAfter(yesterdayStart)) {
                runCatching {
                    val response = client.aggregateGroupByDuration(
                        AggregateGroupByDurationRequest(
                            metrics = setOf(StepsRecord.COUNT_TOTAL),
                            timeRangeFilter = TimeRangeFilter.between(yesterdayStart, now),
                            timeRangeSlicer = Duration.ofHours(1)
                        )
                    )
                    // A bucket is placed by the local date and hour of its start time, and buckets
                    // on any other date are dropped. When two buckets share a local hour, as on a
                    // day when clocks go back, their values are added. For example, 700 and 500
                    // give 1200, still capped at MAX_STEP_VALUE.
                    response.forEach { bucket ->
                        val day = bucket.startTime.atZone(zone).toLocalDate()
                        val hour = bucket.startTime.atZone(zone).hour.coerceIn(0, 23)
                        val value = (bucket.result[StepsRecord.COUNT_TOTAL]
                            ?: 0L)
                            .coerceIn(0L, MAX_STEP_VALUE)
                        when (day) {
                            today -> todayHourly[hour] = (todayHourly[hour] + value)
                                .coerceIn(0L, MAX_STEP_VALUE)

                            yesterday -> yesterdayHourly[hour] =
                                (yesterdayHourly[hour] + value)
                                    .coerceIn(0L, MAX_STEP_VALUE)
                        }
                    }
                }.onFailure { if (it is CancellationException) throw it }
            }

            SyncResult.Success(
                StepSummary(
                    today = DayRecord(
                        date = today.toString(),
                        label = today.format(formatter),
                        totalSteps = todaySteps,
                        hourlySteps = todayHourly.toList()
                    ),
                    yesterday = DayRecord(
                        date = yesterday.toString(),
                        label = yesterday.format(formatter),
                        totalSteps = yesterdaySteps,
                        hourlySteps = yesterdayHourly.toList()
                    ),
                    updatedAtEpochMs = System.currentTimeMillis()
                )
            )
        } catch (exception: CancellationException) {
            throw exception
        } catch (e: SecurityException) {
            // A missing permission surfaces as a SecurityException and is reported separately from
            // other failures.
            SyncResult.PermissionDenied
        } catch (e: Exception) {
            // Dropping the cached client makes the next getOrCreateClient call build a fresh one.
            provider.client = null
            SyncResult.Failed
        }
    }

    private suspend fun readSteps(
        client: HealthConnectClient,
        start: Instant,
        end: Instant
    ): Long {
        val response = client.aggregate(
            AggregateRequest(
                metrics = setOf(StepsRecord.COUNT_TOTAL),
                timeRangeFilter = TimeRangeFilter.between(start, end)
            )
        )
        // When no data exists, the metric is absent and the count is 0. Larger values are capped,
        // so 1_200_000 becomes 1_000_000.
        return (response[StepsRecord.COUNT_TOTAL] ?: 0L)
            .coerceIn(0L, MAX_STEP_VALUE)
    }
}

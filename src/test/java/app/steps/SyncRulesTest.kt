/*
 * Exercises StepsDataLoader and SyncViewModel against the records that HealthConnectHost holds.
 * The loader turns aggregate answers into today's and yesterday's DayRecords, with 24 local hours
 * and a one-million step cap. It gives PermissionDenied or Failed instead when the read is refused
 * or fails. SyncAction turns those results, and an absent service, into messages on UiState.
 * StoreCompanion.parseDay is checked on its own.
 */
package app.steps

import android.health.connect.HealthConnectException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate
import java.time.ZoneId

/** The rules that a sync rests on: the loader's days and hours, SyncAction's failures, the stored days. */
@RunWith(RobolectricTestRunner::class)
class SyncRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val zone = ZoneId.systemDefault()
    private val todayStart = LocalDate.now(zone).atStartOfDay(zone).toInstant()

    @Before
    fun setUp() = AppHost.install()

    private fun load(provider: HealthConnectProvider = HealthConnectProvider(app)) =
        runBlocking { StepsDataLoader(provider).load() }

    @Test
    fun loaderSplitsIntoDaysAndLocalHoursWithinTheCap() {
        // On a day without a clock change, fourteen hours before today's start is 10:00 yesterday,
        // so both records below fall in hour 10: 300 + 200 = 500.
        val yesterday10 = todayStart.minusSeconds(14 * 3600)
        HealthConnectHost.add(yesterday10.plusSeconds(60), yesterday10.plusSeconds(600), 300)
        HealthConnectHost.add(yesterday10.plusSeconds(2700), yesterday10.plusSeconds(3000), 200)
        // Two million steps are capped to 1,000,000, both in today's total and in hour 0.
        HealthConnectHost.add(todayStart.plusSeconds(1), todayStart.plusSeconds(60), 2_000_000)
        // This record starts on the day before yesterday, so neither day counts it.
        HealthConnectHost.add(todayStart.minusSeconds(30 * 3600), todayStart.minusSeconds(29 * 3600), 999)

        val summary = (load() as SyncResult.Success).summary
        assertEquals(1_000_000L, summary.today.totalSteps)
        assertEquals(1_000_000L, summary.today.hourlySteps[0])
        assertEquals(500L, summary.yesterday.totalSteps)
        assertEquals(24, summary.yesterday.hourlySteps.size)
        assertEquals(500L, summary.yesterday.hourlySteps[10])
        assertEquals(500L, summary.yesterday.hourlySteps.sum())
        assertEquals(LocalDate.now(zone).minusDays(1).toString(), summary.yesterday.date)
    }

    @Test
    fun loaderReportsRefusedAndFailedReads() {
        AppHost.install(granted = false)
        assertSame(SyncResult.PermissionDenied, load())

        AppHost.install()
        HealthConnectHost.failure = HealthConnectException(HealthConnectException.ERROR_INTERNAL, "down")
        val provider = HealthConnectProvider(app)
        assertSame(SyncResult.Failed, load(provider))
        // After a failed read, the provider no longer keeps its client.
        assertNull(provider.client)
    }

    private fun syncMessage(): UiState {
        val storage = StorageUsageCalculator.COMPANION.create<StorageUsageCalculator>(app)
        val provider = HealthConnectProvider(app)
        val model = SyncViewModel(app, StepsRepository(provider, StepsDataLoader(provider)), storage, CoroutineScope(Dispatchers.Unconfined))
        // The model's scope is Unconfined, so coroutines launched there start on this thread.
        runBlocking { SyncAction(model)() }
        return model.state.value
    }

    @Test
    fun syncActionShowsEachFailure() {
        AppHost.install(present = false)
        var state = syncMessage()
        assertEquals("Health Connect is not available on this device", state.errorMessage)
        assertEquals(SyncAvailability.NOT_SUPPORTED, state.availability)

        AppHost.install(granted = false)
        assertEquals("Permission to read steps is needed", syncMessage().errorMessage)

        AppHost.install()
        HealthConnectHost.failure = HealthConnectException(HealthConnectException.ERROR_INTERNAL, "down")
        state = syncMessage()
        assertEquals("Sync failed. Try again.", state.errorMessage)
        assertEquals(false, state.isSyncing)
        // A failed sync ends syncing and is not counted.
        assertEquals(0, state.syncCount)
    }

    @Test
    fun parseDayRefusesABadDay() {
        val fallback = DayRecord("2026-01-01", "01 Jan", 0, List(24) { 0L })
        val hours = List(24) { if (it == 9) 40L else 0L }.joinToString(";")
        // A day line is date,label,total and 24 semicolon-separated hours; here it holds 40 steps
        // in hour 9.
        assertEquals(DayRecord("2026-12-15", "15 Dec", 40, List(24) { if (it == 9) 40L else 0L }),
            StoreCompanion.parseDay("2026-12-15,15 Dec,40,$hours", fallback))
        // Each bad line breaks one rule: an unpadded day, an underscore in the label, a negative
        // total, a total over 1,000,000, only 23 hours, a non-numeric total or no hours. Each one
        // gives back the fallback object itself.
        for (bad in listOf(
            "2026-12-1,15 Dec,40,$hours", "2026-12-15,15_Dec,40,$hours", "2026-12-15,15 Dec,-1,$hours",
            "2026-12-15,15 Dec,1000001,$hours", "2026-12-15,15 Dec,40,${hours.substringAfter(';')}",
            "2026-12-15,15 Dec,forty,$hours", "2026-12-15,15 Dec,40",
        )) {
            assertSame(bad, fallback, StoreCompanion.parseDay(bad, fallback))
        }
    }
}

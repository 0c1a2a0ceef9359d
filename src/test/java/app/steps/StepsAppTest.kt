/*
 * Runs the app's user flows through the Activity with AppHost, against two Health Connect records
 * placed on either side of local midnight. The home screen shows a day heading and a step count,
 * and Sync fills in both days. The synced counts survive a restart. The storage screen shows the
 * bytes in use and erases data only after confirmation.
 */
package app.steps

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The jobs as a user does them, through the Activity. */
@RunWith(RobolectricTestRunner::class)
class StepsAppTest {
    private val zone = ZoneId.systemDefault()
    /**
     * Formats a local date as the app's headings do, day then short month in US English, for
     * example 05 Mar.
     */
    private fun label(daysAgo: Long) =
        LocalDate.now(zone).minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd MMM", Locale.US))

    @Before
    fun setUp() {
        AppHost.install()
        val startOfToday = LocalDate.now(zone).atStartOfDay(zone).toInstant()
        // 4200 steps starting two hours before local midnight count for yesterday; 1234 steps
        // starting a second after it count for today.
        HealthConnectHost.add(startOfToday.minusSeconds(7200), startOfToday.minusSeconds(6000), 4200)
        HealthConnectHost.add(startOfToday.plusSeconds(1), startOfToday.plusSeconds(60), 1234)
    }

    @Test
    fun opensOnTodayAndSwitchesDays() {
        val activity = AppHost.open().get()
        // Before any sync, today shows 0, not the host's records.
        assertEquals(listOf("Today • ${label(0)}", "0"), AppHost.screen(activity).take(2))
        AppHost.press(activity, "Yesterday")
        assertEquals(listOf("Yesterday • ${label(1)}", "0"), AppHost.screen(activity).take(2))
        AppHost.press(activity, "Today")
        assertEquals("Today • ${label(0)}", AppHost.screen(activity)[0])
    }

    @Test
    fun syncShowsBothDaysAndKeepsThemAcrossStarts() {
        var controller = AppHost.open()
        AppHost.press(controller.get(), "Sync")
        assertEquals(listOf("Today • ${label(0)}", "1,234", "Steps synced"), AppHost.screen(controller.get()).take(3))
        AppHost.press(controller.get(), "Yesterday")
        assertEquals("4,200", AppHost.screen(controller.get())[1])
        // Only the Sync press counts; switching days leaves syncCount at 1.
        assertEquals(1, controller.get().viewModel.state.value.syncCount)

        controller = AppHost.restart(controller)
        // The restarted Activity shows today's synced count without a new sync.
        assertEquals("1,234", AppHost.screen(controller.get())[1])
    }

    @Test
    fun storageScreenShowsUseAndErases() {
        val activity = AppHost.open().get()
        AppHost.press(activity, "Sync")
        AppHost.press(activity, "Storage")
        val use = AppHost.screen(activity)[0]
        assertTrue(use, use.matches(Regex("Storage in use: [1-9]\\d* B")))

        AppHost.press(activity, "Erase data")
        val dialog = AppHost.screen(activity)[1]
        assertTrue(dialog, dialog.contains("Today (${label(0)}): 1,234 steps"))
        AppHost.press(activity, "Cancel")
        AppHost.press(activity, "Back")
        assertEquals("1,234", AppHost.screen(activity)[1])

        AppHost.press(activity, "Storage")
        AppHost.press(activity, "Erase data")
        AppHost.press(activity, "Confirm")
        assertEquals(listOf("Today • ${label(0)}", "0"), AppHost.screen(activity).take(2))
        // After confirming, the encrypted steps file no longer reads back.
        assertEquals(null, SecureFileStore.instance!!.readDecrypted("stepslife_steps.enc"))
    }
}

/*
 * The start: runs StepsActivity in its host, Robolectric, as a user would. It presses the
 * controls labelled in -Dtaps, in order (a step "restart" closes the app and opens it again), and
 * after each step prints the texts and control labels on screen and writes target/screens/N.png.
 * Host settings: -Dhc.data=FILE (step records, default stubs/host/steps.csv), -Dhc.absent=true
 * (no Health Connect service), -Dhc.denied=true (READ_STEPS not granted).
 */
package app.steps

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        AppHost.install(!System.getProperty("hc.absent").toBoolean(), !System.getProperty("hc.denied").toBoolean())
        val data = System.getProperty("hc.data")
        (if (data.isNullOrEmpty()) javaClass.getResourceAsStream("/steps.csv")!! else File(data).inputStream())
            .use { HealthConnectHost.load(it) }
        var controller = AppHost.open()
        show(controller.get(), 0, "start")
        val taps = System.getProperty("taps").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        taps.forEachIndexed { index, label ->
            if (label == "restart") controller = AppHost.restart(controller) else AppHost.press(controller.get(), label)
            show(controller.get(), index + 1, label)
        }
    }

    private fun show(activity: Activity, step: Int, label: String) {
        println("--- $step: $label ---")
        AppHost.screen(activity).forEach(::println)
        val root = activity.window.decorView
        try {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/$step.png")
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("(picture: $file)")
        } catch (e: Exception) {
            println("(no picture: $e)")
        }
    }
}

/** The host's side of a run, shared by the start and the tests. */
object AppHost {
    /** A fresh device: no stored app objects or keys, Health Connect present or not, READ_STEPS granted or not. */
    fun install(present: Boolean = true, granted: Boolean = true) {
        SecureFileStore.instance = null
        StorageUsageCalculator.instance = null
        AndroidKeyStoreProvider.install()
        HealthConnectHost.install(RuntimeEnvironment.getApplication(), present, granted)
    }

    fun open(): ActivityController<StepsActivity> = Robolectric.buildActivity(StepsActivity::class.java).setup()

    fun restart(controller: ActivityController<StepsActivity>): ActivityController<StepsActivity> {
        controller.pause().stop().destroy()
        return open().also { settle() }
    }

    /** Presses the control labelled [label], then lets the app settle. */
    fun press(activity: Activity, label: String) {
        views(activity.window.decorView).filterIsInstance<Button>()
            .firstOrNull { it.text.toString() == label }?.performClick() ?: error("No control labelled \"$label\" on screen")
        settle()
    }

    /** The texts on screen, controls as [label]. */
    fun screen(activity: Activity): List<String> = views(activity.window.decorView).filterIsInstance<TextView>()
        .map { if (it is Button) "[${it.text}]" else it.text.toString() }

    /** Lets the app's coroutines and the service's answers run, 2 s of app time in all. */
    fun settle() = repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
}

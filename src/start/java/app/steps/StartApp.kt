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
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        AndroidKeyStoreProvider.install()
        HealthConnectHost.install(
            RuntimeEnvironment.getApplication(),
            !System.getProperty("hc.absent").toBoolean(),
            !System.getProperty("hc.denied").toBoolean(),
        )
        val data = System.getProperty("hc.data")
        (if (data.isNullOrEmpty()) javaClass.getResourceAsStream("/steps.csv")!! else File(data).inputStream())
            .use { HealthConnectHost.load(it) }
        var controller = Robolectric.buildActivity(StepsActivity::class.java).setup()
        show(controller.get(), 0, "start")
        val taps = System.getProperty("taps").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        taps.forEachIndexed { index, label ->
            if (label == "restart") {
                controller.pause().stop().destroy()
                controller = Robolectric.buildActivity(StepsActivity::class.java).setup()
            } else {
                val control = views(controller.get().window.decorView).filterIsInstance<Button>()
                    .firstOrNull { it.text.toString() == label } ?: error("No control labelled \"$label\" on screen")
                control.performClick()
            }
            settle()
            show(controller.get(), index + 1, label)
        }
    }

    /** Lets the app's coroutines and the service's answers run, 2 s of app time in all. */
    private fun settle() = repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun show(activity: Activity, step: Int, label: String) {
        println("--- $step: $label ---")
        views(activity.window.decorView).filterIsInstance<TextView>().forEach {
            println(if (it is Button) "[${it.text}]" else it.text.toString())
        }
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

/*
 * Walks the chain of activities the app starts from its launch intent, building and resuming each
 * one under Robolectric and saving a PNG of its window. The loop ends when an activity starts
 * nothing further. The fixed 360 by 640 dp screen at xhdpi, which is twice the dp size, gives a
 * 720 by 1280 pixel screen. Native graphics mode is what lets draw produce real pixels.
 */
package at.fenvaria.gpxtrailtracker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as the launcher does, under Robolectric, and writes what each opened activity
 * shows to target/screens/<n>-<Activity>.png. Run it with `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        var intent: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
        var n = 0
        // No privacy acceptance is stored here, so the walk continues from the main screen into
        // the policy activity.
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                    .setup().get()
            // The looper is drained so posted layout and fragment work appear in the picture.
            shadowOf(activity.mainLooper).idle()
            screenshot(activity, File("target/screens/${++n}-${activity.javaClass.simpleName}.png"))
            // nextStartedActivity consumes the started intent, and null ends the loop.
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        // The bitmap takes the decor view's laid-out size. A width or height of zero would make
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Creates target/screens on the first call. Later calls find it already present.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote " + file)
    }
}

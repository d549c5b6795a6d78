/*
 * Checks WebActivity as the privacy policy screen. On MainActivity's first start it is launched
 * with an accept button, and accepting stores the flag and closes it. Later openings hide the
 * button and choose the page by locale. Each loaded URL is also opened from the app's assets, so a
 * page name that is not shipped fails the test.
 */
package at.fenvaria.gpxtrailtracker

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.preference.PreferenceManager
import at.fenvaria.gpxtrailtracker.ui.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyTest {

    /**
     * setup runs create, start and resume, so the view and its loaded URL are in place when this
     * returns.
     */
    private fun open(intent: Intent): WebActivity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()

    /** The URL the page loaded, after checking that the app ships that page. */
    private fun loadedPage(web: WebActivity): String {
        val url = shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        app.assets.open(url.removePrefix("file:///android_asset/")).close()
        return url
    }

    @Test
    fun firstStartAsksForAcceptanceOnce() {
        // With the flag not yet set, MainActivity's first start launches the policy activity.
        val policy = shadowOf(startApp()).nextStartedActivity
        assertEquals(WebActivity::class.java.name, policy.component!!.className)
        val web = open(policy)
        val accept = web.findViewById<Button>(R.id.webViewAcceptButton)
        assertEquals(View.VISIBLE, accept.visibility)
        assertEquals("file:///android_asset/gdpr_en.html", loadedPage(web))

        accept.performClick()
        assertTrue(web.isFinishing)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.pref_privacy_policy_accepted_key), false))
        // Once the policy is accepted, a new start launches nothing.
        assertNull(shadowOf(startApp()).nextStartedActivity)

        // shown again later (as settings does): no button, and in German under a German locale
        RuntimeEnvironment.setQualifiers("de")
        // This reopens with the same intent that showed the button before. The button is now gone,
        // so its visibility follows the stored acceptance.
        val again = open(policy)
        assertEquals(View.GONE, again.findViewById<Button>(R.id.webViewAcceptButton).visibility)
        assertEquals("file:///android_asset/gdpr_de.html", loadedPage(again))
    }

    @Test
    fun outsidePolicyModeLoadsTheGivenPath() {
        val web = open(Intent(app, WebActivity::class.java)
                .putExtra(WebActivity.PATH_KEY, "file:///android_asset/gdpr_de.html")
                .putExtra(WebActivity.PRIVACY_POLICY, false))
        assertEquals(View.GONE, web.findViewById<Button>(R.id.webViewAcceptButton).visibility)
        assertEquals("file:///android_asset/gdpr_de.html", loadedPage(web))
    }
}

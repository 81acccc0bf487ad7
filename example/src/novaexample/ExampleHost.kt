// The start: a short example host app for the SDK, booted under Robolectric (the host here) with the
// Nova API stand-in from stubs/server on a free local port. Run it with the README command.
package novaexample

import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.renrato.nova.sdk.NovaSdkConfig
import com.renrato.nova.sdk.NovaSdkInitializer
import com.renrato.nova.sdk.NovaSdkPortal
import com.renrato.nova.sdk.globalSdkConfig
import novaapi.NovaApiStubServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The host app: it initialises the SDK once, with its own store values and the API address setting. */
class ExampleHostApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        NovaSdkInitializer.init(this, NovaSdkConfig().apply {
            appId = "example-host"
            poiId = "poi-001"
            thirdStoreId = "store-001"
            thirdUid = "clerk-001"
            thirdStoreName = "示例门店"
            thirdOperatorId = "op-001"
            thirdOperatorName = "店员小王"
            apiUrl = System.getProperty("nova.example.apiUrl").orEmpty()
        })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleHostApplication::class)
class ExampleHostRun {
    /**
     * Walks the view tree depth first, in child order, and collects the text of each TextView that
     * is non-blank and isShown, meaning it and every ancestor are visible. Any other leaf view
     * adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun openTheLink() {
        // A bare Activity is enough as the context handed to the SDK. setup() drives it through
        // create, start and resume.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val link = System.getProperty("nova.example.link")!!
        // When the SDK does not claim the link, the test returns normally. With no assertion,
        // JUnit counts that as a success.
        if (!NovaSdkPortal.handleScheme(host, link)) {
            println("Not handled by the SDK: $link")
            return
        }
        // Robolectric records started activities instead of launching them, so the intent the SDK
        // started has to be taken from the shadow and built by hand.
        val intent = shadowOf(host).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(intent.component!!.className) as Class<FragmentActivity>
        // The screen is built with the SDK's own intent so that it receives the extras the SDK put
        // there.
        val screen = Robolectric.buildActivity(screenClass, intent).setup().get()
        // Runs the tasks posted to the main looper, such as fragment transactions and dialog
        // showing, so that the texts read below include them.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        with(globalSdkConfig) { println("Store from the link: $thirdStoreName ($thirdStoreId, poi $poiId), clerk $thirdOperatorName") }
        println("SDK screen opened: ${screenClass.simpleName}")
        println("Texts shown: ${texts(screen.window.decorView)}")
        // A DialogFragment draws in its own window, so its texts are not under the screen's
        // decorView and are read from each dialog's window separately.
        screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().forEach { dialog ->
            println("Dialog shown: ${texts(dialog.dialog!!.window!!.decorView)}")
        }
    }
}

/**
 * The order matters. The salt must be set before NovaApiStubServer is constructed, because it
 * reads the salt as a field. The server must be started and its URL set before JUnitCore runs,
 * because the application reads that URL in onCreate.
 */
fun main() {
    // Tells Robolectric to instrument the Android jars itself rather than use pre-instrumented
    // ones.
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    // A salt passed on the command line is kept; otherwise the default is used. The server and the
    // SDK signer read the same property, so their signatures match.
    System.setProperty("nova-sdk.salt", System.getProperty("nova-sdk.salt") ?: "example-salt")
    System.setProperty("nova.example.link", System.getProperty("nova.example.link")
        ?: "nova-sdk://platformapi/startapp?appId=coupon-verify&novaAppId=example-host&poiId=poi-001" +
            "&thirdStoreId=store-001&thirdUid=clerk-001&thirdStoreName=示例门店&thirdOperatorId=op-001&thirdOperatorName=店员小王")
    // The default port 0 lets the system pick a free port. The actual port only shows up in
    // server.url.
    val server = NovaApiStubServer().start()
    System.setProperty("nova.example.apiUrl", server.url)
    println("Nova API stand-in on ${server.url}")
    val result = JUnitCore.runClasses(ExampleHostRun::class.java)
    result.failures.forEach { println(it.trace) }
    server.stop()
    // The exit code reports the JUnit result: 0 when every test passed, 1 otherwise.
    System.exit(if (result.wasSuccessful()) 0 else 1)
}

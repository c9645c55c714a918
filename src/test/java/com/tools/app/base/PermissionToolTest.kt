/*
 * Runs PermissionTool's request flows on a FragmentActivity and collects the callbacks as strings
 * in results. answer plays the system's reply: it builds the same intent extras the platform uses
 * and calls the activity's private dispatchRequestPermissionsResult through reflection. That call
 * both reports the result and clears the pending request. The tests cover a permission already
 * held, one granted on asking, a denial with no rationale to show, the settings screen intent, and
 * a chained request that asks for each permission in turn.
 */
package com.tools.app.base

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.tools.app.AppContext
import com.tools.app.PermissionTool
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionToolTest {
    private lateinit var activity: FragmentActivity
    /**
     * A shared log of callbacks; JUnit builds a fresh test instance for each test, so each one
     * starts with an empty list.
     */
    private val results = mutableListOf<String>()

    @Before
    fun setUp() {
        AppContext.setup(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    /**
     * The granted callback logs "granted"; the denied one logs whether the denial is permanent.
     */
    private fun ask(permission: String) = PermissionTool.requestPermission(activity, permission, "why",
        { results += "granted" }, { results += "denied permanently=$it" })

    /** The user's answer, delivered the way the system does (which also ends the pending request). */
    private fun answer(result: Int) {
        // Reads the last request that the activity shadow recorded, so the reply carries that
        // request's permissions and request code.
        val request = shadowOf(activity).lastRequestedPermission
        val data = Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { result })
        ReflectionHelpers.callInstanceMethod<Unit>(activity, "dispatchRequestPermissionsResult",
            ClassParameter.from(Int::class.javaPrimitiveType, request.requestCode), ClassParameter.from(Intent::class.java, data))
    }

    @Test
    fun grantedPaths() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // CAMERA is already granted, so the granted callback runs at once and no answer is needed.
        ask(Manifest.permission.CAMERA)
        assertEquals(listOf("granted"), results)

        ask(Manifest.permission.RECORD_AUDIO)
        // A grant answer runs the same callback again, which gives two entries.
        answer(PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf("granted", "granted"), results)
    }

    @Test
    fun deniedPathOffersTheAppSettings() {
        ask(Manifest.permission.RECORD_AUDIO)
        answer(PackageManager.PERMISSION_DENIED)
        // Asked again without a rationale to show: the user said not to ask again.
        assertEquals(listOf("denied permanently=true"), results)

        PermissionTool.openAppSettings()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        // The intent's data is a package URI built from the activity's package name.
        assertEquals("package:" + activity.packageName, intent.dataString)
    }

    @Test
    fun requestAsksEachInTurnThenCallsBack() {
        var done = false
        PermissionTool.request(activity, Manifest.permission.CAMERA to "a", Manifest.permission.READ_PHONE_STATE to "b") { done = true }
        // The permission in the first pair is the first one asked for.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        answer(PackageManager.PERMISSION_DENIED)
        // Denying the first permission does not end the chain: the second is asked for next, and
        // the final callback still waits.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertEquals(false, done)
        answer(PackageManager.PERMISSION_GRANTED)
        // done is set only after the last permission is answered, here after one denial and one
        // grant.
        assertEquals(true, done)
    }
}

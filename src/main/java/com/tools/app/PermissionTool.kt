package com.tools.app

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runtime permissions. A permission the user has turned down before is explained (the rationale)
 * before it is asked again; one turned down for good is reported as such, so the caller can send
 * the user to the app's settings screen.
 */
object PermissionTool {
    private val requestSeq = AtomicInteger()

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(AppContext.getContext(), permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Calls onGranted when the permission is held or given; otherwise onDenied(true) when the user
     * chose not to be asked again, onDenied(false) when it may still be asked.
     */
    fun requestPermission(
        activity: FragmentActivity,
        permission: String,
        rationale: String,
        onGranted: () -> Unit,
        onDenied: (Boolean) -> Unit,
    ) {
        if (hasPermission(permission)) {
            onGranted()
            return
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok) { _, _ -> ask(activity, permission, onGranted, onDenied) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> onDenied(false) }
                .setCancelable(false)
                .show()
        } else {
            ask(activity, permission, onGranted, onDenied)
        }
    }

    private fun ask(activity: FragmentActivity, permission: String, onGranted: () -> Unit, onDenied: (Boolean) -> Unit) {
        var launcher: ActivityResultLauncher<String>? = null
        launcher = activity.activityResultRegistry.register(
            "permission_" + requestSeq.incrementAndGet(), ActivityResultContracts.RequestPermission()
        ) { granted ->
            launcher?.unregister()
            if (granted) onGranted()
            else onDenied(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
        }
        launcher.launch(permission)
    }

    /** Asks for each permission in turn, with its rationale, then calls callback whatever the answers. */
    fun request(activity: FragmentActivity, vararg permissions: Pair<String, String>, callback: () -> Unit) {
        val first = permissions.firstOrNull() ?: return callback()
        val rest = permissions.drop(1).toTypedArray()
        val next = { request(activity, *rest, callback = callback) }
        requestPermission(activity, first.first, first.second, next) { next() }
    }

    /** Opens this app's page in the system settings. */
    fun openAppSettings() {
        val context = AppContext.getContext()
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}

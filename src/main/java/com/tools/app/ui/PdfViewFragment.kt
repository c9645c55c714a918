/*
 * Shows a PDF in a swipeable, double-tap viewer and picks the source by the string's prefix.
 * Content URIs are loaded after a storage permission request. Http URLs go through a download
 * cache. Anything else is read as a local file path. A refused permission leads to a retry dialog
 * or to the app settings, and ResumeOnLifecycleObserver reloads the file once the user comes back.
 */
package com.tools.app.ui

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.zenlenor.king.translator.App
import com.tools.app.PermissionTool
import com.tools.app.R
import com.tools.app.audio.AudioHelper
import com.tools.app.common.FileUtils
import com.tools.app.utils.Logger
import com.tools.app.utils.ResourceUtils
import app.binding.PdfFragmentBinding
import com.tools.app.v7ui.dialog.MessageDialog
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File

class PdfViewFragment : LoadFileFragment() {
    // The binding is inflated through its static inflate method
    private val binding by lazy {
        PdfFragmentBinding.inflate(layoutInflater)
    }
    /**
     * Shared by every load chain, so the loading indicator shown before a permission-granted load
     * is hidden once the document has loaded.
     */
    private val hideLoadingOnLoad = OnLoadCompleteListener {
        hideLoading()
    }

    /**
     * Re-entered after a download, a retry or a return from settings, so every branch must handle
     * being called again with the same arguments.
     */
    override fun loadFile(url: String, format: String) {
        Logger.log("loadFile $format $url")
        when {
            url.startsWith("content") -> {
                // The first callback runs when the permission is granted. The second gets a
                // boolean: true shows the settings dialog and false shows the retry dialog.
                PermissionTool.requestPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, App.getInstance().getString(R.string.permission_apply_external_storage), {
                    showLoading()
                    binding.pdfView.fromUri(Uri.parse(url))
                            .enableSwipe(true)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .onLoad(hideLoadingOnLoad)
                            .load()
                }, {
                    if (it) {
                        MessageDialog(requireActivity()).setMessage(App.getInstance().getString(R.string.permission_to_settings, "存储"))
                                .setPositiveButton(App.getInstance().getString(R.string.go_to_setting)) {
                                    // The wait starts before openAppSettings below. The coroutine
                                    // stays suspended until the observer sees this fragment pause
                                    // and then resume, which is how it reloads the file after the
                                    // user returns from settings.
                                    activity?.lifecycleScope?.launch {
                                        suspendCancellableCoroutine<Unit> { continuation ->
                                            val observer = ResumeOnLifecycleObserver(
                                                    this@PdfViewFragment,
                                                    continuation,
                                                    fragment = this@PdfViewFragment,
                                                    url = url,
                                                    format = format
                                            )
                                            lifecycle.addObserver(observer)
                                            // If the coroutine is cancelled, the observer is
                                            // detached so it cannot trigger a reload later.
                                            continuation.invokeOnCancellation {
                                                lifecycle.removeObserver(observer)
                                            }
                                        }
                                    }
                                    PermissionTool.openAppSettings()
                                }
                                .show()
                    } else {
                        MessageDialog(requireActivity()).setMessage(App.getInstance().getString(R.string.plz_grant_storage))
                                .setPositiveButton(App.getInstance().getString(R.string.ok)) {
                                    // Retrying re-enters loadFile, which asks for the permission
                                    // again.
                                    loadFile(url, format)
                                }
                                .show()
                    }
                })
            }

            url.startsWith("http") -> {
                // The cache path is derived from the URL, so a later call with the same URL finds
                // the downloaded file and skips the network.
                val file = File(AudioHelper.getCachedPath(url, "pdf"))
                if (file.exists()) {
                    binding.pdfView.fromFile(file)
                            .enableSwipe(true)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .onLoad(hideLoadingOnLoad)
                            .load()
                } else {
                    showLoading()
                    FileUtils.download(url, file, object : FileUtils.Companion.DownloadListener {
                        override fun onProgress(progress: Double) {

                        }

                        override fun onSuccess(path: String) {
                            hideLoading()
                            Logger.log("download HTML finish:$path")
                            // The file now exists, so this call takes the cached-file branch
                            // above.
                            loadFile(url, format)
                        }

                        override fun onFailure() {
                            // Deleting the partial file keeps a later call from treating it as a
                            // finished download.
                            ResourceUtils.deleteFile(file)
                            hideLoading()
                        }
                    })
                }
            }

            else -> {
                // Any other string is taken as a filesystem path and loaded with no permission
                // request and no loading indicator.
                val file = File(url)
                binding.pdfView.fromFile(file)
                        .enableSwipe(true)
                        .enableDoubletap(true)
                        .defaultPage(0)
                        .onLoad(hideLoadingOnLoad)
                        .load()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The lazy binding is created on first access, whether that happens here or in loadFile,
        // and both use the same view.
        return binding.root
    }
}

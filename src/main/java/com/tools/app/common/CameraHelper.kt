/*
 * Wraps CameraX for one shared camera session: startCamera obtains the process camera provider
 * asynchronously and, on the main thread, binds preview, still capture and analysis use cases to
 * the caller's lifecycle. The bound ImageCapture and Camera are kept in fields that takePhoto and
 * setFlashMode read, so those calls have no effect on the camera until binding has finished, which
 * is announced by posting CameraReadyEvent on FlowBus. setOrientation stores a rotation value that
 * is handed back with each saved photo.
 */
package com.tools.app.common

import android.content.Context
import android.net.Uri
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import com.tools.app.CameraReadyEvent
import com.tools.app.flowbus.FlowBus
import com.tools.app.utils.Logger
import java.io.File

class CameraHelper {

    companion object {
        /** 单例实例，线程安全 */
        private val sharedInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CameraHelper() }
        fun getInstance(): CameraHelper {
            return sharedInstance
        }
    }
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var preview: Preview? = null
    private var camera: Camera? = null
    private var lensFacing = CameraSelector.LENS_FACING_BACK // 默认后置摄像头
    /**
     * Last value given to setOrientation; it is reported with each successfully saved photo, not
     * applied to the capture itself.
     */
    private var rotation = 0

    interface PhotoCallback {
        /**
         * uri is null when no capture use case is bound or saving failed, and rotation is then 0.
         */
        fun onPhotoSaved(uri: Uri?, rotation: Int)
    }

    private fun bindPreview(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>, context: Context, previewView: PreviewView) {
        // Runs inside the future's listener, so get() returns without waiting; it rethrows if
        // provider setup failed.
        cameraProvider = cameraProviderFuture.get()
        // The back lens is preferred and the front is used only when no back camera exists; with
        // neither, the exception escapes the listener.
        lensFacing = when {
            hasBackCamera() -> CameraSelector.LENS_FACING_BACK
            hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
            else -> throw IllegalStateException("Back and front camera are unavailable")
        }

        val preview = Preview.Builder().build()

        val capture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .build()
        imageCapture = capture
        val analysis = ImageAnalysis.Builder().build()
        imageAnalysis = analysis

        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        cameraProvider?.let {
            // The context must be a LifecycleOwner or the cast throws; binding all three use cases
            // in one call lets one camera serve preview, capture and analysis.
            camera = it.bindToLifecycle(context as LifecycleOwner, cameraSelector, preview,
                capture, analysis)
        }?: throw IllegalStateException("Camera initialization failed.")
        preview.setSurfaceProvider(previewView.surfaceProvider)
        this.preview = preview
        // Listeners can rely on imageCapture and camera being set once this event arrives.
        FlowBus.post(CameraReadyEvent)
    }

    private fun hasBackCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    }

    private fun hasFrontCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
    }

    fun startCamera(context: Context, previewView: PreviewView) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // The listener runs on the main executor, so binding and the fields it sets are touched on
        // the UI thread.
        cameraProviderFuture.addListener(
            { bindPreview(cameraProviderFuture, context, previewView) },
            ContextCompat.getMainExecutor(context),
        )
    }

    fun takePhoto(context: Context, callback: PhotoCallback?) {
        // Without a bound capture use case the callback gets a null result at once, and the block
        // below is skipped.
        if (imageCapture == null) {
            callback?.onPhotoSaved(null, 0)
        }
        imageCapture?.let {
            val mainExecutor = ContextCompat.getMainExecutor(context)
            // Each photo is written to the file path FileUtils supplies for this context.
            val outputOptions = ImageCapture.OutputFileOptions
                .Builder(File(FileUtils.getPhotoPath(context)))
                .build()
            it.takePicture(outputOptions, mainExecutor, object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // rotation is read when saving completes, so a setOrientation call made during
                    // capture is reflected here.
                    callback?.onPhotoSaved(outputFileResults.savedUri, rotation)
                }
                override fun onError(exception: ImageCaptureException) {
                    callback?.onPhotoSaved(null, 0)
                }
            })
        }
    }

    fun setFlashMode(flashMode: Int) {
        // 模式 3 打开手电筒
        if (flashMode == 3) {
            camera?.cameraControl?.enableTorch(true)
        } else {
            camera?.cameraControl?.enableTorch(false)
            // Any other value turns the torch off and becomes the capture use case's flash mode.
            imageCapture?.flashMode = flashMode
        }
    }

    fun setOrientation(ori: Int) {
        // Only a changed value is logged and stored.
        if (rotation != ori) {
            Logger.log("setOritation:$rotation")
            rotation = ori
        }
    }

}

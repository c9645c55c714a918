// Stand-in for CameraX (androidx.camera:camera-core), which no registry reachable here serves and
// whose camera is a device: the error ImageCapture.OnImageSavedCallback.onError receives.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
  /**
   * No error code is taken here, unlike CameraX's constructor, which also takes the code that
   * getImageCaptureError returns.
   */
  public ImageCaptureException(String message, Throwable cause) {
    super(message, cause);
  }
}

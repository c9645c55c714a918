// Stand-in for CameraX (androidx.camera:camera-core), which no registry reachable here serves and
// whose camera is a device: the control of a bound camera (the torch).
package androidx.camera.core;

public interface CameraControl {
  /**
   * This returns nothing here, whereas CameraX's enableTorch returns a ListenableFuture that
   * completes once the torch has changed.
   */
  void enableTorch(boolean torch);
}

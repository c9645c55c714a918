// Stand-in for CameraX (androidx.camera:camera-core), which no registry reachable here serves and
// whose camera is a device: the common type of what ProcessCameraProvider.bindToLifecycle binds.
package androidx.camera.core;

public abstract class UseCase {
  UseCase() {
  }
}

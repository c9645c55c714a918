// Stand-in for CameraX (androidx.camera:camera-core), which no registry reachable here serves and
// whose camera is a device: what ProcessCameraProvider.bindToLifecycle gives back.
package androidx.camera.core;

public interface Camera {
  CameraControl getCameraControl();
}

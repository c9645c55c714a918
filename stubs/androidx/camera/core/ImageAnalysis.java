// Stand-in for CameraX (androidx.camera:camera-core), which no registry reachable here serves and
// whose camera is a device: the analysis use case, which CameraHelper only builds and binds.
package androidx.camera.core;

public final class ImageAnalysis extends UseCase {
  private ImageAnalysis() {
  }

  public static final class Builder {
    public ImageAnalysis build() {
      return new ImageAnalysis();
    }
  }
}

// Stand-in for CameraX (androidx.camera:camera-core), which no registry reachable here serves and
// whose camera is a device: the preview use case. There is no camera picture, so the surface
// provider it is handed (PreviewView's) is only told to show its placeholder.
package androidx.camera.core;

public final class Preview extends UseCase {
  /** Told when a preview wants a place to show its picture. */
  public interface SurfaceProvider {
    void onSurfaceRequested();
  }

  private Preview() {
  }

  public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    // The provider is asked at once here; CameraX asks only when a bound camera needs a surface.
    surfaceProvider.onSurfaceRequested();
  }

  public static final class Builder {
    public Preview build() {
      return new Preview();
    }
  }
}

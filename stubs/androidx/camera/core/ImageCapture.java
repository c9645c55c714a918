// Stand-in for CameraX (androidx.camera:camera-core), which no registry reachable here serves and
// whose camera is a device: the capture use case. A capture writes a real JPEG file, a plain light
// grey placeholder picture of 1280 x 960, to the file asked for, so that photo translation can run
// on it.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
  public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

  private final int captureMode;
  private int flashMode;

  private ImageCapture(int captureMode) {
    this.captureMode = captureMode;
  }

  public int getFlashMode() {
    return flashMode;
  }

  /** Kept for the next capture; the placeholder picture looks the same with any flash mode. */
  public void setFlashMode(int flashMode) {
    this.flashMode = flashMode;
  }

  /** Writes the picture, then tells the callback on the executor. */
  public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback callback) {
    File file = outputFileOptions.file;
    Bitmap picture = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
    picture.eraseColor(0xFFE0E0E0);
    // Minimising latency takes a lower JPEG quality, as a faster capture would.
    int quality = captureMode == CAPTURE_MODE_MINIMIZE_LATENCY ? 85 : 95;
    // The file is written on the calling thread before takePicture returns, whereas CameraX
    // captures and saves in the background.
    try (OutputStream out = new FileOutputStream(file)) {
      picture.compress(Bitmap.CompressFormat.JPEG, quality, out);
    } catch (IOException e) {
      executor.execute(() -> callback.onError(new ImageCaptureException("Cannot write " + file, e)));
      return;
    } finally {
      picture.recycle();
    }
    executor.execute(() -> callback.onImageSaved(new OutputFileResults(Uri.fromFile(file))));
  }

  public static final class Builder {
    /**
     * Unset, this is 0, which CameraX numbers as maximize quality, so the picture is written at
     * quality 95; CameraX's builder defaults to minimize latency.
     */
    private int captureMode;

    public Builder setCaptureMode(int captureMode) {
      this.captureMode = captureMode;
      return this;
    }

    public ImageCapture build() {
      return new ImageCapture(captureMode);
    }
  }

  public static final class OutputFileOptions {
    private final File file;

    private OutputFileOptions(File file) {
      this.file = file;
    }

    public static final class Builder {
      private final File file;

      public Builder(File file) {
        this.file = file;
      }

      public OutputFileOptions build() {
        return new OutputFileOptions(file);
      }
    }
  }

  public static final class OutputFileResults {
    @Nullable private final Uri savedUri;

    private OutputFileResults(@Nullable Uri savedUri) {
      this.savedUri = savedUri;
    }

    @Nullable
    public Uri getSavedUri() {
      return savedUri;
    }
  }

  public interface OnImageSavedCallback {
    void onImageSaved(OutputFileResults outputFileResults);

    void onError(ImageCaptureException exception);
  }
}

// Stand-in for CameraX (androidx.camera:camera-lifecycle), which no registry reachable here serves
// and whose camera is a device. The stand-in device has one camera at the back and one at the
// front; binding ties the chosen one to the lifecycle (its torch goes off when the lifecycle ends)
// and each bind, unbind and torch switch is written to the log (tag CameraX).
package androidx.camera.lifecycle;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
  private static final String TAG = "CameraX";
  private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

  private ProcessCameraProvider() {
  }

  /** The provider is ready at once, so the future is already done. */
  public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
    return new Done<>(INSTANCE);
  }

  public boolean hasCamera(CameraSelector cameraSelector) {
    int lens = cameraSelector.getLensFacing();
    return lens == CameraSelector.LENS_FACING_BACK || lens == CameraSelector.LENS_FACING_FRONT;
  }

  public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
    String name = cameraSelector.getLensFacing() == CameraSelector.LENS_FACING_BACK ? "back" : "front";
    BoundCamera camera = new BoundCamera(name);
    // Only ON_DESTROY is acted on here, whereas CameraX also stops the bound camera on ON_STOP and
    // starts it again on ON_START.
    lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
      @Override
      public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
          source.getLifecycle().removeObserver(this);
          camera.enableTorch(false);
          Log.i(TAG, "unbound " + name + " camera");
        }
      }
    });
    Log.i(TAG, "bound " + name + " camera with " + useCases.length + " use cases");
    return camera;
  }

  private static final class BoundCamera implements Camera, CameraControl {
    private final String name;
    private boolean torch;

    BoundCamera(String name) {
      this.name = name;
    }

    @Override
    public CameraControl getCameraControl() {
      return this;
    }

    @Override
    public void enableTorch(boolean torch) {
      if (this.torch != torch) {
        this.torch = torch;
        Log.i(TAG, "torch " + (torch ? "on" : "off") + " (" + name + " camera)");
      }
    }
  }

  private static final class Done<V> implements ListenableFuture<V> {
    private final V value;

    Done(V value) {
      this.value = value;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
      executor.execute(listener);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
      return false;
    }

    @Override
    public boolean isCancelled() {
      return false;
    }

    @Override
    public boolean isDone() {
      return true;
    }

    @Override
    public V get() {
      return value;
    }

    @Override
    public V get(long timeout, TimeUnit unit) {
      return value;
    }
  }
}

// Stand-in for CameraX (androidx.camera:camera-view), which no registry reachable here serves and
// whose camera is a device: the view a preview shows in. With no camera picture, it shows a plain
// dark grey placeholder once a Preview is given its surface provider.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
  public PreviewView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public Preview.SurfaceProvider getSurfaceProvider() {
    return () -> setBackgroundColor(0xFF303030);
  }
}

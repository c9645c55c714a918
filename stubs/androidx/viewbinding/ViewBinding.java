// Stand-in for androidx.databinding:viewbinding, which no registry reachable here serves: the
// interface that the app's generated view binding classes implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
  @NonNull
  View getRoot();
}

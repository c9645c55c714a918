// Stand-in for the analytics SDK that analytics.AnalyticsSdkHolder hands out, which no registry
// reachable here serves: its start is written to the log (tag AnalyticsSdk) where a test or the
// start command reads it. The token itself is never written.
package analytics;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

public final class AnalyticsSdk {
  AnalyticsSdk() {
  }

  public void init(Context context, @Nullable String deviceId, @Nullable String token) {
    Log.i("AnalyticsSdk", "init device " + deviceId + " token " + (token == null || token.isEmpty() ? "none" : "set"));
  }
}

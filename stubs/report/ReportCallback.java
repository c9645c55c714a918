// Stand-in for the report SDK's callback (package report), which no registry reachable here
// serves: App implements every method; FunReportSdk calls intercept and onReportSuccess.
package report;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface ReportCallback {
  void onReportSuccess();

  void onReportError(ReportError error);

  void onExtraJson(@Nullable String extraJson);

  /** Returning true keeps the report from being sent. */
  boolean intercept(JSONObject reportJson);
}

// Stand-in for the report SDK's device info source (package report), which no registry reachable
// here serves: App implements it; FunReportSdk puts its answers into the activation report.
package report;

import androidx.annotation.Nullable;

public interface DeviceInfoProvider {
  @Nullable
  String getDeviceId();

  @Nullable
  String getOaid();

  @Nullable
  String getNetworkOperator();

  @Nullable
  String getSimOperator();
}

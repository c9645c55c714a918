// Stand-in for the report SDK's configuration (package report), which no registry reachable here
// serves: what App hands to FunReportSdk.init through ReportConfig.Builder.
package report;

import androidx.annotation.Nullable;

public final class ReportConfig {
  // Read by the stand-in FunReportSdk, which lives in another package.
  @Nullable public final String token;
  public final boolean autoReport;
  public final boolean loggedIn;
  @Nullable public final ReportCallback callback;
  @Nullable public final DeviceInfoProvider deviceInfoProvider;
  public final boolean logEnabled;

  private ReportConfig(Builder b) {
    token = b.token;
    autoReport = b.autoReport;
    loggedIn = b.loggedIn;
    callback = b.callback;
    deviceInfoProvider = b.deviceInfoProvider;
    logEnabled = b.logEnabled;
  }

  public static final class Builder {
    private String token;
    private boolean autoReport;
    private boolean loggedIn;
    private ReportCallback callback;
    private DeviceInfoProvider deviceInfoProvider;
    private boolean logEnabled;

    public Builder setToken(@Nullable String token) {
      this.token = token;
      return this;
    }

    public Builder setAutoReport(boolean autoReport) {
      this.autoReport = autoReport;
      return this;
    }

    public Builder setLoggedIn(boolean loggedIn) {
      this.loggedIn = loggedIn;
      return this;
    }

    public Builder setCallback(ReportCallback callback) {
      this.callback = callback;
      return this;
    }

    public Builder setDeviceInfoProvider(DeviceInfoProvider deviceInfoProvider) {
      this.deviceInfoProvider = deviceInfoProvider;
      return this;
    }

    public Builder setLogEnabled(boolean logEnabled) {
      this.logEnabled = logEnabled;
      return this;
    }

    public ReportConfig build() {
      return new ReportConfig(this);
    }
  }
}

// Stand-in for the analytics SDK's holder (package analytics), whose SDK no registry reachable
// here serves: App starts the SDK through getSdk().init.
package analytics;

public final class AnalyticsSdkHolder {
  private static final AnalyticsSdk SDK = new AnalyticsSdk();

  private AnalyticsSdkHolder() {
  }

  public static AnalyticsSdk getSdk() {
    return SDK;
  }
}

// Stand-in for the report SDK com.xhroi.report.sdk.XHReportSdk, which no registry reachable here
// serves: events are written to the log (tag XHReportSdk), one line each, where a test or the
// start command reads them.
package com.xhroi.report.sdk;

import android.util.Log;

public final class XHReportSdk {
  private static final XHReportSdk INSTANCE = new XHReportSdk();

  private XHReportSdk() {
  }

  public static XHReportSdk getInstance() {
    return INSTANCE;
  }

  public void onEvent(String name) {
    Log.i("XHReportSdk", "event " + name);
  }
}

// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TalkingDataSDK), which no
// registry reachable here serves: its start and the crashes it is asked to report are written to
// the log (tag TalkingDataSDK), one line each, where a test or the start command reads them.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public final class TalkingDataSDK {
  private static final String TAG = "TalkingDataSDK";
  private static boolean reportingCrashes;

  private TalkingDataSDK() {
  }

  public static void init(Context context, String appId, String channel, String custom) {
    Log.i(TAG, "init app " + appId + " channel " + channel + " custom " + custom);
  }

  /** With true, an uncaught exception is logged and then passed on to the handler before. */
  public static synchronized void setReportUncaughtExceptions(boolean report) {
    if (report && !reportingCrashes) {
      Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
        if (reportingCrashes) {
          Log.e(TAG, "crash in " + thread.getName(), throwable);
        }
        if (before != null) {
          before.uncaughtException(thread, throwable);
        }
      });
    }
    reportingCrashes = report;
  }
}

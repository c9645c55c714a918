// Stand-in for the report SDK com.fun.report.sdk.FunReportSdk, which no registry reachable here
// serves: events are written to the log (tag FunReportSdk), one line each, where a test or the
// start command reads them; init sends the activation report the same way and tells the config's
// callback.
package com.fun.report.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import report.DeviceInfoProvider;
import report.ReportCallback;
import report.ReportConfig;

public final class FunReportSdk {
  private static final String TAG = "FunReportSdk";
  private static final FunReportSdk INSTANCE = new FunReportSdk();

  public enum PaymentCurrency { CNY }

  private FunReportSdk() {
  }

  public static FunReportSdk getInstance() {
    return INSTANCE;
  }

  /** With auto report on, sends the activation report; its callback runs on the main thread. */
  public void init(Context context, ReportConfig config) {
    if (config.autoReport) {
      new Handler(Looper.getMainLooper()).post(() -> sendActivation(config));
    }
  }

  private static void sendActivation(ReportConfig config) {
    Map<String, Object> fields = new LinkedHashMap<>();
    fields.put("logged_in", config.loggedIn);
    fields.put("has_token", config.token != null && !config.token.isEmpty());
    DeviceInfoProvider info = config.deviceInfoProvider;
    if (info != null) {
      fields.put("device_id", info.getDeviceId());
      fields.put("oaid", info.getOaid());
      fields.put("network_operator", info.getNetworkOperator());
      fields.put("sim_operator", info.getSimOperator());
    }
    JSONObject report = new JSONObject(fields);
    ReportCallback callback = config.callback;
    if (callback != null && callback.intercept(report)) {
      Log.i(TAG, "activation intercepted");
      return;
    }
    // The device details are written only when the app turned the SDK's log on.
    Log.i(TAG, config.logEnabled ? "activation " + report : "activation");
    if (callback != null) {
      callback.onReportSuccess();
    }
  }

  /** The launch report that the home page sends once the SDK is set up. */
  public void report() {
    Log.i(TAG, "launch report");
  }

  public void reportEvent(String name) {
    Log.i(TAG, "event " + name);
  }

  public void reportEvent(String name, Map<String, ?> params) {
    Log.i(TAG, "event " + name + " " + params);
  }

  public void reportEvent(String name, double value, PaymentCurrency currency, Map<String, ?> params) {
    Log.i(TAG, "event " + name + " " + value + " " + currency + " " + params);
  }

  /** Marked "(fun)" in the log: the event is meant for that channel only. */
  public void reportEventOnlyOnFun(String name) {
    Log.i(TAG, "event(fun) " + name);
  }

  /** Marked "(map)" in the log: the event is meant for that channel only. */
  public void reportEventOnlyOnMap(String name, Map<String, ?> params) {
    Log.i(TAG, "event(map) " + name + " " + params);
  }

  /** The maker's server gives this answer; no server is reachable here, so it is false. */
  public boolean isIbuOfTranslate() {
    return false;
  }
}

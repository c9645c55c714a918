/*
 * Gives each XML resource name a static integer identifier, one field per resource.
 */
package com.tools.app;

public final class R$xml {
  /**
   * The private constructor keeps the class from being instantiated, so it only carries static
   * fields.
   */
  private R$xml() {
  }

  /**
   * Values are consecutive, each field one greater than the one above.
   */
  public static int am_honor_sdk_file_paths = 2132017152;

  public static int appinfo = 2132017153;

  public static int network_security_config = 2132017154;

  public static int rapid_response_client_defaults = 2132017155;

  public static int share_file_paths = 2132017156;

  public static int usesdk_packagename = 2132017157;

  public static int util_code_provider_paths = 2132017158;

  public static int xuanhu_provider_paths = 2132017159;
}

// Stand-in for MMKV (com.tencent.mmkv), which the registry serves but whose native library is
// built for Android only and does not load on this JVM. The app calls only initialize, which
// makes the store's root folder (files/mmkv) and gives back its path.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;

public final class MMKV {
  private MMKV() {
  }

  /**
   * Only makes the folder and loads no native library, unlike MMKV's initialize, which loads it
   * first.
   */
  public static String initialize(Context context) {
    File root = new File(context.getFilesDir(), "mmkv");
    root.mkdirs();
    return root.getAbsolutePath();
  }
}

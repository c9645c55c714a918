// Stand-in for Luban (top.zibin.luban), which no registry reachable here serves: compresses each
// given image file into a JPEG in the cache folder luban/ and gives back the new files, in the
// given order. A picture whose longer side is over 1920 px is read at half size, again and again,
// until it is not; the EXIF orientation is carried over, since the callers turn the picture by it.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects paths through with and load, then get re-encodes them one by one on the calling thread
 * and returns the new files.
 */
public final class Luban {
  private Luban() {
  }

  public static Builder with(Context context) {
    return new Builder(context);
  }

  public static final class Builder {
    private final Context context;
    private final List<String> paths = new ArrayList<>();

    private Builder(Context context) {
      this.context = context;
    }

    public Builder load(List<String> paths) {
      this.paths.addAll(paths);
      return this;
    }

    /** Works on the calling thread; throws IOException for a file that is not a readable image. */
    public List<File> get() throws IOException {
      File dir = new File(context.getCacheDir(), "luban");
      dir.mkdirs();
      List<File> results = new ArrayList<>();
      for (int i = 0; i < paths.size(); i++) {
        // Every file is re-encoded here, however small, unlike Luban itself, which returns files
        // under its ignoreBy size (100 KB unless set) unchanged.
        results.add(compress(paths.get(i), new File(dir, System.currentTimeMillis() + "_" + i + ".jpg")));
      }
      return results;
    }

    private static File compress(String path, File target) throws IOException {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      decode(path, options);
      int longer = Math.max(options.outWidth, options.outHeight);
      options.inJustDecodeBounds = false;
      options.inSampleSize = 1;
      while (longer / options.inSampleSize > 1920) {
        options.inSampleSize *= 2;
      }
      Bitmap bitmap = decode(path, options);
      if (bitmap == null) {
        throw new IOException("Not an image: " + path);
      }
      try (OutputStream out = new FileOutputStream(target)) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
      } finally {
        bitmap.recycle();
      }
      String orientation = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);
      if (orientation != null) {
        ExifInterface exif = new ExifInterface(target.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
      }
      return target;
    }

    // Through a stream of its own: BitmapFactory.decodeFile's closing fails under Robolectric on
    // this JVM.
    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
      try (InputStream in = new FileInputStream(path)) {
        return BitmapFactory.decodeStream(in, null, options);
      }
    }
  }
}

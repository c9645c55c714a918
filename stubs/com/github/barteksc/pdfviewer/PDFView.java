// Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer), which no registry
// reachable here serves and which renders through native code. This view opens the document,
// counts its pages (the "/Type /Page" objects in the file; a file that keeps them in compressed
// object streams counts 0), tells the load listener on the main thread, and shows a plain white
// page with "page / pages" where the rendered page would be. Nothing is drawn from the document.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
  private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private String label = "";

  public PDFView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(Color.WHITE);
    paint.setColor(Color.GRAY);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
  }

  public Configurator fromUri(Uri uri) {
    return new Configurator(() -> getContext().getContentResolver().openInputStream(uri), uri.toString());
  }

  public Configurator fromFile(File file) {
    return new Configurator(() -> new FileInputStream(file), file.getPath());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawText(label, getWidth() / 2f, getHeight() / 2f, paint);
  }

  private interface Source {
    InputStream open() throws IOException;
  }

  public final class Configurator {
    private final Source source;
    private final String name;
    private int defaultPage;
    @Nullable private OnLoadCompleteListener onLoad;

    private Configurator(Source source, String name) {
      this.source = source;
      this.name = name;
    }

    /** The stand-in shows no pages to swipe through, so this changes nothing. */
    public Configurator enableSwipe(boolean enableSwipe) {
      return this;
    }

    /** The stand-in shows no pages to zoom, so this changes nothing. */
    public Configurator enableDoubletap(boolean enableDoubletap) {
      return this;
    }

    public Configurator defaultPage(int defaultPage) {
      this.defaultPage = defaultPage;
      return this;
    }

    public Configurator onLoad(OnLoadCompleteListener onLoad) {
      this.onLoad = onLoad;
      return this;
    }

    /** Reads the document; a document that cannot be read is logged and the listener is not told. */
    public void load() {
      int pages;
      // The whole document is read on the calling thread before load returns, whereas
      // AndroidPdfViewer decodes it in a background task.
      try (InputStream in = source.open()) {
        if (in == null) {
          throw new IOException("No content");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
          bytes.write(buffer, 0, n);
        }
        Matcher matcher = PAGE.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
        pages = 0;
        while (matcher.find()) {
          pages++;
        }
      } catch (IOException e) {
        Log.e("PDFView", "Cannot open " + name, e);
        return;
      }
      int count = pages;
      label = Math.min(defaultPage + 1, count) + " / " + count;
      invalidate();
      OnLoadCompleteListener listener = onLoad;
      if (listener != null) {
        new Handler(Looper.getMainLooper()).post(() -> listener.loadComplete(count));
      }
    }
  }
}

// Stand-in for AndroidPdfViewer (com.github.barteksc:android-pdf-viewer), which no registry
// reachable here serves: told when PDFView has opened a document, with its page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
  void loadComplete(int nbPages);
}

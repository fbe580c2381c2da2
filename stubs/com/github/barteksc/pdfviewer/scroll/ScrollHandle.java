// Stand-in for android-pdf-viewer's ScrollHandle (not served here): the type of the optional page scroll handle.
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}

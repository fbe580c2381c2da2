// Stand-in for android-pdf-viewer's PDFView (not served here; its renderer is native): opens the given PDF, counts its pages and shows which file and page it is on; it renders no page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages\\b");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (file == null) return;
        float y = getHeight() / 2f;
        canvas.drawText(file.getName(), 20, y, paint);
        canvas.drawText("Page " + (currentPage + 1) + " / " + pageCount, 20, y + paint.getTextSize() * 1.5f, paint);
    }

    private void open(File file, int defaultPage) {
        this.file = file;
        pageCount = 0;
        try {
            pageCount = countPages(file);
        } catch (IOException e) {
            Log.e("PDFView", "Cannot open " + file, e);
        }
        currentPage = Math.max(0, Math.min(defaultPage, pageCount - 1));
        invalidate();
    }

    /** Counts the page objects; where they sit in compressed object streams, the page tree's /Count. */
    static int countPages(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) throw new IOException("not a PDF file");
        int pages = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) pages++;
        if (pages == 0) {
            Matcher count = COUNT.matcher(text);
            while (count.find()) {
                pages = Math.max(pages, Integer.parseInt(count.group(1) != null ? count.group(1) : count.group(2)));
            }
        }
        return pages;
    }

    public class Configurator {
        private final File file;
        private int defaultPage;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * This setter and the other option setters except defaultPage keep nothing and return the
         * same configurator, while the library's configurator applies each option when the
         * document loads.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /**
         * The password is dropped, so an encrypted file is only scanned as raw bytes, while the
         * library passes the password to its native renderer to open the document.
         */
        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        /**
         * Opening runs at once on the calling thread here, while the library's load decodes the
         * document in the background.
         */
        public void load() {
            open(file, defaultPage);
        }
    }
}

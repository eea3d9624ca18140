/*
 * Shadows WebView with a text-only page model: each load turns the markup into lines, a posted
 * draw marks the page rendered, and printing writes those lines to a PDF.
 */
package stubs.webkit;

import android.graphics.Picture;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Base64;
import android.webkit.WebView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the WebView renderer, which Robolectric lacks (its WebView draws nothing, fires no
 * PictureListener and prints nothing). Registered for every test in src/test/resources/robolectric.properties.
 * <p>
 * A plain text renderer: a page loaded with loadData / loadDataWithBaseURL is laid out as the lines of
 * its text (20 px a line). Once loaded, the page "draws" on the main looper: progress becomes 100, the
 * content height is known and the PictureListener gets a picture, as after a finished render. A new
 * listener or a new initial scale draws the page again. createPrintDocumentAdapter writes the page's
 * text into the PDF the print path asks for (iText), on the page size it lays out.
 * Everything else is Robolectric's ShadowWebView.
 */
@Implements(WebView.class)
public class ShadowRenderingWebView extends ShadowWebView {
    private static final int LINE_HEIGHT = 20;

    @RealObject
    private WebView realWebView;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebView.PictureListener pictureListener;
    private List<String> pageLines;
    private boolean drawn;
    private boolean drawPending;

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        load(data);
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        load("base64".equals(encoding) ? new String(Base64.decode(data, Base64.DEFAULT)) : data);
    }

    @Implementation
    protected void setPictureListener(WebView.PictureListener listener) {
        pictureListener = listener;
        if (listener != null && pageLines != null) {
            draw();
        }
    }

    @Implementation
    protected void setInitialScale(int scaleInPercent) {
        // The requested scale is ignored and only a redraw is queued, whereas a real WebView
        // applies scaleInPercent as its initial zoom.
        if (pageLines != null) {
            draw();
        }
    }

    @Implementation
    protected int getProgress() {
        return drawn ? 100 : 0;
    }

    @Implementation
    protected int getContentHeight() {
        // Unlike a real WebView, which measures the rendered layout, the height here is the line
        // count times 20, with at least one line once drawn: three lines give 60 and an empty page
        // gives 20.
        return drawn ? Math.max(1, pageLines.size()) * LINE_HEIGHT : 0;
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return new TextPrintAdapter(documentName, pageLines == null ? new ArrayList<String>() : pageLines);
    }

    private void load(String html) {
        pageLines = textLines(html == null ? "" : html);
        drawn = false;
        draw();
    }

    private void draw() {
        if (drawPending) {
            return;
        }
        drawPending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                drawPending = false;
                drawn = true;
                if (pictureListener != null) {
                    pictureListener.onNewPicture(realWebView, new Picture());
                }
            }
        });
    }

    /** The lines of text a browser would show for html, without styling. */
    static List<String> textLines(String html) {
        String s = html.replaceAll("(?is)<!--.*?-->", " ")
                .replaceAll("(?is)<(head|style|script)\\b.*?</\\1\\s*>", " ")
                .replaceAll("\\s+", " ")
                .replaceAll("(?i)<br\\s*/?>", "\n")
                .replaceAll("(?i)</?(p|div|tr|table|thead|tbody|h[1-6]|li|ul|ol|caption)\\b[^>]*>", "\n")
                .replaceAll("(?i)</t[dh]\\s*>", "  ")
                .replaceAll("<[^>]*>", "");
        s = decodeEntities(s);
        List<String> lines = new ArrayList<String>();
        for (String line : s.split("\n")) {
            line = line.replaceAll("[ \\t\\u00a0]+", " ").trim();
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static String decodeEntities(String s) {
        // the legacy forms without ";" (as in "&nbspAva") read as a browser reads them
        Matcher m = Pattern.compile("&(?:(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);|(nbsp|amp|lt|gt|quot))").matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1) != null ? m.group(1) : m.group(2);
            String value;
            if (name.startsWith("#x") || name.startsWith("#X")) {
                value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            } else if (name.startsWith("#")) {
                value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
            } else {
                switch (name.toLowerCase()) {
                    case "nbsp": value = " "; break;
                    case "amp": value = "&"; break;
                    case "lt": value = "<"; break;
                    case "gt": value = ">"; break;
                    case "quot": value = "\""; break;
                    case "apos": value = "'"; break;
                    default: value = m.group(0);
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** Prints the page's lines into the PDF file the print path hands over. */
    private static class TextPrintAdapter extends PrintDocumentAdapter {
        private final String documentName;
        private final List<String> lines;
        private PrintAttributes attributes;

        TextPrintAdapter(String documentName, List<String> lines) {
            this.documentName = documentName;
            this.lines = lines;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
            attributes = newAttributes;
            callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                    .build(), true);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                            CancellationSignal cancellationSignal, WriteResultCallback callback) {
            // The pages argument is ignored and all pages are reported as written. The PDF holds
            // only plain Helvetica text, not the rendered page that a real WebView print adapter
            // produces.
            try {
                Rectangle pageSize = PageSize.LETTER;
                PrintAttributes.MediaSize media = attributes == null ? null : attributes.getMediaSize();
                if (media != null) {
                    pageSize = new Rectangle(media.getWidthMils() * 72f / 1000f, media.getHeightMils() * 72f / 1000f);
                }
                Document document = new Document(pageSize, 36, 36, 36, 36);
                FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
                PdfWriter writer = PdfWriter.getInstance(document, out);
                writer.setCloseStream(false);
                document.open();
                Font font = new Font(Font.FontFamily.HELVETICA, 10);
                for (String line : lines) {
                    document.add(new Paragraph(line, font));
                }
                if (lines.isEmpty()) {
                    document.add(new Paragraph(" ", font));
                }
                document.close();
                out.flush();
            } catch (Exception e) {
                callback.onWriteFailed(e.toString());
                return;
            }
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        }
    }
}

/*
 * Exports the group layout of the current period as a PDF and opens it. run draws the whole group
 * canvas into a bitmap, crops it to the box around the groups plus a small margin, and embeds the
 * crop as a base64 PNG in a short HTML page sized to fit. A WebView renders that page. Its picture
 * listener waits for loading to finish, rescales once if the page is too tall, then hands the view
 * to PdfExporter. When the file is written, the callback restores a dark background if requested
 * and opens the PDF with a view intent.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import android.print.PdfExporter;
import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.GroupUI;
import com.apps.ips.teacheraidepro3.R;
import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class GroupPdfExporter implements Runnable {
    public final GroupUI groupUi;
    /**
     * When true, the callback sets the canvas background back to dark and turns dark mode on after
     * the export.
     */
    public final boolean darkBackground;

    public GroupPdfExporter(GroupUI groupUi, boolean darkBackground) {
        this.groupUi = groupUi;
        this.darkBackground = darkBackground;
    }

    @Override
    public void run() {
        groupUi.canvas.setDrawingCacheEnabled(true);
        final int exportHeight = groupUi.canvas.getHeight();
        final int exportWidth = groupUi.canvas.getWidth();
        // Minimum bounds start at the scaled 1366 limit and maximums at zero, so any group inside
        // that range replaces them.
        int minX = (int) (1366 * groupUi.scale);
        int minY = (int) (1366 * groupUi.scale);
        int maxX = 0;
        int maxY = 0;
        // Builds the smallest box containing each group's top-left position plus its layout width
        // and height.
        for (int g = 0; g < groupUi.groupTotal; g++) {
            if (groupUi.positions[g][0] < minX) minX = groupUi.positions[g][0];
            if (groupUi.positions[g][0] + groupUi.groupLayouts[g].getWidth() > maxX)
                maxX = groupUi.positions[g][0] + groupUi.groupLayouts[g].getWidth();
            if (groupUi.positions[g][1] < minY) minY = groupUi.positions[g][1];
            if (groupUi.positions[g][1] + groupUi.groupLayouts[g].getHeight() > maxY)
                maxY = groupUi.positions[g][1] + groupUi.groupLayouts[g].getHeight();
        }
        // A margin of 10 scaled pixels is added on each side only where it stays above zero or
        // within the scaled 1366 limit.
        if (minX - (int) (10 * groupUi.scale) > 0)
            minX -= (int) (10 * groupUi.scale);
        if (minY - (int) (10 * groupUi.scale) > 0)
            minY -= (int) (10 * groupUi.scale);
        if (maxX + (int) (10 * groupUi.scale) <= (int) (1366 * groupUi.scale))
            maxX += (int) (10 * groupUi.scale);
        if (maxY + (int) (10 * groupUi.scale) <= (int) (1366 * groupUi.scale))
            maxY += (int) (10 * groupUi.scale);
        Bitmap bitmap = Bitmap.createBitmap(exportWidth, exportHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is laid out at its own size and drawn whole; cropping happens afterwards on
        // the bitmap.
        groupUi.canvas.layout(0, 0, exportWidth, exportHeight);
        groupUi.canvas.draw(canvas);
        groupUi.canvas.setDrawingCacheEnabled(false);
        groupUi.canvas.destroyDrawingCache();
        // Crop width and height come from the bounds, so the box must lie inside the drawn bitmap.
        Bitmap cropped = Bitmap.createBitmap(bitmap, minX, minY, maxX - minX, maxY - minY);
        // "*!" is turned back into commas for display, and the heading sits above the image.
        String groupName = groupUi.periodNames[groupUi.currentPeriod].replace("*!", ",") + "&nbsp" + groupUi.getString(R.string.Groups) + "<br><br>";
        String myHtml;
        boolean portrait = false;
        // Wider-than-tall crops fit a 950-pixel width when the ratio passes 1.35, else a 650-pixel
        // height: 1300x650 (ratio 2) becomes 950x475, and 800x700 (ratio about 1.14) becomes
        // 742x650 after integer division.
        if (cropped.getWidth() > cropped.getHeight()) {
            double ratio = (double) cropped.getWidth() / cropped.getHeight();
            if (ratio > 1.35) {
                int newHeight = 950 * cropped.getHeight() / cropped.getWidth();
                ByteArrayOutputStream stream=new ByteArrayOutputStream();
                cropped.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray=stream.toByteArray();
                myHtml = groupName + "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(byteArray)+ "\" height=\"" + newHeight+
                        "\" width=\"" + 950 + "\">";
            } else {
                int newWidth=650*cropped.getWidth() / cropped.getHeight();
                ByteArrayOutputStream stream=new ByteArrayOutputStream();
                cropped.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray=stream.toByteArray();
                myHtml = groupName + "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(byteArray) + "\" height=\"" +  650 +
                        "\" width=\"" + newWidth + "\">";
            }
            // The flag is set for every wider-than-tall crop and passed to the PDF writer as c.
            portrait = true;
        } else {
            // Taller crops mirror this: past a 1.35 height-to-width ratio the height is 950,
            // otherwise the width is 650, so 500x1000 becomes 475x950.
            double ratio =(double) cropped.getHeight() / cropped.getWidth();
            if (ratio >  1.35) {
                int newWidth = 950*cropped.getWidth() / cropped.getHeight();
                ByteArrayOutputStream stream=new ByteArrayOutputStream();
                cropped.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray=stream.toByteArray();
                myHtml = groupName + "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(byteArray)+ "\" height=\"" + 950 +
                        "\" width=\"" +  newWidth + "\">";
            } else {
                int newHeight = 650*cropped.getHeight() / cropped.getWidth();
                ByteArrayOutputStream stream=new ByteArrayOutputStream();
                cropped.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray=stream.toByteArray();
                myHtml = groupName + "<img src=\"data:image/png;base64," + BaseEncoding.base64().encode(byteArray)+ "\" height=\"" + newHeight +
                        "\" width=\"" +  650 + "\">";
            }
        }
        final WebView webView = new WebView(groupUi);
        // The view is laid out at 1000x1400 without being attached to a window, so it has a size
        // to render into.
        webView.layout(0, 0, 1000, 1400);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setPadding(2 * groupUi.gap, 2 * groupUi.gap, 2 * groupUi.gap, 2 * groupUi.gap);
        webView.loadDataWithBaseURL(null, myHtml, "text/html", "utf-8", null);
        final boolean c = portrait;
        webView.setPictureListener(new WebView.PictureListener() {
            // Guards the one-time rescale, so a page still tall after rescaling goes to export
            // instead of being rescaled again.
            public boolean scaleApplied = false;
            @Override
            public void onNewPicture(WebView pdfView, Picture picture) {
                int pdfNewProgress = pdfView.getProgress();
                // Pictures arrive while the page loads; only a finished load with measured content
                // is acted on.
                if (pdfNewProgress == 100 && pdfView.getContentHeight() > 0) {
                    final int ph = pdfView.getContentHeight();
                    // Content taller than the 1400 layout height is rescaled once and redrawn; the
                    // next picture then reaches the export branch.
                    if (ph > 1400 && !scaleApplied) {
                        scaleApplied = true;
                        pdfView.setInitialScale((int) (double) TextBuilders.scrollPositionFromWebView(pdfView, 140000, 1));
                        pdfView.getSettings().setLoadWithOverviewMode(false);
                        pdfView.getSettings().setUseWideViewPort(false);
                        pdfView.invalidate();
                    } else {
                        // The listener is removed first so that further pictures cannot start a
                        // second export.
                        pdfView.setPictureListener(null);
                        Activity activity = groupUi;
                        WebView exportView = webView;
                        // The file name is the period name with \ / ? : " * > < | replaced by "-",
                        // placed under PDF/Groups in the app's external files directory.
                        PdfExporter.createPdfFromWebView(activity, exportView, groupUi.getExternalFilesDir(null),
                                TextBuilders.appendRegexReplaced(groupUi.periodNames[groupUi.currentPeriod], "[\\\\/?:\"*><|]", "-",
                                        TextBuilders.newBuilderWith("/PDF/Groups/"), "_Groups.pdf")
                                , c, new ResultCallback() {
                            @Override
                            public void onResult(String filePath) {
                                if (darkBackground) {
                                    groupUi.canvas.setBackgroundColor(Color.rgb(30, 30, 30));
                                    groupUi.darkMode = true;
                                }
                                // The path is rebuilt the same way as the name given to the
                                // exporter, so both must change together.
                                StringBuilder pathBuilder = new StringBuilder().append(groupUi.getExternalFilesDir(null)).append("/PDF/Groups/");
                                File pdf = new File(TextBuilders.appendRegexReplaced(groupUi.periodNames[groupUi.currentPeriod], "[\\\\/?:\"*><|]", "-", pathBuilder, "_Groups.pdf"));
                                // The authority is the package name plus ".provider" and must
                                // match the FileProvider declared for the app.
                                Uri uri = FileProvider.getUriForFile(groupUi, groupUi.getApplicationContext().getPackageName() + ".provider", pdf);
                                //package manager method of finding if Google PDF opener is installed
                                groupUi.docsAppInstalled = false;
                                // A missing package throws NameNotFoundException and leaves the
                                // flag false, so any PDF viewer can handle the intent.
                                try {
                                    groupUi.getPackageManager().getApplicationInfo("com.google.android.apps.docs", 0);
                                    groupUi.docsAppInstalled = true;
                                } catch (PackageManager.NameNotFoundException e) {}
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                sendIntent.setDataAndType(uri, "application/pdf");
                                if(groupUi.docsAppInstalled)
                                    sendIntent.setPackage("com.google.android.apps.docs");
                                // Grants the receiving app read access to the content URI.
                                sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                groupUi.startActivity(sendIntent);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }
        });
    }
}

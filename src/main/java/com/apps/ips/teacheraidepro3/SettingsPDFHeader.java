/*
 * Settings screen for the header text and logo used on PDF output. onCreate reads the "scale" and
 * "darkMode" extras, loads the stored header text from the "UserDB" preferences, builds the whole
 * layout in code and previews Logo.png from the app's external files directory. Tapping the text
 * preview opens an edit dialog; the more button opens a menu that starts a gallery pick (request
 * code 2) or deletes the logo. onActivityResult turns the picked image into Logo.png and refreshes
 * the preview. Leaving by back or the up arrow commits headerText to preferences.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.listeners.PdfHeaderSaveListener;
import app.ui.listeners.HideKeyboardListener3;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SettingsPDFHeader extends AppCompatActivity {

    /**
     * Preview of Logo.png; onCreate creates it, onActivityResult replaces its bitmap and the
     * delete menu item clears it.
     */
    public ImageView logoView;
    public boolean darkMode = false;
    /**
     * Opened on "UserDB" in onCreate; editor is obtained from it there, so neither may be used
     * before onCreate runs.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    /**
     * Header text in its stored form, where "*!" stands for a comma and "#!" for a line break; it
     * is decoded only for display and written back unchanged on exit.
     */
    public String headerText = "";
    public TextView headerView;
    /**
     * Base spacing in pixels, 5 * scale, set in onCreate.
     */
    public int padding;
    /**
     * Size multiplier taken from the "scale" extra; every pixel size on this screen is a multiple
     * of it.
     */
    public float scale;

    /**
     * Rotates the whole bitmap about the origin; createBitmap fits the result to the rotated
     * bounds, so 90 and 270 swap width and height, and filtering is on to smooth the resampled
     * pixels.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
    }

    /**
     * Decodes the image at a power-of-two reduction so that each side stays at least about 300
     * pixels; the content stream is opened twice, once for the size only and once for the pixels.
     */
    public final Bitmap decodeSampledBitmap(Uri selectedImage)
            throws FileNotFoundException {

        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight and returns no
        // bitmap, so no memory is spent on the full image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, options);

        // The new size we want to scale to
        final int REQUIRED_SIZE = 300;

        // Each step halves both sides only if both halves are still at least 300. Example:
        // 2400x1600 halves to 1200x800 (scale 2), then 600x400 (scale 4); halving again would give
        // 200 in height, so the loop stops and the image decodes at 600x400.
        int scale = 1;
        while (true) {
            if (options.outWidth / 2 < REQUIRED_SIZE || options.outHeight / 2 < REQUIRED_SIZE) {
                break;
            }
            options.outWidth /= 2;
            options.outHeight /= 2;
            scale *= 2;
            if (options.outWidth / 2 < REQUIRED_SIZE || options.outHeight / 2 < REQUIRED_SIZE) {
                break;
            }
            options.outWidth /= 2;
            options.outHeight /= 2;
            scale *= 2;
            if (options.outWidth / 2 < REQUIRED_SIZE || options.outHeight / 2 < REQUIRED_SIZE) {
                break;
            }
            options.outWidth /= 2;
            options.outHeight /= 2;
            scale *= 2;
            if (options.outWidth / 2 < REQUIRED_SIZE || options.outHeight / 2 < REQUIRED_SIZE) {
                break;
            }
            options.outWidth /= 2;
            options.outHeight /= 2;
            scale *= 2;
            if (options.outWidth / 2 < REQUIRED_SIZE || options.outHeight / 2 < REQUIRED_SIZE) {
                break;
            }
            options.outWidth /= 2;
            options.outHeight /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // The sample size from the loop is always a power of two, which decodeStream applies as an
        // exact divisor.
        o2.inSampleSize = scale;
        return BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage), null, o2);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is the one showMoreMenu passes when starting the gallery chooser.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) { //Photo gallery selected

            try {

                Uri selectedImage = data.getData();

                Bitmap bitmap;
                String ur = data.getData().toString();
                // Both branches decode the picked URI; the Photos-provider branch re-parses it
                // from its string form.
                if (ur.startsWith("content://com.google.android.apps.photos.content")) {
                    bitmap = decodeSampledBitmap(Uri.parse(ur));
                } else {
                    bitmap = decodeSampledBitmap(selectedImage);
                }

                // Scale to a fixed height of 500 keeping the aspect ratio
                Bitmap cropped;
                // Scales to 500 pixels high and keeps the aspect ratio in integer math, e.g.
                // 600x400 gives 500 * 600 / 400 = 750 wide.
                int height = 500;
                int width = height * bitmap.getWidth() / bitmap.getHeight();
                cropped = Bitmap.createScaledBitmap(bitmap, width, height, true);

                OutputStream output = null;
                // Logo.png is the single shared logo path read by onCreate, this method and
                // showMoreMenu.
                File filename = new File(getExternalFilesDir(null) + "/Logo.png");
                try {
                    output = new FileOutputStream(filename);
                    // PNG is lossless, so the quality value of 90 has no effect here.
                    cropped.compress(Bitmap.CompressFormat.PNG, 90, output);
                    output.flush();
                    output.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // On Samsung devices the file just written is reloaded and rotated to match the
                // EXIF orientation of the source picture, whose path is read from the MediaStore
                // DATA column.
                if (Build.MANUFACTURER.equals("samsung")) {

                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String picturePath = cursor.getString(columnIndex);

                    ExifInterface exif = new ExifInterface(picturePath);

                    Resources resource = this.getResources();
                    String b = getExternalFilesDir(null) + "/Logo.png";
                    Drawable d = new BitmapDrawable(resource, b);
                    Bitmap capturedBmp = ((BitmapDrawable) d).getBitmap();

                    // EXIF orientation 6 needs a 90 degree turn, 8 needs 270 and 3 needs 180; any
                    // other value leaves the bitmap as loaded.
                    if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6")) {
                        capturedBmp = rotateBitmap(capturedBmp, 90);
                    } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8")) {
                        capturedBmp = rotateBitmap(capturedBmp, 270);
                    } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3")) {
                        capturedBmp = rotateBitmap(capturedBmp, 180);
                    }

                    try {
                        output = new FileOutputStream(filename);
                        // This overwrites the same Logo.png path, now compressed as JPEG.
                        capturedBmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
                        output.flush();
                        output.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                // Preview height is 100 * scale with the width kept in proportion; with scale 2
                // and a 750x500 logo that is 200 high and 200 * 750 / 500 = 300 wide.
                int hImag = (int) (100 * scale);

                Resources resource = this.getResources();
                String b = getExternalFilesDir(null) + "/Logo.png";
                Drawable d = new BitmapDrawable(resource, b);
                int wImag = hImag * ((BitmapDrawable) d).getBitmap().getWidth() / ((BitmapDrawable) d).getBitmap().getHeight();

                // extractThumbnail center-crops to the exact size; because that size keeps the
                // logo's aspect ratio, only rounding is trimmed.
                Bitmap bi = ThumbnailUtils.extractThumbnail(((BitmapDrawable) d).getBitmap(), wImag, hImag);
                logoView.setImageBitmap(bi);

            } catch (Exception e) {

                // Any failure in reading, scaling, writing or rotating the image lands here and is
                // shown to the user as a toast with the exception text.
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }

        }

    }

    @Override
    public void onBackPressed() {

        // commit writes synchronously, so the header text is stored before the activity finishes.
        editor.putString("pdfHeaderText", headerText);
        editor.commit();

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Obtain passed extras
        Bundle extras = getIntent().getExtras();
        // The extras bundle must be present; both values are read straight from it.
        scale = extras.getFloat("scale");
        darkMode = extras.getBoolean("darkMode");

        // The theme is set before any view is created so the views built below use it.
        if (darkMode) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        headerText = prefs.getString("pdfHeaderText", "");

        padding = (int) (scale * 5);

        LinearLayout mainContainer = new LinearLayout(this);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        if (darkMode) {
            mainContainer.setBackgroundColor(Color.BLACK);
        } else {
            mainContainer.setBackgroundColor(getColor(R.color.ToolBarColor2));
        }
        mainContainer.setClipToPadding(false);

        final Toolbar toolbar = new Toolbar(this);
        // The toolbar must be installed as the action bar first; getSupportActionBar below relies
        // on it.
        getDelegate().setSupportActionBar(toolbar);
        Drawable backButton = getDrawable(R.drawable.vector_arrow_back);

        if (darkMode) {
            toolbar.setBackgroundColor(Color.BLACK);
            toolbar.setTitleTextColor(Color.WHITE);
            // MULTIPLY tints the arrow icon to match the title color of the active theme.
            backButton.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            toolbar.setBackgroundColor(getColor(R.color.ToolBarColor2));
            toolbar.setTitleTextColor(Color.DKGRAY);
            backButton.setColorFilter(Color.DKGRAY, PorterDuff.Mode.MULTIPLY);
        }

        // Enabiling Back navigation on Action Bar icon
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(backButton);

        mainContainer.addView(toolbar);

        // Status bar colors follow the theme
        if (!darkMode) {
            // The light-status-bar flag gives dark icons on the light status bar; the dark branch
            // writes the current flags back unchanged.
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(getColor(R.color.ToolBarColor2));
        } else {
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            getWindow().getDecorView().setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.BLACK);
        }

        //TITLE
        TextView titleLabel = new TextView(this);
        titleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        titleLabel.setText(getString(R.string.PDFHeaderTitle));
        titleLabel.setTextSize(16);
        if (darkMode) {
            titleLabel.setTextColor(Color.rgb(230, 230, 230));
        } else {
            titleLabel.setTextColor(Color.rgb(30, 30, 30));
        }
        titleLabel.setPadding(padding * 2, padding, padding * 2, padding * 2);
        mainContainer.addView(titleLabel);

        //TEXT PREVIEW
        int wViewText = (int) (250 * scale);
        int hViewText = (int) (100 * scale);

        LinearLayout textContainer = new LinearLayout(this);
        textContainer.setPadding(padding * 2, padding, padding * 2, padding);
        textContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        headerView = new TextView(this);
        // Decodes the stored markers for display: "*!" becomes a comma and "#!" a line break.
        headerView.setText(headerText.replace("*!", ",").replace("#!", "\n"));
        headerView.setHeight(hViewText);
        headerView.setWidth(wViewText);
        headerView.setPadding(padding, padding, padding, padding);
        if (darkMode) {
            headerView.setTextColor(Color.rgb(210, 210, 210));
            headerView.setBackgroundColor(Color.rgb(70, 70, 70));
        } else {
            headerView.setTextColor(Color.rgb(60, 60, 60));
            headerView.setBackgroundColor(Color.rgb(220, 220, 220));
        }

        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog.Builder alert = new AlertDialog.Builder(SettingsPDFHeader.this);

                LinearLayout layout = new LinearLayout(SettingsPDFHeader.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(padding, padding * 2, padding, padding);

                final TextInputLayout headerLay = new TextInputLayout(SettingsPDFHeader.this);
                headerLay.setHint(getString(R.string.PDFHeaderText));
                headerLay.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_NONE);

                final TextInputEditText headerInp = new TextInputEditText(SettingsPDFHeader.this);
                headerInp.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                headerInp.setTextSize(16);
                headerInp.setSingleLine(false);
                headerInp.setMaxLines(6);
                // The field starts from the decoded text, the same as the preview shows.
                headerInp.setText(headerText.replace("*!", ",").replace("#!", "\n"));
                headerLay.addView(headerInp);

                // Autofill exclusion only exists from API 26 onward, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    headerInp.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
                }

                layout.addView(headerLay);

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard up as the dialog opens, since the field gets focus only
                // after show.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                alert.setTitle(getString(R.string.EnterText));
                alert.setView(layout);
                // Both button listeners receive this activity and the input field.
                alert.setPositiveButton(getString(R.string.Save), new PdfHeaderSaveListener(SettingsPDFHeader.this, headerInp));
                alert.setNegativeButton(getString(R.string.Cancel), new HideKeyboardListener3(SettingsPDFHeader.this, headerInp));
                alert.show();

                // Focus is requested after show so the field is attached to the dialog window.
                headerInp.requestFocus();

            }
        });

        textContainer.addView(headerView);
        mainContainer.addView(textContainer);

        //LOGO LABEL
        LinearLayout logoLabelContainer = new LinearLayout(this);
        logoLabelContainer.setPadding(padding * 2, padding, padding * 2, padding);
        logoLabelContainer.setOrientation(LinearLayout.HORIZONTAL);
        logoLabelContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView logoLabel = new TextView(this);
        logoLabel.setText(getString(R.string.Logo));
        logoLabel.setTextSize(16);
        if (darkMode) {
            logoLabel.setTextColor(Color.rgb(230, 230, 230));
        } else {
            logoLabel.setTextColor(Color.rgb(30, 30, 30));
        }
        logoLabel.setPadding(padding * 2, padding, padding * 2, padding * 2);

        final ImageView moreButton = new ImageView(this);
        moreButton.setImageResource(R.drawable.vector_more_dots_h);
        moreButton.setPadding(padding, padding, padding, padding);
        if (darkMode) {
            moreButton.setColorFilter(getColor(R.color.ToolBarColorDark), PorterDuff.Mode.MULTIPLY);
        } else {
            moreButton.setColorFilter(getColor(R.color.ToolBarColor), PorterDuff.Mode.MULTIPLY);
        }
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is anchored to the button itself.
                showMoreMenu(moreButton);

            }
        });

        logoLabelContainer.addView(logoLabel);
        logoLabelContainer.addView(moreButton);

        mainContainer.addView(logoLabelContainer);

        //LOGO
        int hImag = (int) (100 * scale);
        // The logo slot is a fixed box of 300 by 100 units times scale; the bitmap inside is sized
        // only by height.
        int wImag = (int) (300 * scale);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(wImag, hImag);
        logoView = new ImageView(this);
        logoView.setLayoutParams(imageParams);

        File file1 = new File(getExternalFilesDir(null) + "/Logo.png");
        // Without a saved logo the image view is added empty, and the same size box still takes
        // space in the layout.
        if (file1.exists()) {
            Resources resource = this.getResources();
            Drawable d = new BitmapDrawable(resource, getExternalFilesDir(null) + "/Logo.png");
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            // Width keeps the logo's aspect ratio at the preview height, matching the sizing in
            // onActivityResult.
            Bitmap bi = ThumbnailUtils.extractThumbnail(((BitmapDrawable) d).getBitmap(), hImag * b.getWidth() / b.getHeight(), hImag);
            logoView.setImageBitmap(bi);
        }

        mainContainer.addView(logoView);

        setContentView(mainContainer);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu be shown in the toolbar.
        getMenuInflater().inflate(R.menu.menu_blank, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow saves and closes the same way as onBackPressed.
            case android.R.id.home: //Back nav

                editor.putString("pdfHeaderText", headerText);
                editor.commit();

                finish();

                break;

        }

        // Falls through to the superclass for every item, including home after finish has been
        // called.
        return super.onOptionsItemSelected(item);
    }

    public void showMoreMenu(View view) {

        PopupMenu popup = new PopupMenu(SettingsPDFHeader.this, view);
        // Item id 0 is the gallery pick and id 1 is delete; the click listener below branches on
        // these ids.
        popup.getMenu().add(0, 0, 0, getString(R.string.SelectPhoto)); //groupId | itemId | order | title

        File tempFile = new File(getExternalFilesDir(null) + "/Logo.png");

        // Delete is offered only while Logo.png exists.
        if (tempFile.exists()) {
            popup.getMenu().add(0, 1, 0, getString(R.string.Delete));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) { //Gallery

                    Intent choosePhoto = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    try {
                        // Request code 2 routes the picked image to onActivityResult; an exception
                        // from starting the chooser is swallowed and no pick happens.
                        startActivityForResult(
                                Intent.createChooser(choosePhoto, getString(R.string.SelectPhotoGallery)),
                                2);
                    } catch (Exception e) {
                    }

                }

                if (item.getItemId() == 1) { //Delete

                    File tempFile = new File(getExternalFilesDir(null) + "/Logo.png");
                    // The file is checked again because it may have been removed after the menu
                    // was built; the preview is cleared only when a file was present.
                    if (tempFile.exists()) {
                        tempFile.delete();
                        logoView.setImageBitmap(null);
                    }

                }

                // Returning true marks every click as handled, including ids neither branch
                // matches.
                return true;
            }
        });

        popup.show();

    }

}

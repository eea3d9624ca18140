/*
 * Handles the popup menu on one student's photo. Gallery and Camera hand the work off to the
 * screen. Crop and Delete rebuild the photo's file name from surname, first name and note, with
 * file-name-unsafe characters replaced by dashes, under the Photos folder of the app's external
 * files directory. Crop sends that file to a crop activity with request code 103. Delete removes
 * the file and draws a placeholder into a photo cell.
 */
package app.ui.listeners;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.util.TextBuilders;
import com.apps.ips.teacheraidepro3.R;
import com.apps.ips.teacheraidepro3.StudentPhotos;

import java.io.File;

/**
 * A menu item click listener for the popup menu shown when tapping on a student's
 * photo in {@link StudentPhotos}.
 */
public class StudentPhotoMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final StudentPhotos photos;
    /**
     * Position in surnames, firstNames and notes that is used to build the photo's file name.
     */
    private final int index;

    public StudentPhotoMenuListener(StudentPhotos photos, int index) {
        this.photos = photos;
        this.index = index;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // true marks the item as handled. Any other id returns false so other handlers can act on
        // it.
        switch (item.getItemId()) {
            case R.id.Gallery:
                // Pick an image from the gallery for this student
                photos.pickImage();
                return true;
            case R.id.Camera:
                // Take a new photo
                photos.takePhoto();
                return true;
            case R.id.Crop:
                // Crop the existing photo for this student
                String cropName = photos.surnames[index].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                        + photos.firstNames[index].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                        + photos.notes[index].replaceAll("[\\\\/?:\"*><|]", "-") + ".jpg";
                // For example, surname Lee, first name Ann and note 3/B give Lee_Ann_3-B.jpg. Crop
                // and Delete must build the name the same way to reach the same file.
                String cropPath = photos.getExternalFilesDir(null) + "/Photos/" + cropName;
                File cropFile = new File(cropPath);
                Intent intent = new Intent("com.android.camera.action.CROP");
                Uri cropUri = FileProvider.getUriForFile(photos,
                        photos.getApplicationContext().getPackageName() + ".provider",
                        cropFile);
                intent.setDataAndType(cropUri, "image/*");
                // Both grants are needed because the crop activity reads the source and writes its
                // result back to the same URI.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The output URI is the source URI, so the cropped image replaces the original
                // file.
                intent.putExtra("output", cropUri);
                intent.putExtra("crop", "true");
                // A 1:1 aspect with 256 by 256 output gives a square image.
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 256);
                intent.putExtra("outputY", 256);
                intent.putExtra("return-data", true);
                // Request code 103 identifies this result when it returns to the screen.
                photos.startActivityForResult(intent, 103);
                return true;
            case R.id.Delete:
                // Delete the existing photo file for this student
                String deleteName = photos.surnames[index].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                        + photos.firstNames[index].replaceAll("[\\\\/?:\"*><|]", "-") + "_"
                        + photos.notes[index].replaceAll("[\\\\/?:\"*><|]", "-") + ".jpg";
                String deletePath = photos.getExternalFilesDir(null) + "/Photos/" + deleteName;
                File deleteFile = new File(deletePath);
                // If no file exists, nothing changes and the item still counts as handled.
                if (deleteFile.exists()) {
                    deleteFile.delete();
                    // Replace the photo view with the default placeholder
                    Drawable placeholder = photos.getDrawable(R.drawable.vector_student_profile);
                    // The placeholder bitmap is one cell in size, cellWidth by thumbSize, filled
                    // with the toolbar color.
                    Bitmap bitmapHolder = Bitmap.createBitmap(photos.cellWidth, photos.thumbSize,
                            Bitmap.Config.ARGB_8888);
                    Canvas canvasHolder = new Canvas(bitmapHolder);
                    canvasHolder.drawColor(ContextCompat.getColor(photos, R.color.ToolBarColor));
                    int left = photos.cellWidth / 10;
                    int right = photos.cellWidth * 9 / 10;
                    int other = photos.cellWidth / 10;
                    int bot = photos.thumbSize * 9 / 10;
                    // The icon is inset by a tenth of the cell width at left, top and right and by
                    // a tenth of the height at the bottom. For example, cellWidth 200 and
                    // thumbSize 240 give bounds 20,20 to 180,216.
                    placeholder.setBounds(left, other, right, bot);
                    placeholder.draw(canvasHolder);
                    // Wrap in rounded drawable for uniform style
                    Drawable roundPlaceholder = TextBuilders.createRoundedDrawable(
                            photos.getResources(), bitmapHolder, true);
                    // The placeholder goes into the cell at the screen's selectedIndex.
                    photos.photoViews[photos.selectedIndex].setImageDrawable(roundPlaceholder);
                }
                return true;
            default:
                return false;
        }
    }
}

package com.apps.ips.teacheraidepro3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.speech.tts.TextToSpeech;
import android.view.ActionMode;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import b.i.d.k.b_2;
import app.ui.listeners.CalendarDisplayHelper;
import app.ui.listeners.GradeCalculator;

import com.amazon.device.iap.PurchasingListener;
import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import f.a.d0;
import f.a.n;
import f.a.p0.f_2;
import f.a.p0.j;
import f.a.r;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

public class TeacherAidePro extends AppCompatActivity
 implements TextToSpeech.OnInitListener, PurchasingListener, c.d.a.b.a.a.d.a_2
{
    //---------------------------------------------------
    // Class Variables
    //---------------------------------------------------
    public static final String[] gmailScopes = {"https://www.googleapis.com/auth/gmail.send"};
    public int screenWidth;
    public int bubbleRows;
    public boolean attendanceMode;
    public int cellPadding;
    public int selectedCount;
    public boolean flag;
    public float density;
    public ActionMode.Callback actionModeCallback;
    public int checkIconSize;
    public int headerHeight;
    public boolean gradeColumnMode;
    public String selectedText;
    public ImageView headerImage;
    public int viewMode;
    public boolean categoryEnabled;
    public ImageView seatIcon;
    public boolean loadingData;
    public ImageView groupIcon;
    public int classId;
    public LinearLayout mainLayout;
    public int columnWidth;
    public int firstVisibleRow;
    public int lastVisibleRow;

    public String market = "Google";
    public boolean autoSave = true;
    public boolean isPremium = false;
    public boolean darkMode = false;
    public int selectedIndex2 = 0;
    public int defaultLimit = 6;
    public boolean hasUnsavedChanges = false;
    public String lastSearch = "";
    public ActionMode actionMode = null;
    public String [] gradeLabels = new String[5];
    public int [] categoryColors = new int[5];
    public final String [] attendanceCodes = new String [] {"P", "UA", "TU", "AE", "TE", "W", "E", "D", "C1", "C2", "C3", "C4",};
    public int [] tempValues = new int[5];
    public int studentCount = 0;
    public int assessmentCount = 0;
    public int assignmentCount2 = 0;
    public int selectedAssignmentIndex = -1;
    public int currentYear = 0;
    public int currentTerm = 0;
    public int currentClass = 0;
    public String [] attendanceSymbols = new String[12];
    public String [] attendanceLabels = new String[12];
    public int [] attendanceColors = new int[12];
    public boolean [] studentFlags = new boolean[201];
    public int [] absences = new int[201];
    public int [] absenceCounts = new int[201];
    public String [][] attendanceMarks = new String[201][200];
    public String [][] attendanceComments = new String[201][200];
    public long [] dateMillis = new long[200];
    public String [] assignmentNames2 = new String[200];
    public long [] assignmentDueDates2 = new long[200];
    public String [][] assignmentScores2 = new String[201][200];
    public String [][] assignmentComments = new String[201][200];
    public String [] categoryLabels = new String[200];
    public int [] assignmentMaxPoints = new int[200];
    public final TextView [] firstNameViews = new TextView[201];
    public ImageView [] photoViews = new ImageView[201];
    public TextView [] cellLabels = new TextView[201];
    public LinearLayout [][] cellContainers = new LinearLayout[201][200];
    public TextView [][] scoreViews = new TextView[201][200];
    public LinearLayout [][] cellBorders = new LinearLayout[201][200];
    public TextView [][] commentViews = new TextView[201][200];
    public TextView [] columnTitleViews = new TextView[200];
    public TextView [] columnSubtitleViews = new TextView[200];
    public TextView [] columnFooterViews = new TextView[200];
    public int pageOffset = 0;
    public int completedCount = 0;
    public LinearLayout [] listRows = new LinearLayout[201];
    public LinearLayout [] listPanels = new LinearLayout[201];
    public int cellWidth = 0;
    public int [] periodIds = new int[20];
    public boolean autoSaveEnabled = true;

    // Cell Tap Listener
    public View.OnClickListener cellClickListener2 = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Tags on these views hold the row index plus 1000, so subtracting 1000 gives the
            // student row. The result indexes arrays sized 201, so it must stay between 0 and 200.
            int row = (int) v.getTag() - 1_000;
            // With no action mode running, a tap starts a new selection. Every flag is cleared
            // first so rows left over from an earlier, finished selection are not counted again.
            if(actionMode == null)
            {
                // Reset flags
                for(int tempCount = 0; tempCount < studentCount; tempCount++)
                {
                    studentFlags[tempCount] = false;
                }
            }
            // Each tap toggles the row. An unflagged row becomes selected and shows the check
            // icon; a flagged row is deselected and gets its photo back.
            if(!studentFlags[row])
            {
                // The tapped row is kept in cellPadding, and the crossFadeImage call below reads
                // it from there rather than from row.
                cellPadding = row;
                studentFlags[cellPadding] = true;
                if(darkMode)
                {
                    listRows[row].setBackgroundColor(Color.rgb(80, 80, 80));
                    listPanels[row].setBackgroundColor(Color.rgb(80, 80, 80));
                }
                else
                {
                    listRows[row].setBackgroundColor(Color.rgb(227, 236, 254));
                    listPanels[row].setBackgroundColor(Color.rgb(227, 236, 254));
                }

                // Remove text
                cellLabels[row].setText("");

                // Bitmap dimensions
                int imageSize = checkIconSize;
                // The check drawable is inset by 10 dp on every side of the square bitmap. At
                // density 2.0 the margin is 20 px, so with checkIconSize 96 the icon fills 20..76.
                // checkIconSize must be larger than twice the margin or the bounds collapse.
                int margin = (int) (10 * density);

                // Load check icon
                Drawable cmd = getDrawable(R.drawable.vector_check);

                // Create bitmap
                Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
                // The bitmap is filled with the toolbar colour before the icon is drawn, so the
                // check sits on a solid square instead of a transparent one.
                Canvas canvas = new Canvas(bitmap);
                if(darkMode)
                {
                    canvas.drawColor(getResources().getColor(R.color.ToolBarColorDark, getTheme()));
                }
                else { canvas.drawColor(Color.rgb(23, 90, 226)); }
                cmd.setBounds(margin, margin, imageSize - margin, imageSize - margin);
                cmd.draw(canvas);

                // Create drawable image
                b_2 roller = new b.i.d.k.a_2(getResources(), bitmap);
                roller.b(true);

                // Show check icon with animation
                crossFadeImage(getApplicationContext(), photoViews[cellPadding], roller);
            }
            else
            {
                studentFlags[row] = false;
                // The row and its panel are both reset to the same background resource, which
                // undoes the highlight colour set when the row was selected.
                listRows[row].setBackgroundResource(2131230812);
                listPanels[row].setBackgroundResource(2131230812);
                // Deselecting puts the student's own image back in place of the check icon.
                loadPhoto(row);
            }

            // Count flagged rows
            countFlagged();

            // Update ActionMode
            if(actionMode == null) { actionMode = startActionMode(actionModeCallback); }
            else { actionMode.invalidate(); }
            // A positive count shows the number of selected rows as the title. When it drops to
            // zero the mode is finished and cleared to null, so the next tap starts a fresh
            // selection with every flag reset.
            if(selectedCount > 0)
            {
                actionMode.setTitle("" + selectedCount);
            }
            else
            {
                actionMode.finish();
                actionMode = null;
            }
        }
    };

    //---------------------------------------------------
    // Static Methods
    //---------------------------------------------------
    public static void mergePdfStreams(List<InputStream> inputPdfList, OutputStream outputStream) throws DocumentException, IOException {
        // Writes every page of every input PDF, in list order, into one document on outputStream.
        // Pages are added at origin (0,0) on pages of the Document's default size, so a larger
        // source page can extend past the edge.
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, outputStream);
        document.open();
        PdfContentByte cb = writer.getDirectContent();
        PdfImportedPage page;
        for (InputStream inputStream2 : inputPdfList) {
            PdfReader pdfReader = new PdfReader(inputStream2);
            // PdfReader page numbers start at 1, so the loop runs from 1 through
            // getNumberOfPages() inclusive.
            for (int i = 1; i <= pdfReader.getNumberOfPages(); i++) {
                // A new page is opened before each import so each source page lands on its own
                // output page.
                document.newPage();
                page = writer.getImportedPage(pdfReader, i);
                cb.addTemplate(page, 0, 0);
            }
        }
        // The stream is flushed before the document is closed, and this method closes the stream
        // itself, so the caller must not write to it afterwards.
        outputStream.flush();
        document.close();
        outputStream.close();
    }

    /**
     * Fades the view out and swaps in the new drawable when the fade-out ends, so the old image
     * stays visible until the animation finishes.
     */
    public static void crossFadeImage(final Context context, final ImageView imageView, final Drawable image)
    {
        Animation animation_out = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        Animation animation_in = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        // The image swap has to happen in onAnimationEnd. Setting it before the animation starts
        // would replace the image before the view has faded.
        animation_out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Change the image
                imageView.setImageDrawable(image);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        // This listener also sets the image when the fade-in ends. Setting the same drawable again
        // leaves the view unchanged.
        animation_in.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Change the image
                imageView.setImageDrawable(image);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Start
        imageView.startAnimation(animation_out);
    }

    /**
     * Send an email from the user's mailbox to its recipient.
     *
     * @param service Authorized Gmail API instance.
     * @param userId User's email address. The special value "me"
     * can be used to indicate the authenticated user.
     * @param emailContent Email to be sent.
     * @throws IOException
     */
    public static void sendEmail(Gmail service, String userId, j emailContent) throws IOException {
        // The whole MIME message is serialized to bytes so it can be encoded into the raw field.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        emailContent.writeTo(buffer);
        // The Gmail API raw field takes base64url text, so the URL-safe alphabet is used rather
        // than standard Base64.
        String rawEmail = Base64.encodeBase64URLSafeString(buffer.toByteArray());
        Message message = new Message();
        message.setRaw(rawEmail);
        // send() returns the stored message, which replaces the local object so the printed id
        // comes from the server.
        message = service.users().messages().send(userId, message).execute();
        System.out.println("Message id: " + message.getId());
        System.out.println(message.toPrettyString());
    }

    /**
     * Create a MimeMessage using the parameters provided.
     *
     * @param to Email address of the receiver.
     * @param from Email address of the sender, the mailbox account.
     * @param subject Subject of the email.
     * @param bodyText Body text of the email.
     * @return the message to be sent.
     * @throws r if there is a messaging exception
     */
    public static j buildEmailMessage(String to, String from, String subject, String bodyText) throws r
    {
        // The session is built from empty Properties because the message is only assembled here
        // and is sent through the Gmail API, not through a mail transport.
        d0 session = d0.e(new Properties(), null);
        j email = new j(session);
        new f_2(to);
        new f_2(from);
        email.setFrom(new f_2(from));
        // The address goes into the recipient list under the type constant n.a_2.a.
        email.addRecipient(n.a_2.a, new f_2(to));
        email.setSubject(subject);
        email.setText(bodyText);
        return email;
    }


    //--------------------------------
    //  Grid Layout
    //--------------------------------
    public void refreshLayout()
    {
        // Update layout
        if(attendanceMode)
        {
            // Count marks
            updateCounts();
            // gradeColumnMode lays out one column per item. Otherwise only the selected item is
            // shown in column 0, after the extra column views have been reset.
            if(gradeColumnMode)
            {
                layoutAssessmentColumns();
                layoutRowCells();
            }
            else
            {
                resetColumnViews();
                layoutSingleAttendanceHeader();
                layoutSingleAttendanceCells();
            }
        }
        else
        {
            updateAverages();
            updateStudentLabels();
            if(gradeColumnMode)
            {
                layoutCategoryColumns();
                layoutScoreCells();
            }
            else
            {
                resetColumnViews();
                layoutSingleAssignmentHeader();
                layoutSingleColumn();
            }
        }
    }
    /**
     * For each student, counts the "UA" and "TU" marks across all assessments and writes them to
     * that student's label. Every mark from 0 to assessmentCount-1 must be non-null, or equals()
     * throws.
     */
    public void updateCounts()
    {
        // Loop thru students
        for(int index = 0; index < studentCount; index++)
        {
            // Reset counts
            pageOffset = 0;
            completedCount = 0;

            // Loop thru assessments
            for(int assessmentIndex = 0; assessmentIndex < assessmentCount; assessmentIndex++)
            {
                // Count UA and TU marks
                if(attendanceMarks[index][assessmentIndex].equals("UA")) { completedCount++; }
                if(attendanceMarks[index][assessmentIndex].equals("TU")) { pageOffset++; }
            }
            // "UA" counts go to absences and "TU" counts go to absenceCounts. These match
            // attendanceCodes positions 1 and 2, which is why symbols 1 and 2 label them below.
            absenceCounts[index] = pageOffset;
            absences[index] = completedCount;

            // Update labels
            String ab = attendanceSymbols[1] + " " + absences[index];
            String ac = attendanceSymbols[2] + " " + absenceCounts[index];
            firstNameViews[index].setText(ab + "  " + ac + "  ");
        }
    }
    /**
     * Fills every student-by-assignment cell with its display score, colour and comment when one
     * column is shown per assignment.
     */
    public void layoutScoreCells()
    {
        GradeCalculator gc = new GradeCalculator();

        // Cell layout parameters
        int cellHeight = headerHeight + (int) (30 * density);
        cellWidth = (int) (120 * density);

        // Loop thru students and assignments
        for(int row = 0; row < studentCount; row++)
        {
            for(int col = 0; col < assignmentCount2; col++)
            {
                // Keep border visible
                cellBorders[row][col].setVisibility(View.VISIBLE);

                // Cell dimensions
                if(!autoSaveEnabled)
                {
                    // The size is set only when autoSaveEnabled is false. Each cell is 120 dp wide
                    // and half of headerHeight + 30 dp high.
                    cellContainers[row][col].setLayoutParams(new LinearLayout.LayoutParams(
                     cellWidth, cellHeight / 2));
                }

                // Set Border size
                if(!autoSaveEnabled)
                {
                    cellBorders[row][col].setLayoutParams(new LinearLayout.LayoutParams(
                     cellWidth, cellHeight / 2));
                }

                // Set score text, with points when the score is numeric
                try
                {
                    // The parse only checks that the score is numeric, and its result is not used.
                    // Numeric scores get " / max points" appended, so "8" with a maximum of 10
                    // shows as the display score followed by " / 10". Anything else, such as an
                    // empty score, is shown on its own.
                    double d = Double.parseDouble(assignmentScores2[row][col]);
                    String score = gc.getDisplayScore(TeacherAidePro.this, assignmentScores2[row][col], classId) +
                     " / " + assignmentMaxPoints[col];
                    scoreViews[row][col].setText(score);
                }
                catch(NumberFormatException nfe)
                {
                    String score = gc.getDisplayScore(TeacherAidePro.this, assignmentScores2[row][col], classId);
                    scoreViews[row][col].setText(score);
                }

                //--------------------------------
                // Set Score background color
                //--------------------------------
                colorScoreCell(row, col);

                // Blank comment
                if(assignmentComments[row][col].equals(""))
                {
                    commentViews[row][col].setText(getString(R.string.AddComments));
                    commentViews[row][col].setTypeface(null, Typeface.ITALIC);
                    if(darkMode) { commentViews[row][col].setTextColor(Color.rgb(120, 120, 120)); }
                    else { commentViews[row][col].setTextColor(Color.rgb(160, 160, 160)); }
                }
                else
                {
                    // Restore escaped commas
                    commentViews[row][col].setText(assignmentComments[row][col].replace("*!", ","));
                    commentViews[row][col].setTypeface(null, Typeface.NORMAL);
                    if(darkMode) { commentViews[row][col].setTextColor(Color.rgb(230, 230, 230)); }
                    else { commentViews[row][col].setTextColor(Color.rgb(80, 80, 80)); }
                }
            }
        }
    }
    public final void showToast(String message)
    {
        Toast.makeText(TeacherAidePro.this, message, Toast.LENGTH_LONG).show();
    }
    /**
     * Sizes and fills the header for each assignment column: the title, then the category or the
     * points value, then the due date.
     */
    public void layoutCategoryColumns()
    {
        CalendarDisplayHelper cd = new CalendarDisplayHelper();
        cellWidth = (int) (120 * density);
        for(int col = 0; col < assignmentCount2; col++)
        {
            columnTitleViews[col].setWidth(cellWidth);
            columnSubtitleViews[col].setWidth(cellWidth);
            columnFooterViews[col].setWidth(cellWidth);
            columnTitleViews[col].setText(assignmentNames2[col].replace("*!", ","));
            if(categoryEnabled)
            {
                // With categories on, an assignment that has no category is shown in red so it
                // stands out.
                if(categoryLabels[col].equals(""))
                {
                    columnSubtitleViews[col].setText(getString(R.string.CategoryMissing));
                    columnSubtitleViews[col].setTextColor(Color.RED);
                }
                else
                {
                    columnSubtitleViews[col].setText(categoryLabels[col]);
                    if(darkMode) { columnSubtitleViews[col].setTextColor(Color.rgb(200, 200, 200)); }
                    else { columnSubtitleViews[col].setTextColor(Color.rgb(120, 120, 120)); }
                }
            }
            else
            {
                columnSubtitleViews[col].setText(assignmentMaxPoints[col] + " " + getString(R.string.Points));
                if(darkMode) { columnSubtitleViews[col].setTextColor(Color.rgb(220, 220, 220)); }
                else { columnSubtitleViews[col].setTextColor(Color.rgb(120, 120, 120)); }
            }
            columnFooterViews[col].setText(
             cd.getMonthName(TeacherAidePro.this, assignmentDueDates2[col]) + " " +
              cd.getDayOfMonth(TeacherAidePro.this, assignmentDueDates2[col]));
        }
    }
    //----------------------------------
    // Update seat and group icons
    //----------------------------------
    public void updateLockIcons()
    {
        // The seat and group tools are shown locked for non-premium users unless year, term and
        // class are all at index 0.
        if(!isPremium && (currentYear != 0 || currentTerm != 0 || currentClass != 0))
        {
            seatIcon.setImageResource(R.drawable.vector_lock_closed);
            groupIcon.setImageResource(R.drawable.vector_lock_closed);
            if(darkMode)
            {
                seatIcon.setColorFilter(getResources().getColor(R.color.UAColor, getTheme()), PorterDuff.Mode.MULTIPLY);
                groupIcon.setColorFilter(getResources().getColor(R.color.UAColor, getTheme()), PorterDuff.Mode.MULTIPLY);
            }
            else
            {
                seatIcon.setColorFilter(getResources().getColor(R.color.UAColor, getTheme()), PorterDuff.Mode.MULTIPLY);
                groupIcon.setColorFilter(getResources().getColor(R.color.UAColor, getTheme()), PorterDuff.Mode.MULTIPLY);
            }
        }
        else
        {
            seatIcon.setImageResource(R.drawable.vector_seat);
            groupIcon.setImageResource(R.drawable.vector_groups);
            if(darkMode)
            {
                seatIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
                groupIcon.setColorFilter(Color.rgb(120, 120, 120), PorterDuff.Mode.MULTIPLY);
            }
            else
            {
                seatIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
                groupIcon.setColorFilter(Color.rgb(100, 100, 100), PorterDuff.Mode.MULTIPLY);
            }
        }
    }
    /**
     * Colours each attendance cell and sizes it. Cells are 120 dp wide with a border when
     * autoSaveEnabled is true, and 60 dp wide with no border otherwise.
     */
    public void layoutRowCells()
    {
        // Loop thru students and assessments
        for(int row = 0; row < studentCount; row++)
        {
            for(int col = 0; col < assessmentCount; col++)
            {
                // Set each cell color
                colorCell(row, col);

                // Cell layout parameters
                int cellHeight = headerHeight + (int) (30 * density);
                if(autoSaveEnabled)
                {
                    cellWidth = (int) (120 * density);
                    cellContainers[row][col].setLayoutParams(new LinearLayout.LayoutParams(
                     cellWidth, cellHeight / 2));
                    cellBorders[row][col].setVisibility(View.VISIBLE);
                }
                else
                {
                    cellBorders[row][col].setVisibility(View.GONE);
                    if(gradeColumnMode)
                    {
                        cellWidth = (int) (60 * density);
                        cellContainers[row][col].setLayoutParams(new LinearLayout.LayoutParams(
                         cellWidth, cellHeight / 2));
                    }
                }

                // Set Comments
                if(attendanceComments[row][col].equals(""))
                {
                    commentViews[row][col].setText(getString(R.string.AddComments));
                    commentViews[row][col].setTypeface(null, Typeface.ITALIC);
                    if(darkMode) { commentViews[row][col].setTextColor(Color.rgb(120, 120, 120)); }
                    else { commentViews[row][col].setTextColor(Color.rgb(160, 160, 160)); }
                }
                else
                {
                    commentViews[row][col].setText(attendanceComments[row][col].replace("*!", ","));
                    commentViews[row][col].setTypeface(null, Typeface.NORMAL);
                    if(darkMode) { commentViews[row][col].setTextColor(Color.rgb(230, 230, 230)); }
                    else { commentViews[row][col].setTextColor(Color.rgb(80, 80, 80)); }
                }
            }
        }
    }

    /**
     * colorCell()
     *
     * Update cell background color
     * @param row
     * @param col
     */
    public void colorCell(int row, int col)
    {
        // Set text properties
        int column = 0;
        // Outside gradeColumnMode only view column 0 exists on screen. The data still comes from
        // col, while the view written is always column 0.
        if(gradeColumnMode) { column = col; }
        scoreViews[row][column].setTextColor(Color.WHITE);

        // Empty
        if(attendanceMarks[row][col].equals(""))
        {
            // Set blank textview
            scoreViews[row][column].setText("");

            // Get empty cell state color
            scoreViews[row][column].setBackgroundResource(R.drawable.background_with_corners);
            // The mask drops the alpha byte so the string has exactly six hex digits. For example,
            // rgb(180,180,180) becomes "#B4B4B4".
            String colorString = String.format("#%06X", (0xFFFFFF & Color.rgb(180, 180, 180)));
            scoreViews[row][column].getBackground().setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            // Loop through states
            for(int stateIndex = 0; stateIndex < 12; stateIndex++)
            {
                // Check for state
                if(attendanceMarks[row][col].equals(attendanceCodes[stateIndex]))
                {
                    // Set text to state symbol
                    scoreViews[row][column].setText(attendanceSymbols[stateIndex]);

                    // Get State Color
                    scoreViews[row][column].setBackgroundResource(R.drawable.background_with_corners);
                    String colorString = String.format("#%06X", (0xFFFFFF & attendanceColors[stateIndex]));
                    scoreViews[row][column].getBackground().setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.MULTIPLY);
                }
            }
        }
    }

    /**
     * colorScoreCell()
     *
     * Update score background color
     * @param row
     * @param col
     */
    public void colorScoreCell(int row, int col)
    {
        // Set text properties
        int column = 0;
        if(gradeColumnMode) { column = col; }
        scoreViews[row][column].setTextColor(Color.WHITE);

        // Set Score background color
        scoreViews[row][column].setBackgroundResource(R.drawable.background_with_corners);

        // Get scoreColor
        GradeCalculator gc = new GradeCalculator();
        // The colour depends on the score, the assignment's maximum points and the class. It is
        // applied with MULTIPLY over the rounded-corner background.
        int scoreColor = gc.getScoreColor(TeacherAidePro.this,
         assignmentScores2[row][col], assignmentMaxPoints[col], classId);
        scoreViews[row][column].getBackground().setColorFilter(scoreColor, PorterDuff.Mode.MULTIPLY);
    }
    public void layoutAssessmentColumns()
    {
        CalendarDisplayHelper cd = new CalendarDisplayHelper();
        // Assessment columns are 120 dp wide when autoSaveEnabled is true and 60 dp wide
        // otherwise, matching the cell widths in layoutRowCells.
        if(autoSaveEnabled) { cellWidth = (int) (120 * density); }
        else { cellWidth = (int) (60 * density); }
        for(int col = 0; col < assessmentCount; col++)
        {
            columnTitleViews[col].setWidth(cellWidth);
            columnSubtitleViews[col].setWidth(cellWidth);
            columnFooterViews[col].setWidth(cellWidth);
            columnTitleViews[col].setText(cd.getMonthName(TeacherAidePro.this, dateMillis[col]));

            // Add date
            columnSubtitleViews[col].setText(cd.getDayOfMonth(TeacherAidePro.this, dateMillis[col]));
            columnFooterViews[col].setText(cd.getDayOfWeekName(TeacherAidePro.this, dateMillis[col]));
            if(darkMode)
            {
                columnSubtitleViews[col].setTextColor(Color.rgb(200, 200, 200));
            }
            else { columnSubtitleViews[col].setTextColor(Color.rgb(120, 120, 120)); }
        }
    }
    public void layoutSingleColumn()
    {
        GradeCalculator gc = new GradeCalculator();
        // selectedAssignmentIndex starts at -1, so it must point at a valid assignment whenever
        // assignmentCount2 > 0, or the array reads here throw.
        if(assignmentCount2 > 0)
        {
            for(int row = 0; row < studentCount; row++)
            {
                try
                {
                    double d = Double.parseDouble(assignmentScores2[row][selectedAssignmentIndex]);
                    String score = gc.getDisplayScore(TeacherAidePro.this,
                     assignmentScores2[row][selectedAssignmentIndex], classId) + " / " +
                     assignmentMaxPoints[selectedAssignmentIndex];
                    scoreViews[row][0].setText(score);
                }
                catch(NumberFormatException nfe)
                {
                    String score = gc.getDisplayScore(TeacherAidePro.this,
                     assignmentScores2[row][selectedAssignmentIndex], classId);
                    scoreViews[row][0].setText(score);
                }

                //--------------------------------
                // Set Score background color
                //--------------------------------
                colorScoreCell(row, selectedAssignmentIndex);

                // Set Comments
                if(assignmentComments[row][selectedAssignmentIndex].equals(""))
                {
                    commentViews[row][0].setText(getString(R.string.AddComments));
                    commentViews[row][0].setTypeface(null, Typeface.ITALIC);
                    if(darkMode) { commentViews[row][0].setTextColor(Color.rgb(120, 120, 120)); }
                    else { commentViews[row][0].setTextColor(Color.rgb(160, 160, 160)); }
                }
                else
                {
                    commentViews[row][0].setText(
                     assignmentComments[row][selectedAssignmentIndex].replace("*!", ","));
                    commentViews[row][0].setTypeface(null, Typeface.NORMAL);
                    if(darkMode) { commentViews[row][0].setTextColor(Color.rgb(230, 230, 230)); }
                    else { commentViews[row][0].setTextColor(Color.rgb(80, 80, 80)); }
                }
            }
        }
        else
        {
            // With no assignments, the single column is blanked and its background made
            // transparent so no leftover score or colour remains.
            for(int row = 0; row < studentCount; row++)
            {
                scoreViews[row][0].setText("");
                commentViews[row][0].setText("");
                scoreViews[row][0].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}

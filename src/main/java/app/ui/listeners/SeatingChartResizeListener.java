package app.ui.listeners;

import android.content.DialogInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.TextBuilders;

import com.apps.ips.teacheraidepro3.SeatingChartTemplate;

/**
 * Applies the pending seat count after the resize-grid dialog is confirmed.
 *
 * <p>Recalculates pixel positions for every seat based on the grid dimensions, removes all
 * existing views from the canvas, re-adds them with updated layout coordinates, updates the
 * label and then calls {@code saveSeats()}, {@code loadSeats()} and {@code scrollToLowestSeat()}.
 */
public class SeatingChartResizeListener implements DialogInterface.OnClickListener {

    private final SeatingChartTemplate template;
    private final TextView label;

    public SeatingChartResizeListener(SeatingChartTemplate template, TextView label) {
        this.template = template;
        this.label = label;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // is everything valid?
        if (template.pendingSeatsPerRow > 0 && template.pendingTotalSeats > 0) {
            // first reset # of seats
            template.seatCount = template.pendingTotalSeats;
            // A 20 dp top offset scaled to pixels, so the lowest row never sits flush against the
            // canvas edge.
            int scroll_height = (int) (20.0F * template.scale);

            // STEP 1: REMOVE ALL VIEWS
            template.seatCanvas.removeAllViews();

            // STEP 2: RE-ADD ALL VIEWS
            // calculate # of rows
            int rowCount = template.seatCount / template.pendingSeatsPerRow;
            // Ceiling division: with 10 seats at 4 per row, 10 / 4 = 2 full rows plus a partial
            // row gives 3.
            if ((template.seatCount % template.pendingSeatsPerRow) > 0)
                rowCount++;
            // Calculate the width of a full row of seats
            int totalWidth = (template.seatWidth + template.gapSize) * template.pendingSeatsPerRow;
            // height of a seat
            int squareHeight = template.seatHeight;

            // optimize starting x position (safety check)
            int startX = 0;
            // Centering happens only when the row is narrower than the scroll view; if the view is
            // not yet laid out, its width is 0 and the row starts at x = 0.
            if (totalWidth < template.seatScrollView.getWidth()) {
                // find difference between view and row for centering
                int diff = template.seatScrollView.getWidth() - totalWidth;
                // divide in half as starting position
                startX = diff / 2;
            }

            // loop through seats to add to canvas
            for (int i = 0; i < template.seatCount; i++) {
                // calculate row and column
                int rowNum = i / template.pendingSeatsPerRow;
                // Seat i fills rows left to right, so with 4 per row seat 5 sits at row 1, column
                // 1.
                int colNum = i % template.pendingSeatsPerRow;

                // position square
                RelativeLayout.LayoutParams seatParams = new RelativeLayout.LayoutParams(template.seatWidth, template.seatHeight);
                // One extra gap is added, so the first column sits a gap's width in from startX.
                seatParams.leftMargin = (template.seatWidth + template.gapSize) * colNum + startX + template.gapSize;
                // Rows are drawn bottom-up: row 0 gets the largest top margin, so seat 0 appears
                // on the bottom row.
                seatParams.topMargin = (template.seatHeight + template.gapSize) * (rowCount - rowNum - 1) + scroll_height;

                // add in seat
                template.seatCanvas.addView(template.seatViews[i], seatParams);
            }

            // update view
            label.setText(TextBuilders.newBuilderWith(" ").append(template.seatCount).toString());

            // save
            template.saveSeats();

            // Reloading straight after the save rebuilds the seats from stored state before the
            // scroll finds the lowest one.
            template.loadSeats();
            template.scrollToLowestSeat();
        }
    }
}

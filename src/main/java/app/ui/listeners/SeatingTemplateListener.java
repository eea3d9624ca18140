/*
 * Applies the options chosen in the seating-chart settings dialog. It saves the current seat
 * positions, stores the template, icon-size and lock settings in preferences, and recomputes seat
 * and grid sizes from the display scale. It then rebuilds the nested layouts and recreates the
 * seats, applying the template only when it changed.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

import static app.util.TextBuilders.newBuilderWith;

/**
 * Saves the seating chart options chosen in the dialog and rebuilds the chart with them.
 */
public class SeatingTemplateListener implements DialogInterface.OnClickListener {

    /**
     * The switches are only read when the dialog button is clicked.
     */
    public final androidx.appcompat.widget.SwitchCompat uloc;
    public final androidx.appcompat.widget.SwitchCompat hloc;
    public final androidx.appcompat.widget.SwitchCompat locked;
    public final androidx.appcompat.widget.SwitchCompat useLargeIcons;
    public final SeatingChartNew chart;
    public SeatingTemplateListener(SeatingChartNew c, androidx.appcompat.widget.SwitchCompat u, androidx.appcompat.widget.SwitchCompat h, androidx.appcompat.widget.SwitchCompat uli, androidx.appcompat.widget.SwitchCompat l) {
        chart = c;
        uloc = u;
        hloc = h;
        useLargeIcons = uli;
        locked = l;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Seat positions are saved before the selection is cleared, so the rebuilt chart restores
        // them.
        chart.saveChartState();
        chart.clearHighlights();
        // Remembered so that applyTemplate runs only when the template actually changes.
        int originalTemplateId = chart.templateType;
        // uloc takes priority over hloc if both are checked. With neither checked, template 0 is
        // used.
        if ( uloc.isChecked() )
        {
            chart.templateType = 1;
        }
        else if ( hloc.isChecked() )
        {
            chart.templateType = 2;
        }
        else
        {
            chart.templateType = 0;
        }
        // Chart 1 and any other chart keep their template under separate keys per class.
        if (chart.chartNumber == 1)
        {
            chart.preferencesEditor.putInt(newBuilderWith("seatingChartTemplateInt").append(chart.classKey).toString(), chart.templateType);
        } else
        {
            chart.preferencesEditor.putInt(newBuilderWith("seatingChartTemplateIntTwo").append(chart.classKey).toString(), chart.templateType);

        }
        chart.useLargeIcons = useLargeIcons.isChecked();
        // Icon size and seat lock are stored under global keys, not per class.
        chart.preferencesEditor.putBoolean("useLargeIcons", chart.useLargeIcons);

        // The switch is inverted: checked means seats are not locked.
        chart.seatsLocked = !locked.isChecked();
        chart.preferencesEditor.putBoolean("seatsLocked", chart.seatsLocked);
        chart.preferencesEditor.commit();
        int gridWidth;
        int gridHeight;
        int defaultTextSize;

        if (chart.useLargeIcons)
        {
            // Sizes scale with the display. For example, at scale 2 large icons give 150 by 180
            // seats on a 2732-pixel grid.
            chart.seatWidth = (int)(75 * chart.scale);
            chart.seatHeight = (int)(90 * chart.scale);
            gridWidth = (int)(1366 * chart.scale);
            gridHeight = (int)(1366 * chart.scale);
            defaultTextSize = 16;

        } else
        {
            chart.seatWidth = (int)(50 * chart.scale);
            chart.seatHeight = (int)(60 * chart.scale);
            gridWidth = (int)(910 * chart.scale);
            gridHeight = (int)(910 * chart.scale);
            defaultTextSize = 13;
        }

        // Centers the grid horizontally. For example, screen width 1000 with a 910 grid gives 45
        // pixels of left padding.
        if (chart.screenWidth > gridWidth)
        {
            int padding = (chart.screenWidth - gridWidth) / 2;
            chart.outerLayout.setPadding(padding, 0, 0, 0);
        } else
        {
            chart.outerLayout.setPadding(0, 0, 0, 0);
        }
        // Inner tiles are 6 pixels narrower and shorter than the seat.
        chart.innerTileWidth = chart.seatWidth - 6;
        chart.innerTileHeight = chart.seatHeight - 6;

        // All three layouts are emptied before being nested again, so no view is added while still
        // attached to its old parent.
        chart.outerLayout.removeAllViews();

        chart.innerLayout.removeAllViews();

        chart.seatingLayout.removeAllViews();
        chart.seatingLayout.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, gridHeight));

        chart.innerLayout.addView(chart.seatingLayout);
        chart.outerLayout.addView(chart.innerLayout);
        for (int i = 0; i < chart.studentCount; i++)
        {
            // Labels are 4 points smaller than the default: 12 with large icons, 9 otherwise.
            chart.seatLabelsTop[i].setTextSize(defaultTextSize - 4);

            chart.seatLabelsMiddle[i].setTextSize(defaultTextSize - 4);

            chart.seatLabelsBottom[i].setTextSize(defaultTextSize - 4);
        }
        // Seats are recreated from the saved state, added and placed before labels and colors are
        // refreshed.
        chart.createSeats();
        chart.addSeats();
        chart.placeSeats();
        chart.updateSeatLabels();
        chart.updateSeatColors();
        if (originalTemplateId != chart.templateType)
            chart.applyTemplate();

    }
}

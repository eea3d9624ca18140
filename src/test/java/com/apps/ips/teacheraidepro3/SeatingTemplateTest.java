package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The seating template designer, started as the seating chart's "Seating templates" menu starts it:
 * lay out a new grid, add and remove seats, switch between templates 1 and 2.
 */
@RunWith(RobolectricTestRunner.class)
public class SeatingTemplateTest {

    @Test
    public void newLayoutFillsRowsFromTheBottomAndIsSavedPerTemplateAndYear() {
        SeatingChartTemplate designer = openFromChart();
        // the tips overlay shows on the first start only
        assertEquals(View.VISIBLE, designer.helpOverlay.getVisibility());
        // The tips flag is cleared as soon as the overlay shows, before it is dismissed.
        assertFalse(Ui.prefs().getBoolean("seatingTemplateHelp", true));
        Ui.tap(designer.helpOverlay);
        assertEquals(View.GONE, designer.helpOverlay.getVisibility());

        // Reset: 4 per row, 10 seats -> rows of 4, 4 and 2, seat 1 at the bottom left
        Ui.menu(designer, R.id.Reset);
        // The first Select sets seats per row (item 0 is 4), the second the seat count (item 9 is
        // 10).
        List<TextView> selects = Ui.showing(Ui.dialog().getWindow().getDecorView(), designer.getString(R.string.Select));
        Ui.tap(selects.get(0));
        Ui.popupItem(0);
        Ui.tap(selects.get(1));
        Ui.popupItem(9);
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(10, designer.seatCount);
        String[] seats = Ui.prefs().getString("templateCoordinates1-0", "").split(",");
        // A leading " ", ten x,y pairs and a closing " ": 1 + 20 + 1 = 22.
        assertEquals(22, seats.length);
        int[] first = Ui.margins(designer.seatViews[0]);
        int[] fifth = Ui.margins(designer.seatViews[4]);
        int[] ninth = Ui.margins(designer.seatViews[8]);
        assertEquals(first[0], fifth[0]);
        // A smaller top margin is higher up: seat 5 starts the second row right above seat 1.
        assertTrue(fifth[1] < first[1]);
        assertTrue(ninth[1] < fifth[1]);
        // Stored x is large-icon dp: px * 1.5 / scale.
        assertEquals(first[0] * 1.5 / designer.scale, Double.parseDouble(seats[1]), 0.01);

        // the add button puts an eleventh seat on the canvas; Back saves it
        FloatingActionButton add = (FloatingActionButton) ((ViewGroup) designer.fabContainer).getChildAt(0);
        Ui.tap(add);
        assertEquals(11, designer.seatCount);
        assertEquals(designer.seatCanvas, designer.seatViews[10].getParent());
        designer.onBackPressed();
        // Eleven seats: 1 + 22 + 1 = 24.
        assertEquals(24, Ui.prefs().getString("templateCoordinates1-0", "").split(",").length);
        assertTrue(designer.isFinishing());
    }

    @Test
    public void aTappedSeatIsRemovedAndTemplateTwoIsKeptApart() {
        Ui.startMain();
        Ui.prefs().edit().putString("templateCoordinates1-0", " ,150.0,300.0,300.0,300.0,450.0,300.0, ").commit();
        SeatingChartTemplate designer = openFromChart();
        assertEquals(3, designer.seatCount);
        // small icons: stored large-icon dp shrink by 1.5
        assertEquals(200, Ui.margins(designer.seatViews[1])[0]);

        Ui.tap(designer.seatViews[1]);
        // Popup item 0 removes the seat and saves at once.
        Ui.popupItem(0);
        assertEquals(" ,150.0,300.0,450.0,300.0, ", Ui.prefs().getString("templateCoordinates1-0", ""));
        assertEquals(2, designer.seatCount);
        // The remaining seats are renumbered, so the old third seat is now "2".
        assertEquals("2", designer.seatLabels[1].getText().toString());

        // Template 2 starts empty and is saved under its own key
        Ui.tap(designer.templateLabel);
        Ui.popupItem(1);
        assertEquals(designer.getString(R.string.Template) + " 2", designer.templateLabel.getText().toString());
        assertEquals(0, designer.seatCount);
        Ui.tap(((ViewGroup) designer.fabContainer).getChildAt(0));
        // Home saves like Back; one seat makes 4 fields.
        Ui.menu(designer, android.R.id.home);
        assertEquals(4, Ui.prefs().getString("templateCoordinates2-0", "").split(",").length);
        assertEquals(" ,150.0,300.0,450.0,300.0, ", Ui.prefs().getString("templateCoordinates1-0", ""));
    }

    /** The seating chart's "Seating templates" menu item, then the designer built from the Intent it starts. */
    private static SeatingChartTemplate openFromChart() {
        TeacherAidePro main = Ui.startMain();
        Ui.tap((View) Ui.find(Ui.root(main), main.getString(R.string.Seats)).getParent());
        SeatingChartNew chart = Ui.open(SeatingChartNew.class, Ui.nextStarted(main));
        Ui.menu(chart, 4);
        Intent intent = Ui.nextStarted(chart);
        SeatingChartTemplate designer = Ui.open(SeatingChartTemplate.class, intent);
        Ui.idle();
        return designer;
    }
}

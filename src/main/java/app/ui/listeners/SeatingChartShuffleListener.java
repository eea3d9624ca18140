/*
 * Rearranges the seating chart when an option in the arrange dialog is chosen. Choice 0 shuffles
 * the students at random, 1 restores roster order, and 2 sorts them by last name. Each choice
 * builds an order of student indexes, clears the layout and redraws the empty seats. It then
 * places each active student's view at seat i, and finally clears highlights and saves the chart.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.widget.RelativeLayout;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

import java.text.Collator;
import java.util.Random;

/**
 * The which value is the index of the chosen item in the dialog list.
 */
public class SeatingChartShuffleListener implements DialogInterface.OnClickListener
{
    private final SeatingChartNew chart;

    public SeatingChartShuffleListener(SeatingChartNew chart)
    {
        this.chart = chart;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == 0) {
            chart.clearHighlights();
            // The array holds student indexes and the seat number is the array index; the student
            // arrays themselves are never reordered.
            int shuffledSeats[] = new int[chart.studentCount];
            for (int i = 0; i < chart.studentCount; i++) {
                shuffledSeats[i] = i;
            }
            Random rnd = new Random();
            int index, temp;
            // Fisher-Yates shuffle: each i swaps with a random slot from 0 to i. With 3 students,
            // i=2 picks from 0 to 2 and i=1 from 0 to 1, so all 6 orders are equally likely.
            for (int i = shuffledSeats.length - 1; i > 0; i--) {
                index = rnd.nextInt(i + 1);
                temp = shuffledSeats[index];
                shuffledSeats[index] = shuffledSeats[i];
                shuffledSeats[i] = temp;
            }
            RelativeLayout.LayoutParams lp;
            // Template positions are used only when a template is set and it has at least as many
            // filled seats as there are students; otherwise the grid positions are used.
            if (chart.templateType != 0 && chart.filledSeats >= chart.studentCount) {
                // Clearing and re-adding the seats first puts the student views on top of the seat
                // drawings.
                chart.seatingLayout.removeAllViews();
                chart.addSeats();
                for (int i = 0; i < chart.studentCount; i++) {
                    // An inactive student is skipped but still uses up seat i, so that seat stays
                    // empty.
                    if (chart.studentStatuses[shuffledSeats[i]].equals("active")) {
                        lp = new RelativeLayout.LayoutParams(chart.seatWidth, chart.seatHeight);
                        // The 3-pixel offset is applied to both margins of each student view.
                        lp.leftMargin = chart.alternatePositions[i][0] - 3;
                        lp.topMargin = chart.alternatePositions[i][1] - 3;
                        chart.seatingLayout.addView(chart.studentViews[shuffledSeats[i]], lp);
                    }
                }
            } else {
                chart.seatingLayout.removeAllViews();
                chart.addSeats();
                for (int i = 0; i < chart.studentCount; i++) {
                    if (chart.studentStatuses[shuffledSeats[i]].equals("active")) {
                        lp = new RelativeLayout.LayoutParams(chart.seatWidth, chart.seatHeight);
                        lp.leftMargin = chart.seatPositions[i][0] - 3;
                        lp.topMargin = chart.seatPositions[i][1] - 3;
                        chart.seatingLayout.addView(chart.studentViews[shuffledSeats[i]], lp);
                    }
                }
            }
            chart.clearHighlights();
            // The new order is saved once all views are placed.
            chart.saveChartState();
        }
        if (which == 1) {
            chart.clearHighlights();
            // Identity order: student i sits at seat i, as in the roster.
            int sortedSeats[] = new int[chart.studentCount];
            for (int i = 0; i < chart.studentCount; i++) {
                sortedSeats[i] = i;
            }
            RelativeLayout.LayoutParams lp;
            if (chart.templateType != 0 && chart.filledSeats >= chart.studentCount) {
                chart.seatingLayout.removeAllViews();
                chart.addSeats();
                for (int i = 0; i < chart.studentCount; i++) {
                    // Here the status check uses i directly, which equals sortedSeats[i] for this
                    // identity order.
                    if (chart.studentStatuses[i].equals("active")) {
                        lp = new RelativeLayout.LayoutParams(chart.seatWidth, chart.seatHeight);
                        lp.leftMargin = chart.alternatePositions[i][0] - 3;
                        lp.topMargin = chart.alternatePositions[i][1] - 3;
                        chart.seatingLayout.addView(chart.studentViews[sortedSeats[i]], lp);
                    }
                }
            } else {
                chart.seatingLayout.removeAllViews();
                chart.addSeats();
                for (int i = 0; i < chart.studentCount; i++) {
                    if (chart.studentStatuses[i].equals("active")) {
                        lp = new RelativeLayout.LayoutParams(chart.seatWidth, chart.seatHeight);
                        lp.leftMargin = chart.seatPositions[i][0] - 3;
                        lp.topMargin = chart.seatPositions[i][1] - 3;
                        chart.seatingLayout.addView(chart.studentViews[sortedSeats[i]], lp);
                    }
                }
            }
            chart.clearHighlights();
            chart.saveChartState();
        }
        if (which == 2) {
            chart.clearHighlights();
            int sortedSeats[] = new int[chart.studentCount];
            for (int i = 0; i < chart.studentCount; i++) {
                sortedSeats[i] = i;
            }
            boolean swap;
            int tempSS;
            // Collator compares in a locale-aware way, so case and accents follow the device
            // language rather than raw char codes.
            Collator collator = Collator.getInstance();
            // Bubble sort of the seat order by last name; the student arrays keep their order, so
            // names, statuses and views stay aligned.
            do {
                swap = false;
                for (int i = 0; i < chart.studentCount - 1; i++) {
                    if (collator.compare(chart.lastNames[sortedSeats[i]], chart.lastNames[sortedSeats[i + 1]]) > 0) {
                        tempSS = sortedSeats[i];
                        sortedSeats[i] = sortedSeats[i + 1];
                        sortedSeats[i + 1] = tempSS;
                        swap = true;
                    }
                }
            } while (swap);
            RelativeLayout.LayoutParams lp;
            chart.seatingLayout.removeAllViews();
            chart.addSeats();
            // Same seats as the other choices: the template's when it has room, else the grid.
            int[][] positions = (chart.templateType != 0 && chart.filledSeats >= chart.studentCount) ? chart.alternatePositions : chart.seatPositions;
            for (int i = 0; i < chart.studentCount; i++) {
                // The status check uses the sorted index, so an inactive student leaves its sorted
                // seat empty.
                if (chart.studentStatuses[sortedSeats[i]].equals("active")) {
                    lp = new RelativeLayout.LayoutParams(chart.seatWidth, chart.seatHeight);
                    lp.leftMargin = positions[i][0] - 3;
                    lp.topMargin = positions[i][1] - 3;
                    chart.seatingLayout.addView(chart.studentViews[sortedSeats[i]], lp);
                }
            }
            chart.clearHighlights();
            // Like the other choices, the sorted layout is saved right after it is placed.
            chart.saveChartState();
        }
    }
}

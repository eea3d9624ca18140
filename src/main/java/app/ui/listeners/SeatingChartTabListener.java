package app.ui.listeners;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.apps.ips.teacheraidepro3.SeatingChartNew;

/*
 * This listener selects the third option label of the seating chart.
 */
public class SeatingChartTabListener implements View.OnClickListener
{
	public final TextView option1Label;
	public final TextView option2Label;
	public final TextView option3Label;
	
	public final SeatingChartNew chart;
	
	/**
	 * Holds the three option labels so that a click can restyle all of them together.
	 */
	public SeatingChartTabListener(SeatingChartNew chart, TextView option1Label, TextView option2Label, TextView option3Label)
	{
		this.chart = chart;
		this.option1Label = option1Label;
		this.option2Label = option2Label;
		this.option3Label = option3Label;
	}
	
	/**
	 * Resets the chart's selected option to empty, shows the first two labels in grey normal text
	 * and the third in dark bold text.
	 */
	@Override
	public void onClick(View view)
	{
		//Clear the chart's current selection.
		chart.selectedNoteTag = "";
	
		//Remove select resource colors from the first select option
		option1Label.setTextColor(Color.rgb(100,100,100));
		option1Label.setTypeface(null,Typeface.NORMAL);
		
		//Remove select resource colors from the second select option.
		option2Label.setTextColor(Color.rgb(100,100,100));
		option2Label.setTypeface(null,Typeface.NORMAL);
		
		//Apply select resource colors to the third select option.
		option3Label.setTextColor(Color.rgb(30,30,30));
		option3Label.setTypeface(null,Typeface.BOLD);
	}
}

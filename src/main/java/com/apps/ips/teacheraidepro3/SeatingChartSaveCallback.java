/*
 * After a chart's PDF is saved, renders chart 2 for the same period when chart 1 just finished and
 * chart 2 is on; otherwise it hands the period to the photos step.
 */
package com.apps.ips.teacheraidepro3;

import app.ui.listeners.ResultCallback;

public class SeatingChartSaveCallback implements ResultCallback {
public final SeatingChartPictureListener listener;
public SeatingChartSaveCallback(SeatingChartPictureListener l){this.listener=l;}
@Override public void onResult(String p){
 SeatingChartPictureListener ls=listener;
 if(ls.chart==1&&ls.reports.seatingChart2Switch.isChecked()) ls.reports.renderSeatingChart(2,ls.index);
 else ls.reports.renderPhotosReport(ls.index);
}
@Override public void onCancel(){}
}

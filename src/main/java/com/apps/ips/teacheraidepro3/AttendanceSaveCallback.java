/*
 * Runs after an attendance PDF is saved and starts the next enabled report for the same period,
 * checking chart 1, chart 2 and then photos, or moves on to the next period.
 */
package com.apps.ips.teacheraidepro3;

import app.ui.listeners.ResultCallback;

public class AttendanceSaveCallback implements ResultCallback {
public final AttendancePictureListener listener;
public AttendanceSaveCallback(AttendancePictureListener l){this.listener=l;}
@Override public void onResult(String p){
 if(listener.reports.seatingChart1Switch.isChecked()) listener.reports.renderSeatingChart(1,listener.index);
 else if(listener.reports.seatingChart2Switch.isChecked()) listener.reports.renderSeatingChart(2,listener.index);
 else if(listener.reports.photosSwitch.isChecked()) listener.reports.renderPhotosReport(listener.index);
 else listener.reports.renderPeriodReport(listener.index+1);
}
@Override public void onCancel(){}
}

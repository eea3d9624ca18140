/*
 * Runs after a period's photos PDF is saved, which is the last report type for a period. Before
 * the last class, it restarts the chain at the next period. After the last class, it gathers the
 * per-period PDFs that exist on disk, merges them with iText into the activity's pdfFile and opens
 * the result with a view intent. The file names must match those written by the picture listeners.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.util.TextBuilders;
import app.ui.listeners.ResultCallback;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotosSaveCallback implements ResultCallback {
public final PhotosPictureListener listener;
public PhotosSaveCallback(PhotosPictureListener l){this.listener=l;}
@Override public void onResult(String p){
 Log.e("TAPRO33", TextBuilders.newBuilderWith("create photo ").append(listener.index).toString());
 PhotosPictureListener l=listener;
 // Index classCount-1 is the last class, so the merge happens here directly; e.g. with classCount
 // 3, index 1 continues at period 2 while index 2 merges.
 if(l.index<l.reports.classCount-1) l.reports.renderPeriodReport(l.index+1);
 else
 { //end of line. generate pdf
  ArrayList<FileInputStream> inList=new ArrayList<>();
  ArrayList<File> inList2=new ArrayList<>();
  try
  {
   // Merge order is class by class, and within a class attendance, chart 1, chart 2, photos; only
   // selected classes and enabled report types are read, and absent files are skipped.
   for(int j=0;j<l.reports.classCount;j++)
   {
    if(l.reports.classSelected[j]==true)
    {
     if(l.reports.attendanceSwitch.isChecked())
     {String filePath=l.reports.getExternalFilesDir(null)+"/PDF/SubstituteAttendance"+j+".pdf"; File nf=new File(filePath);
      if(nf.exists()){FileInputStream fis=new FileInputStream(nf);inList.add(fis);inList2.add(nf);}}
     if(l.reports.seatingChart1Switch.isChecked())
     {String filePath=l.reports.getExternalFilesDir(null)+"/PDF/SubstituteSC"+j+"-1.pdf"; File nf=new File(filePath);
      if(nf.exists()){FileInputStream fis=new FileInputStream(nf);inList.add(fis);inList2.add(nf);}}
     if(l.reports.seatingChart2Switch.isChecked())
     {String filePath=l.reports.getExternalFilesDir(null)+"/PDF/SubstituteSC"+j+"-2.pdf"; File nf=new File(filePath);
      if(nf.exists()){FileInputStream fis=new FileInputStream(nf);inList.add(fis);inList2.add(nf);}}
     if(l.reports.photosSwitch.isChecked())
     {Log.e("TAPRO33", "add photo "+j); String filePath=l.reports.getExternalFilesDir(null)+"/PDF/SubstitutePhotos"+j+".pdf"; File nf=new File(filePath);
      if(nf.exists()){FileInputStream fis=new FileInputStream(nf);inList.add(fis);inList2.add(nf);}}
    }
   }
   FileOutputStream os=new FileOutputStream(l.reports.pdfFile);
   Document document=new Document(); PdfCopy copy;
   copy=new PdfSmartCopy(document,new FileOutputStream(l.reports.pdfFile));
   // The document must be open before pages are copied, and each reader is closed once its pages
   // are added.
   document.open(); PdfReader reader;
   for(File file:inList2)
   { reader=new PdfReader(file.getAbsolutePath()); copy.addDocument(reader); reader.close(); }
   document.close();
   // The authority must match a FileProvider declared for this package, otherwise getUriForFile
   // throws.
   Uri path=FileProvider.getUriForFile(l.reports,l.reports.getApplicationContext().getPackageName()+".provider",l.reports.pdfFile);
   l.reports.checkGoogleDocsInstalled();
   Intent intent=new Intent(Intent.ACTION_VIEW); intent.setDataAndType(path,"application/pdf");
   // When the package checked by checkGoogleDocsInstalled exists, the intent goes only to it;
   // otherwise the system picks a viewer.
   if(l.reports.googleDocsInstalled) intent.setPackage("com.google.android.apps.docs");
   intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); l.reports.startActivity(intent);
  }
  catch(FileNotFoundException e){e.printStackTrace();return;}
  catch(DocumentException e){e.printStackTrace();return;}
  catch(IOException e){e.printStackTrace();return;}
 }
}
@Override public void onCancel(){}
}

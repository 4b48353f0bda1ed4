/*
 * Shows the device's RAM totals and running app processes, and kills background processes on
 * request. onCreate wires the button and calls SystemCheck, which runs memoryCheck to fill the
 * three memory fields, then getRuningProcesses to fill the two parallel arrays, and only then uses
 * them for the usage bar and a new ProcessList adapter. The button runs clearMemory, which kills
 * background processes and then calls clearDialogShow. That method shows a dialog for five seconds
 * and then reruns SystemCheck, so the screen shows the state after the kills.
 */
package com.calviTia.freeRAMer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainActivity extends Activity {
    /**
     * Filled by memoryCheck; only its availMem is read, as freeMemory.
     */
    private MemoryInfo mInfo;
    /**
     * Parallel with processInfoArray, so the same index means the same process; both are rebuilt
     * on every SystemCheck.
     */
    private  String[] processNamesArray;
    private  RunningAppProcessInfo[] processInfoArray;
    /**
     * All in bytes: totalMemory comes from /proc/meminfo, freeMemory from ActivityManager, and
     * usedMemory is their difference.
     */
    private long totalMemory, freeMemory, usedMemory;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       //Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
 
        // The window features above are requested before setContentView adds content, because
        // Android throws if they are requested after it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        Button b1 = (Button) findViewById(R.id.free_ram);
		b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	clearMemory();
		
            }
        });
        
//call the SystemCheck function to load data about the ram and the running processes
        SystemCheck();
        // savedInstanceState is null only on a fresh start, so a recreation such as a rotation
        // does not count as another launch for the rate prompt.
        if (savedInstanceState == null) AppRater.app_launched(this);
    }
    @Override
 	public void onBackPressed() {
        super.onBackPressed();   
     }
	
    /**
     * Order matters: the bar below reads the fields set by memoryCheck, and the adapter reads the
     * arrays set by getRuningProcesses.
     */
    private void  SystemCheck(){
//get the ram data
    	memoryCheck();
//get running processes
    	getRuningProcesses();
    	
//set the scale of the bar

    	ProgressBar pBar = (ProgressBar) findViewById(R.id.memory_usage_bar);
    	// A scale of 1000 gives the bar tenth-of-a-percent steps.
    	pBar.setMax(1000);
// calculate the ram usage and update the progress bar
    	int progress = (int)(((usedMemory * 1000L) / totalMemory));
    	// The multiply is done in long before dividing, so the fraction is not lost. For example,
    	// 1,610,612,736 used of 3,221,225,472 total gives 500, a half-full bar.
    	pBar.setProgress(progress);
// update the list with the new data
        ProcessList pList = new ProcessList(this, R.layout.list_view_element, 
        		processNamesArray,processInfoArray);

        // Each call sets a new adapter, which replaces the previous list.
        ListView lV = (ListView) findViewById(R.id.process_list_view);
        lV.setAdapter(pList);
        
    	
    }
    private void getRuningProcesses(){  
      //create lists to hold the apps names and their process info 	
        ArrayList<String> processNames = new ArrayList<String>(); 
        ArrayList<RunningAppProcessInfo> processInfo = new ArrayList<RunningAppProcessInfo>(); 
//create list of running processes
        List<ActivityManager.RunningAppProcessInfo> procInfos;
        final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
           
        procInfos = activityManager.getRunningAppProcesses();
//loop on all running processes
        for(Iterator<RunningAppProcessInfo> i = procInfos.iterator(); i.hasNext();)
        {
        	RunningAppProcessInfo ap = i.next();
            processNames.add(ap.processName);
            processInfo.add(ap);
        }
//show number of processes
       TextView txtView = (TextView) findViewById(R.id.process_count);
       // The count is turned into a String first, because setText(int) would treat the number as a
       // resource id.
       txtView.setText("" + processNames.size());
       
       processInfoArray = processInfo.toArray(new RunningAppProcessInfo[processInfo.size()]);
       processNamesArray = processNames.toArray(new String[processNames.size()]);
    }
    
    private void memoryCheck(){
    	final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
    	mInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mInfo);
        // Total RAM is parsed from /proc/meminfo, while available RAM comes from MemoryInfo.
        totalMemory = ProcessCheck.readTotalRam();
        freeMemory = mInfo.availMem;
        usedMemory = totalMemory - freeMemory;
        
        TextView txtView = (TextView) findViewById(R.id.total_memory);
        txtView.setText(ProcessCheck.fotmatMemSize(totalMemory, 2));
        
        txtView = (TextView) findViewById(R.id.used_memory);
        txtView.setText(ProcessCheck.fotmatMemSize(usedMemory,2));
        
        txtView = (TextView) findViewById(R.id.free_memory);
        txtView.setText(ProcessCheck.fotmatMemSize(freeMemory,2));
}
    private void clearMemory(){

    	final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // The process list is fetched fresh at click time rather than reusing processInfoArray.
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

        for(Iterator<ActivityManager.RunningAppProcessInfo> i = procInfos.iterator(); i.hasNext();)
        {
            // The try is inside the loop, so a failure on one process is logged and the loop goes
            // on to the rest.
            try
            {
               final ActivityManager.RunningAppProcessInfo ap = i.next();
               // This call needs the KILL_BACKGROUND_PROCESSES permission.
               activityManager.killBackgroundProcesses(ap.processName);            //kill process
            } catch (Exception e)
            {
              e.printStackTrace();
            }
        }
        clearDialogShow();
    	
    }
    private void clearDialogShow(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.clear_dialog);
        TextView txtView = (TextView) dialog.findViewById(R.id.clear_text);
        txtView.setText("Cleaning RAM...");
        dialog.show();
      // The Handler is created on the UI thread, so the Runnable runs there after 5000 ms and may
      // touch views.
      final Handler mHandler = new Handler();
       	mHandler.postDelayed(new Runnable() {
        
			@Override
			public void run() {
				dialog.dismiss();
				// Redoes the whole refresh: the memory texts, the bar, the process count and a new
				// list adapter.
				SystemCheck();					
			}
			}, 5000); 
    }
       
}

/*
 * Builds one list row per running process from two parallel arrays: an app icon, a label and a
 * memory figure. getView looks up the process name as a package. If that works, the row shows the
 * installed app's icon and label; if not, it shows the raw name and a generic icon. In both cases
 * the row's memory comes from getMemUsage for the process's pid, formatted by ProcessCheck.
 */
package com.calviTia.freeRAMer;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.system.Os;
import android.system.OsConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ProcessList extends ArrayAdapter<String> {
    private final Activity ctx;
    private String[] names;
    private RunningAppProcessInfo[] appInfo;

	/**
	 * names and appInfo are parallel arrays indexed by list position.
	 */
	public ProcessList(Activity ctx,int layoutId,String[] names,RunningAppProcessInfo[] appInfo) {
		// Passing names to the superclass makes names.length the item count, so appInfo must be at
		// least as long.
		super(ctx,layoutId,names);
			this.ctx = ctx;
			this.names = names;
			this.appInfo=appInfo;
	}

    /**
     * Reads the sixth whitespace-separated field of /proc/<pid>/statm, which is a page count, and
     * returns it in bytes, or 0 when it cannot be read.
     */
    public static long getMemUsage(int pid) {
    	long memoryUsage = 0;
    	DataInputStream reader = null;
    	String path = "/proc/" + pid + "/statm";
    	try {
    		reader = new DataInputStream(
    					new FileInputStream(new File(path)));   		
    					String[] psMemInfo = reader.readLine().split("\\s+");
    						int pages = Integer.parseInt(psMemInfo[5]);
    						// For example, 2000 pages at a 4096-byte page size give 8,192,000
    						// bytes, shown as "7.81 MB".
    						memoryUsage =  pages ;
    			} catch (Exception e) {
    				e.printStackTrace();
    			} finally {
    				if (reader != null) try { reader.close(); } catch (IOException e) { }
    			}
    	// Any failure, such as a missing file or a short line, leaves the count at 0, so the
    	// result is 0 and the row shows "0 B".
    	return memoryUsage * Os.sysconf(OsConstants._SC_PAGESIZE);
    }
    
	@Override
	  public View getView(int position, View convertView, ViewGroup parent) {
    String pkg = names[position];
	   
   	PackageManager packageManager = ctx.getPackageManager();
   	
     LayoutInflater inflater = ctx.getLayoutInflater();
     // A fresh row is inflated on every call; convertView is not used.
     View mView = inflater.inflate(R.layout.list_view_element, null, true);
     try {
         // Throws NameNotFoundException when the process name is not an installed package name,
         // for example a name with a ":suffix". That sends control to the catch branch before any
         // view is filled.
         packageManager.getPackageInfo(pkg, PackageManager.GET_META_DATA);
        Drawable icon = packageManager.getApplicationIcon(pkg);
     	
        ImageView imgView = (ImageView) mView.findViewById(R.id.app_icon);
         imgView.setImageDrawable(icon);
        
         TextView textView = (TextView) mView.findViewById(R.id.app_name);
        
         textView.setText(packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA)));
         
         TextView textViewMem = (TextView) mView.findViewById(R.id.mem_use);
         textViewMem.setText(ProcessCheck.fotmatMemSize((getMemUsage( appInfo[position].pid)),2));
         
     } catch (PackageManager.NameNotFoundException e) {
         
         // Fallback row: the raw process name and the built-in Android icon, with the memory
         // figure still looked up by pid.
         TextView textView = (TextView) mView.findViewById(R.id.app_name);
         textView.setText(this.names[position]);
         
         ImageView imgView = (ImageView) mView.findViewById(R.id.app_icon);      	
         imgView.setImageResource(R.drawable.ic_android);
         
         TextView textViewMem = (TextView) mView.findViewById(R.id.mem_use);
         textViewMem.setText(ProcessCheck.fotmatMemSize((getMemUsage( appInfo[position].pid)),2));
         
     }
	    
      return mView;
	}
}

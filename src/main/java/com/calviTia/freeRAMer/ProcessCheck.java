/*
 * Reads total RAM from the first line of /proc/meminfo and formats byte counts as B, KB, MB or GB
 * text; MainActivity and ProcessList use both.
 */
package com.calviTia.freeRAMer;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ProcessCheck {
	public static long readTotalRam(){
	    RandomAccessFile reader = null;
	    String load = null;
	    int totRam = 0;
	    try {
	        reader = new RandomAccessFile("/proc/meminfo", "r");
	        load = reader.readLine(); //read and parse lines
	        // "MemTotal:  3868000 kB" is cut at " kB", then split on spaces; the last token,
	        // 3868000, is the size in kB.
	        String[] toks = load.split(" kB")[0].split(" ");    
	        totRam = Integer.parseInt(toks[toks.length-1]);
	    } catch (IOException ex) {
	        ex.printStackTrace();
	    } finally {
	        if (reader != null) try { reader.close(); } catch (IOException e) { }
	    }   
	    //totRama is in KB;
	    return totRam * 1024L; //now we have it in Bytes 
	}
	/**
	 * Units step by 1024. For example, 1,610,612,736 with precision 2 gives "1.50 GB".
	 * String.format uses the default locale, so the decimal separator can differ.
	 */
	public static String fotmatMemSize(long size,int precision){
		  String finalSize;
		  final long kb = 1024;
		  final long mb = kb * 1024;
		  final long gb = mb * 1024;		  
		  if(kb>size){
			  finalSize = size +" B";
		  }
		  else {
			  if(mb > size){
				  finalSize = String.format("%." + precision + "f", (float) size/kb) + " KB";
			  }
			   
			  else {
				  if(gb > size){
					  finalSize = String.format("%." + precision + "f", (float) size/mb) + " MB";
					 } 
				  else {
					  finalSize = String.format("%." + precision + "f", (float) size/gb) + " GB";
				  }
			  }
			  
		  }
		  return finalSize;
	  }

}

package com.zenvitor.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class CPUHelp {
	private static String TAG = "CPUHelp";
	/**
	 * Gets the number of cores available in this device, across all processors.
	 * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
	 * @return The number of cores, or 1 if failed to get result
	 */
	public static int getNumCores() {
	    //Private Class to display only CPU devices in the directory listing
	    class CpuFilter implements FileFilter {
	        /**
	         * Only cpu0 to cpu9 match, so a device with more than ten cores reports at most ten.
	         */
	        @Override
	        public boolean accept(File pathname) {
	            //Check if filename is "cpu", followed by a single digit number
	            if(Pattern.matches("cpu[0-9]", pathname.getName())) {
	                return true;
	            }
	            return false;
	        }      
	    }

	    try {
	        //Get directory containing CPU info
	        File dir = new File("/sys/devices/system/cpu/");
	        //Filter to only list the devices we care about
	        File[] files = dir.listFiles(new CpuFilter());
	        // listFiles returns null when the directory cannot be read; the NullPointerException
	        // then goes to the catch and 1 is returned. A readable directory with no matches
	        // returns 0.
	        LogManager.d(TAG, "CPU Count: "+files.length);
	        //Return the number of cores (virtual CPU devices)
	        return files.length;
	    } catch(Exception e) {
	        //Print exception
	    	LogManager.d(TAG, "CPU Count: Failed.");
	    	e.printStackTrace();
	        //Default to return 1 core
	        return 1;
	    }
	}
}

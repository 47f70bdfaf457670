package com.lanretro.symatk;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds extra removable storage mount points by reading /proc/mounts line by line and passing each
 * line to getTag. getTag keeps the second field of lines whose device field mentions vold or
 * svold, minus the primary sdcard and asec paths, and getSdcardPath collects them into a list kept
 * on the instance.
 */
class SecondSdcardDetector {
	
	public final String FILE_NAME = "/proc/mounts";
    /**
     * The same list is reused, so each getSdcardPath call appends to what earlier calls found.
     */
    private List sdcardPaths = null;
    private String line = "";
    private String tag = "SecondSdcardDetector";

    public SecondSdcardDetector(){
    	sdcardPaths = new ArrayList();		
	}
	
    public List getSdcardPath() {
        BufferedReader br = null;
        FileReader fr = null;
        try {
            File file = new File(FILE_NAME);
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            line = br.readLine();
            while (line != null) {
                String path = getTag(line);
                if (path != null)
                    sdcardPaths.add(path);
                line = br.readLine();
            }

        } catch (Exception e) {
            // Any failure, including a missing or unreadable file, is logged and the paths
            // gathered so far are still returned.
            onError("Can't read file " + FILE_NAME , e);
        } finally {
        	if (br != null){
        		try{
        			br.close();
        			fr.close();
        		}
        	  	catch(IOException ie){}
        	  }
        }
        return sdcardPaths;
    }
	
    /**
     * Returns the mount point of a vold-mounted volume other than the primary
     * sdcard and the secure asec area, or null.
     */
    public String getTag(String line) {
        // Example: "/dev/block/vold/179:17 /mnt/extSdCard vfat rw 0 0" yields "/mnt/extSdCard",
        // while a vold line mounted on "/mnt/sdcard" yields null; the path checks ignore case.
        String[] tokens = line.split(" ");
        if (tokens != null && tokens.length >= 2) {
            if (tokens[0].contains("/vold") || tokens[0].contains("/svold")) {
                if (!tokens[1].equalsIgnoreCase("/mnt/secure/asec") && !tokens[1].equalsIgnoreCase("/mnt/sdcard") && !tokens[1].equalsIgnoreCase("/sdcard")) {
                    return tokens[1];
                }
            }
        }
        return null;
    }
    
    public void onError(String message, Throwable e){
    	// Only the message is logged; the throwable is dropped.
    	Log.e(tag, message);
    }
}

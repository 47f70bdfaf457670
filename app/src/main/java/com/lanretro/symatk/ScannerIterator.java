package com.lanretro.symatk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

class ScannerIterator {

	private static String extractPath(String input){
		if (TextUtils.isEmpty(input)) return "";
		if (input.indexOf(":") == -1) return "";
		// Splits at the first colon, so "fs:/a:b" gives "/a:b".
		return input.substring(input.indexOf(":")+1);
	}
	
	private static Collection<ScannerEntry> findInstalledPackages(Context context, String regex){    
	    final List<PackageInfo> packages;
    	packages = context.getApplicationContext().getPackageManager().getInstalledPackages(0);
    	Collection<ScannerEntry> results = new ArrayList<ScannerEntry>();
    	for(PackageInfo app : packages){
    		// The whole package name must match the regex, so a partial pattern finds nothing.
    		if(app.packageName.matches(regex)){
    			results.add(new ScannerEntry(ScannerEntry.SCANNER_ENTRY_APK, app.packageName));
    		}
    	}
    	return results;
    }
	
	/**
     * Collects a list of files found within a path. Note that the purpose of this
     * method is to gather only file entries so it recursively searches into any
     * sub-dir found.
     * 
     * @param path  path to where the file to scan resides
     *              note: if this path is not within the subject application then
     *              confirm that file permissions are accessible for other users
     */
    private static Collection<ScannerEntry> collectFiles(File path){
    	Collection<ScannerEntry> results = new ArrayList<ScannerEntry>();
    	File[] files = path.listFiles();
    	if (files == null) return results;
        try {
            for(File file : files){
                if(file.isFile() && isArchiveFile(file.getPath())){
                	results.add(new ScannerEntry(ScannerEntry.SCANNER_ENTRY_FILE, file.getPath()));
                }
                else{
                	// Whatever is not an archive file is descended into; for a plain file
                	// listFiles() returns null, so it adds nothing.
                	results.addAll(collectFiles(file));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return results;
    }
    
    /**
     * Lists all the archive (i.e. APK/JAR) files (only files) found in a particular path.
     * 
     * @param path  path to where the archives reside
     */
    private static Collection<ScannerEntry> listArchives(File path){
    	Collection<ScannerEntry> results = new ArrayList<ScannerEntry>();
    	File[] files = path.listFiles();
    	if (files == null) return results;
        for(File file : files){
            if(file.isFile() && isArchiveFile(file.getPath())){
            	results.add(new ScannerEntry(ScannerEntry.SCANNER_ENTRY_FILE, file.getPath()));
            }
        }
        return results;
    }
    
    /**
     * Tests whether a file is an archive, judged by its "jar" or "apk" extension.
     */
    private static boolean isArchiveFile(String path){
        String extension = "";
        // Without a dot lastIndexOf is -1, so the whole path is compared; "a.APK" does not match
        // because the check is case-sensitive.
        extension = path.substring(path.lastIndexOf(".")+1);
        if (extension.equals("jar") || extension.equals("apk")) {
            return true;
        }
        return false;
    }
	
    /**
     * Fetch a list of collection of File Entries that will be used as stapler input.
     * Returns null for an input with an unknown prefix.
     */
    public static Collection<ScannerEntry> getEntries(String input, Context context){
    	Collection<ScannerEntry> arrayEntries = null;
    	// The matching of "fsr" comes after "fs", and "apkr" before "apk"; "fs:.*" cannot match
    	// "fsr:", because the colon must come right after "fs".
    	if (TextUtils.isEmpty(input)){
    		arrayEntries = new HashSet<ScannerEntry>();
    	}
    	else if (input.matches("fs:.*")){
    		File file = new File(extractPath(input));
            if(file.isDirectory()){
            	arrayEntries = listArchives(file);
            }
            else{
            	arrayEntries = new HashSet<ScannerEntry>();
            	if (file.isFile() && isArchiveFile(file.getPath())){
            		arrayEntries.add(new ScannerEntry(ScannerEntry.SCANNER_ENTRY_FILE, file.getPath()));
            	}
            }
    	}
    	else if (input.matches("fsr:.*")){
    		File file = new File(extractPath(input));
            if(file.isDirectory()){ 
            	arrayEntries = collectFiles(file);
            }
            else{
            	arrayEntries = new HashSet<ScannerEntry>();
            	if (file.isFile() && isArchiveFile(file.getPath())){
            		arrayEntries.add(new ScannerEntry(ScannerEntry.SCANNER_ENTRY_FILE, file.getPath()));
            	}
            }
    	}
    	else if (input.matches("apkr:.*")){
    		String pattern = wildcardToRegex(extractPath(input));
    		arrayEntries = findInstalledPackages(context, pattern);
    	}
    	else if (input.matches("apk:.*")){
    		String pattern = extractPath(input);
    		// The "apk:" tail is used directly as a Java regex, unlike "apkr:", which goes through
    		// wildcardToRegex.
    		arrayEntries = findInstalledPackages(context, pattern);
    	}
    	return arrayEntries;
    }
    
    /**
     * This method takes a search string possibly containing '*' and '?' wildcard chars and converts it
     * into a regular expression matching the whole string.
     */
    public static String wildcardToRegex(String wildcard){
        StringBuffer s = new StringBuffer(wildcard.length());
        s.append('^');
        for (int i = 0, is = wildcard.length(); i < is; i++) {
            char c = wildcard.charAt(i);
            switch(c) {
                case '*':
                    s.append(".*");
                    break;
                case '?':
                    s.append(".");
                    break;
                 case '(': case ')': case '[': case ']': case '$':
                 case '^': case '.': case '{': case '}': case '|':
                 case '\\':
                     s.append("\\");
                     s.append(c);
                     break;
                 default:
                     s.append(c);
                     break;
            }
        }
        s.append('$');
        return(s.toString());
    }
}

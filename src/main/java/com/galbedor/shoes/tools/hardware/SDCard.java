/*
 * Finds storage mount paths by scanning the process environment for variables whose names start
 * with EXTERNAL_STORAGE, and reports a path's byte capacity through StatFs. getStoragePaths feeds
 * both isSupportInternalStorage and getExternalStoragePath, and a second storage is assumed only
 * when more than one such variable exists. The class keeps no state and has no instances.
 */
package com.galbedor.shoes.tools.hardware;

import android.os.Environment;
import android.os.StatFs;

import java.util.ArrayList;
import java.util.Map;

public class SDCard {
    /**
     * Private so the class is used only through its static methods.
     */
    private SDCard(){}

    /**
     * True only when two or more matching variables exist; none found (null) or exactly one gives
     * false.
     */
    public static boolean isSupportInternalStorage(){
        String[] storagePaths = getStoragePaths();
        if(storagePaths == null) return false;
        return (storagePaths.length > 1);
    }

    /**
     * Returns the primary external storage directory only when a second storage is assumed,
     * otherwise null; getExternalStoragePath skips the path equal to this value.
     */
    public static String getInternalStoragePath(){
        if(isSupportInternalStorage()){
            return Environment.getExternalStorageDirectory().getPath();
        }

        return null;
    }

    /**
     * With no matching variable or just one, falls back to the primary directory. Otherwise it
     * returns the first listed path that differs from the primary one, e.g. paths {"/a", "/b"}
     * with primary "/a" give "/b". If every entry equals the primary path, the result is null. The
     * order comes from System.getenv's entry set, which the map does not guarantee.
     */
    public static String getExternalStoragePath(){
        String[] storagePaths = getStoragePaths();
        if(storagePaths == null) {
            return Environment.getExternalStorageDirectory().getPath();
        }

        if(storagePaths.length < 2) {
            return Environment.getExternalStorageDirectory().getPath();
        }

        String externalStoragePath = null;
        String internalStoragePath = getInternalStoragePath();

        for(String storagePath : storagePaths){
            if(storagePath.equals(internalStoragePath)) continue;
            externalStoragePath = storagePath;
            break;
        }

        return externalStoragePath;
    }

    public static long getTotalSize(String storagePath){
        StatFs stat = new StatFs(storagePath);
        // Both counts are widened to long before multiplying so the product cannot overflow int,
        // e.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000, past int's maximum.
        return ((long)stat.getBlockCount() * (long)stat.getBlockSize());
    }

    public static long getAvailableSize(String storagePath){
        StatFs stat = new StatFs(storagePath);
        // Same widening as getTotalSize, using the blocks StatFs reports as available to
        // applications.
        return ((long)stat.getAvailableBlocks() * (long)stat.getBlockSize());
    }

    private static String[] getStoragePaths() {
        Map<String, String> map = System.getenv();
        ArrayList<String> storagePathsList = new ArrayList<>();
        for(Map.Entry<String, String> entry: map.entrySet())
        {
            // The name is upper-cased so the prefix match ignores case, and names such as
            // EXTERNAL_STORAGE and EXTERNAL_STORAGE2 both match.
            if(entry.getKey().toUpperCase().startsWith("EXTERNAL_STORAGE")){
                storagePathsList.add(entry.getValue());
            }
        }

        // Null rather than an empty array; both callers treat null as no storage found.
        if(storagePathsList.size() == 0){
            return null;
        }

        String[] strings = new String[storagePathsList.size()];
        for(int i = 0;i < storagePathsList.size();i++) {
            strings[i] = storagePathsList.get(i);
        }

        return strings;
    }
}

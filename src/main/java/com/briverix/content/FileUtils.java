/*
 * Walks file trees through listFiles to measure, delete, copy and compare them, treating a null
 * listing as a plain file or a missing folder. Nothing here throws: failures are logged or turned
 * into return values, so a caller learns of a failed copy only by checking the result itself.
 */
package com.briverix.content;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class FileUtils {

    /**
     * Sums the lengths of all regular files below source; a missing or unlistable folder counts as
     * 0.
     */
    public static long sizeOf(File source){

        long size = 0;

        if(source.isFile()){
            size = source.length();
        }else{
        File[] contents = source.listFiles();
        if(contents != null){
            for(File f : contents){
                size += sizeOf(f);
            }
        }
        }

        return size;

    }

    /**
     * Deletes children before the folder itself, since File.delete fails on a folder that is not
     * empty; a missing path does nothing.
     */
    public static void deleteRecursively(String source){

        File f = new File(source);

        if(f.exists()){

        if(f.isDirectory()){

           File[] contents = f.listFiles();
           if(contents != null){
               for(int i=0;i<contents.length;i++){
                    deleteRecursively(contents[i].getAbsolutePath());
               }
           }

            if(f.exists()){
                f.delete();
            }

        }else{

            f.delete();

        }
        }

    }


    /**
     * A null listing marks dir as a file or missing path, which goes straight to copyFile;
     * otherwise newDir is created and each child is copied under its own name, so a/b/c.txt copied
     * from a to x lands at x/b/c.txt.
     */
    public static void copyTree(String dir, String newDir){
        if(!new File(dir).exists()){
            System.out.println("file doesn't exist " + dir);
        }
        File[] filearray = new File(dir).listFiles();
        if(filearray == null){
            FileUtils.copyFile(dir, newDir);
        }else{
            Log.i("tag", "to = " + newDir);
            File outdir = new File(newDir);
            if (!outdir.exists()) {
                if (!outdir.mkdirs()) {
                    Log.i("tag", "could not create dir " + newDir);
                }
            }else{
                Log.i("tag", "dir already exists");
            }
            for(int i=0;i<filearray.length;i++){
                FileUtils.copyTree(filearray[i].getAbsolutePath(), newDir + "/" + filearray[i].getName());
            }

        }
    }

    /**
     * Copies in 1024-byte chunks; any exception is logged and swallowed, so the caller sees no
     * error.
     */
    public static void copyFile(String oldPath, String newPath){

    try (InputStream in = new FileInputStream(oldPath);
        OutputStream out = new FileOutputStream(newPath)) {
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        out.flush();
        out.close();
    } catch (Exception e) {
        Log.e("tag", "Exception in copyFile() of "+newPath);
        Log.e("tag", "Exception in copyFile() "+e.toString());
    }



    }

    /**
     * Compares only the names of entries directly inside each folder, not their contents or sizes;
     * false if either folder cannot be listed or the counts differ.
     */
    public static boolean filesMatch(String deviceDir, String goldenDir){
        boolean filesMatch = true;

        File inputDir = new File(deviceDir);
        File[] deviceFileList = inputDir.listFiles();

        if(deviceFileList == null){
            return false;
        }

        // keep only the bare file names of the device files
        for(int i=0;i<deviceFileList.length;i++){
            // For example /sdcard/data/img1.jpg splits into pieces whose last is img1.jpg.
            String[] fileName = deviceFileList[i].toString().split("/");
            int fileNameLength = fileName.length;
            deviceFileList[i] = new File(fileName[fileNameLength-1]);
        }

            File golden = new File(goldenDir);
            File[] goldenFileList = golden.listFiles();
            if(goldenFileList == null){
                return false;
            }
            System.out.println("inside checkForCollateral, goldenFileList " + goldenFileList.length + " deviceFileList " + deviceFileList.length);
            boolean equal = true;
            FileNameComparator fnc = new FileNameComparator();
            // Sorting both lists by name lets them be compared position by position; golden
            // entries keep full paths, but getName drops the folders.
            Arrays.sort(deviceFileList, fnc);
            Arrays.sort(goldenFileList, fnc);
            System.out.println("equals ? " + Arrays.equals(deviceFileList, goldenFileList));
            if(deviceFileList.length != goldenFileList.length){
                equal = false;
            }
            if(equal){
                for(int i=0;i<goldenFileList.length;i++){
                    if(!deviceFileList[i].getName().equals(goldenFileList[i].getName())){
                        equal = false;
                        break;
                    }
                }
            }

            if(!equal){
                filesMatch = false;
            }

            System.out.println("fileMatch ? " + filesMatch);


        return filesMatch;

    }

}

/*
 * Copies an input stream line by line into a file under /sdcard named "error_" plus the given
 * suffix, on its own thread, until the stream ends.
 */
package com.briverix.slideshow;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamGobbler extends Thread
{
    InputStream stream;
    String logSuffix;
    StreamGobbler(InputStream stream, String logSuffix)
    {
        this.stream = stream;
        this.logSuffix = logSuffix;
    }
    public void run()
    {
        // Try-with-resources closes the writer; any exception, including failure to open the file,
        // is only printed and ends the thread.
        try (FileWriter o = new FileWriter("/sdcard/error_"+this.logSuffix))
        {
            InputStreamReader isr = new InputStreamReader(this.stream);
            BufferedReader reader = new BufferedReader(isr);
            String op = null;
            Log.e(ImageEffects.logTag, "Coming inside streamgobbler");
            // Lines are written with a newline restored, since readLine strips it.
            while ((op = reader.readLine()) != null) {
                o.write(op+"\n");
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
}

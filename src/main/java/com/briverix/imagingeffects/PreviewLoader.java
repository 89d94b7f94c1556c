/*
 * Runnable posted after a photo is saved; it moves on to the next photo. It increments the shared
 * index, decodes that file into the shared bitmap using the activity's decode options, and shows a
 * half-size preview. It then posts a NextPhotoStarter one second later to convert the photo.
 */
package com.briverix.imagingeffects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.FileInputStream;
import java.io.IOException;

class PreviewLoader implements Runnable{

    final ConvertTask task;
    PreviewLoader(ConvertTask t){
        this.task = t;
    }

    public void run(){


        // ConvertTask posts this only when index < totalPhotos - 1, so the new index stays within
        // files.
        task.effects.index++;

        Bitmap preview;
        FileInputStream fis = null;
        try {

            long start = System.currentTimeMillis();
            fis = new FileInputStream(task.effects.files[task.effects.index]);

            // The previous bitmap is recycled before decoding to free its memory first.
            task.effects.bitmap.recycle();
            task.effects.bitmap = null;
            System.gc();
            task.effects.bitmap = BitmapFactory
                    .decodeStream(fis, null, task.effects.decodeOptions);

            // Decode time counts toward loadTime, totalTime and photoTime.
            long end = System.currentTimeMillis();
            task.effects.totalTime += end - start;
            task.effects.photoTime += end - start;
            task.effects.loadTime += end - start;
            fis.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        preview = Bitmap.createScaledBitmap(task.effects.bitmap, task.effects.bitmap.getWidth()/2, task.effects.bitmap.getHeight()/2, true);
        task.effects.previewView.setImageBitmap(preview);
        // new Handler() binds to the looper of the thread running this Runnable.
        Handler handler = new Handler();
        handler.postDelayed(new NextPhotoStarter(this), 1000);
    }
}

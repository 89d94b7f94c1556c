/*
 * Runnable posted by PreviewLoader once the next photo is loaded. It picks the next effect name
 * from the shared ImageEffects and starts a new ConvertTask for it.
 */
package com.briverix.imagingeffects;

import android.util.Log;

class NextPhotoStarter implements Runnable{

    final PreviewLoader loader;

    NextPhotoStarter(PreviewLoader p){
        this.loader = p;
    }

    public void run(){
        loader.task.effects.effectName = loader.task.effects.nextEffect();
        Log.i(loader.task.effects.tag, "Conversion Effect Name = " + loader.task.effects.effectName);
        new ConvertTask(loader.task.effects).execute(new String[0]);
    }
}

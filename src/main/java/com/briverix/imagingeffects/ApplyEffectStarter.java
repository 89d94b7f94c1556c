/*
 * Runnable that starts effect processing for the current photo. It stores the effect name chosen
 * by the activity, writes "applying" plus that effect's label into the effect text view, and then
 * launches a ConvertTask to do the work.
 */
package com.briverix.imagingeffects;

import android.util.Log;
import android.widget.TextView;

import com.briverix.MobileXPRT;
import com.briverix.R;

class ApplyEffectStarter implements Runnable{

    final ImageEffects effects;

    ApplyEffectStarter(ImageEffects e){
        this.effects = e;
    }
    public void run(){

        effects.effectName = effects.nextEffect();
        Log.i(effects.tag, "Conversion Effect Name = " + effects.effectName);
        TextView tv = (TextView) effects.findViewById(R.id.effect);
        // nextEffect() is called a second time here to build the label shown to the user.
        String nextEffectKey = effects.effectKey(effects.nextEffect());
        String nextEffectLabel = MobileXPRT.effectLabel(nextEffectKey, effects.getApplicationContext());
        tv.setText(effects.getString(R.string.applying) + " " + nextEffectLabel);

        new ConvertTask(effects).execute(new String[0]);
    }

}

/*
 * Sums the frame delays of a Glide GifDrawable to get the length of one pass. It reads Glide
 * internals by reflection: the drawable's state, then that state's frameLoader, then the loader's
 * gifDecoder, whose getDelay(int) is called for every frame index. Any reflection or invocation
 * failure is printed and the method returns 0.
 */
package com.ixtavan.ei;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GlideUtils {

    public static int getAnimatorsTime(GifDrawable gifDrawable) {
        int totaltime = 0;
        try {
            Field stateField = GifDrawable.class.getDeclaredField("state");
            stateField.setAccessible(true);

            Class gifStateClass = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState");
            Field frameLoaderField = gifStateClass.getDeclaredField("frameLoader");
            frameLoaderField.setAccessible(true);


            // gifFrameLoader
            Class gifFrameLoaderClass = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader");
            Field gifDecoderField = gifFrameLoaderClass.getDeclaredField("gifDecoder");
            gifDecoderField.setAccessible(true);

            //gifDecode
            Class gifDecoderClass = Class.forName("com.bumptech.glide.gifdecoder.GifDecoder");
            // Each get follows one link of the chain drawable, state, frameLoader, decoder, and
            // only succeeds because setAccessible was called on each field above.
            Object gifDecoder = gifDecoderField.get(frameLoaderField.get(stateField.get(gifDrawable)));
            Method getDelay = gifDecoderClass.getDeclaredMethod("getDelay", int.class);
            getDelay.setAccessible(true);

            //gifnum
            gifDrawable.setLoopCount(1);
            int num = gifDrawable.getFrameCount();


            //counttime
            for (int i = 0; i < num; i++) {
                // 这里拿到每一帧动画的时间
                int delay = (int) getDelay.invoke(gifDecoder, i);
                // Delays are added as the decoder reports them, e.g. three frames of 100, 100 and
                // 50 give 250.
                totaltime += delay;
            }

            return totaltime;
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached only after an exception; an empty GIF also gives 0, but through the return
        // above.
        return 0;
    }
}

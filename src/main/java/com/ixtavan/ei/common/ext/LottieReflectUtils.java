/*
 * Makes a LottieAnimationView's drawable behave as if system animations were enabled, by
 * reflectively setting LottieDrawable's systemAnimationsEnabled field to true. Failures such as a
 * missing field are printed and ignored, leaving the view as it was.
 */
package com.ixtavan.ei.common.ext;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.lang.reflect.Field;

public class LottieReflectUtils {

    public static void modifySystemScaleValue(LottieAnimationView lottieAnimationView) {
        try {
            Field lottieDrawableField = LottieAnimationView.class.getDeclaredField("lottieDrawable");
            lottieDrawableField.setAccessible(true);
            Object drawableObject = lottieDrawableField.get(lottieAnimationView);
            // The instanceof test also rejects null, so nothing is written when the view holds no
            // drawable.
            if (drawableObject instanceof LottieDrawable) {
                Field systemAnimationsEnabledField =
                        LottieDrawable.class.getDeclaredField("systemAnimationsEnabled");
                systemAnimationsEnabledField.setAccessible(true);
                systemAnimationsEnabledField.set(drawableObject, true);
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}

/*
 * Declares the animation controls an overlay can expose: adding, setting, starting and cancelling
 * an Animation, plus an enable flag, pivot point and repeat count.
 */
package com.autonavi.amap.mapcore.overlay;

import com.amap.api.maps.model.animation.Animation;

public interface AnimationController {
   void addAnimation(Animation animation);

   void cancelAnimation();

   void setAnimation(Animation animation);

   void setAnimationEnabled(boolean enabled);

   void setPivot(float pivotX, float pivotY);

   void setRepeatCount(int count);

   void startAnimation(Animation animation);

   /**
    * Takes the listener in the same call as the animation, whereas startAnimation takes the
    * animation alone.
    */
   void startAnimationWithListener(Animation animation, Animation.AnimationListener listener);
}

/*
 * Declares an animation state query, a listener hook and a setter that takes a b1 value.
 */
package com.autonavi.amap.mapcore.overlay;

import com.amap.api.col.b1;
import com.amap.api.maps.model.animation.Animation;

public interface AnimationHost {
   boolean isAnimating();

   void setAnimationListener(Animation.AnimationListener listener);

   void setMapAnimation(b1 animation);
}

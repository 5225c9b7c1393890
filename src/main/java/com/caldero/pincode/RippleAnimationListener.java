/*
 * Single callback fired when a ripple animation has finished.
 */
package com.caldero.pincode;

public interface RippleAnimationListener {
    public void onRippleAnimationEnd();
}

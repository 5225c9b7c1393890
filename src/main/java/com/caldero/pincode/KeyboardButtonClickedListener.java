package com.caldero.pincode;

/**
 *  Keyboard button clicked listener
 */
public interface KeyboardButtonClickedListener {

    void onKeyboardClick(KeyboardButtonEnum button);

    /**
     * Called when the ripple animation is finished
     */
    void onRippleAnimationEnd();
}

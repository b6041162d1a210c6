package com.lormevio.funds;

import android.view.KeyEvent;

/**
 * A page that sees key presses before its host activity. Returns true when it consumed the key.
 */
public interface ClickHandler {
    boolean onKeyDown(int keyCode, KeyEvent event);
}

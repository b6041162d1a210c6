package com.lormevio.funds;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base of the dialogs of the login flow: a dialog window without a title bar, whose content the
 * subclass inflates in onCreateView.
 */
public class BaseLoginFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }
}

package com.fenlera.numoney.tool;

import android.app.Dialog;

/**
 * Interface buat make action ketika dialog diklik
 */

public interface DialogActions {
    /**
     * TmoneyDialog only calls yesClicked, from its single OK button.
     */
    void yesClicked(Dialog dialog);
    void noClicked(Dialog dialog);
}

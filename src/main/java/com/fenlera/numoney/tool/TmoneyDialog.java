/*
 * Builds and shows a title-less, non-cancellable notice dialog from the dialog_notifikasi layout.
 * It fills the header and message text and routes the single OK button to the caller's
 * DialogActions.
 */
package com.fenlera.numoney.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenlera.numoney.R;

public class TmoneyDialog {

    public static void showDialog1(final Context context, String header, String isi, final DialogActions action) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notifikasi);
        // With cancel disabled, back presses and outside taps do nothing, so the dialog closes
        // only if the action's yesClicked dismisses it.
        dialog.setCancelable(false);

        TextView tv_header = dialog.findViewById(R.id.tv_header);
        TextView tv_notifikasi = dialog.findViewById(R.id.tv_notifikasi);
        Button btn_ok = dialog.findViewById(R.id.btn_ok);

        tv_header.setText(header);
        tv_notifikasi.setText(isi);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.yesClicked(dialog);
            }
        });

        dialog.show();
    }
}

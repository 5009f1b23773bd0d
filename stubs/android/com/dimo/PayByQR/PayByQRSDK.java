// Stand-in for the QR payment SDK, which no registry serves: instead of the camera and the
// SDK's own server it asks for the user API key, takes the invoice from a small form built in
// code, hands it to callbackPayInvoice and shows notifyTransaction's result in a plain dialog.

package com.dimo.PayByQR;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dimo.PayByQR.model.InvoiceModel;

/**
 * Stand-in for the QR payment SDK, which no registry serves. The real SDK opens the camera,
 * reads a merchant's QR code and talks to its own server. This stand-in does neither:
 * startSDK asks the app for the user API key (callbackGenerateUserAPIKey), then shows a small
 * form built in code in place of the camera, where the QR's invoice is typed (merchant name,
 * invoice id, amount), and hands it to callbackPayInvoice. notifyTransaction shows the app's
 * result in a plain dialog and closes through callbackSDKClosed.
 * <p>
 * The form's views carry tags "merchantName", "invoiceID", "amount", "pay" and "cancel".
 * The context given to the constructor must be an Activity, as the dialogs need a window.
 */
public class PayByQRSDK {

    /** The SDK's servers. The stand-in has none, so the choice is accepted and not used. */
    public enum ServerURL {
        SERVER_URL_LIVE
    }

    private static int module;

    private final Context context;
    private final PayByQRSDKListener listener;
    private int minimumTransaction;
    private boolean usingCustomDialog;

    public PayByQRSDK(Context context, PayByQRSDKListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Accepted and not used: the stand-in has no server of its own. */
    public void setServerURL(ServerURL serverURL) {
    }

    /** Accepted and not used: the stand-in shows no licence screen. */
    public void setEULAState(boolean accepted) {
    }

    /** The smallest amount the invoice form accepts. */
    public void setMinimumTransaction(int minimumTransaction) {
        this.minimumTransaction = minimumTransaction;
    }

    /** True: notifyTransaction hands the result to callbackShowDialog instead of its own dialog. */
    public void setIsUsingCustomDialog(boolean usingCustomDialog) {
        this.usingCustomDialog = usingCustomDialog;
    }

    /** The module given to the last startSDK. */
    public static int getModule() {
        return module;
    }

    /** Asks the app for the user API key, then shows the invoice form. */
    public void startSDK(int module) {
        PayByQRSDK.module = module;
        listener.callbackGenerateUserAPIKey(new UserAPIKeyListener() {
            @Override
            public void setUserAPIKey(String userAPIKey) {
                if (userAPIKey == null || userAPIKey.length() == 0) {
                    listener.callbackAuthenticationError();
                } else {
                    showInvoiceForm();
                }
            }
        });
    }

    /**
     * Shows the payment result (code 0 is a success) unless the app shows it itself, then closes
     * the SDK (closeSDK true) or opens the invoice form again for another payment.
     */
    public void notifyTransaction(int code, String description, final boolean closeSDK) {
        if (listener.callbackTransactionStatus(code, description)) {
            afterResult(closeSDK);
        } else if (usingCustomDialog) {
            listener.callbackShowDialog(context, code, description, null);
            afterResult(closeSDK);
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(code == 0 ? "Pembayaran berhasil" : "Pembayaran gagal")
                    .setMessage(description)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            afterResult(closeSDK);
                        }
                    })
                    .show();
        }
    }

    private void afterResult(boolean closeSDK) {
        if (closeSDK) {
            listener.callbackSDKClosed();
        } else {
            showInvoiceForm();
        }
    }

    /** The form that stands in for the camera. */
    private void showInvoiceForm() {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Kode QR merchant");

        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(pad, pad, pad, pad);

        TextView note = new TextView(context);
        note.setText("Isi data tagihan dari kode QR merchant.");
        form.addView(note);

        final EditText merchantName = field(form, "Nama merchant", "merchantName", InputType.TYPE_CLASS_TEXT);
        final EditText invoiceID = field(form, "ID tagihan", "invoiceID", InputType.TYPE_CLASS_TEXT);
        final EditText amount = field(form, "Jumlah (Rp)", "amount", InputType.TYPE_CLASS_NUMBER);

        final TextView error = new TextView(context);
        error.setTextColor(Color.RED);
        error.setVisibility(View.GONE);
        form.addView(error);

        Button pay = new Button(context);
        pay.setText("Bayar");
        pay.setTag("pay");
        form.addView(pay);

        Button cancel = new Button(context);
        cancel.setText("Batal");
        cancel.setTag("cancel");
        form.addView(cancel);

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int paid;
                try {
                    paid = Integer.parseInt(amount.getText().toString().trim());
                } catch (NumberFormatException e) {
                    paid = -1;
                }
                String merchant = merchantName.getText().toString().trim();
                String invoice = invoiceID.getText().toString().trim();
                if (merchant.length() == 0 || invoice.length() == 0 || paid <= 0) {
                    if (listener.callbackInvalidQRCode()) {
                        error.setText("Kode QR tidak valid: isi nama merchant, ID tagihan dan jumlah.");
                        error.setVisibility(View.VISIBLE);
                    } else {
                        dialog.dismiss();
                        listener.callbackSDKClosed();
                    }
                } else if (paid < minimumTransaction) {
                    error.setText("Minimal transaksi Rp " + minimumTransaction + ".");
                    error.setVisibility(View.VISIBLE);
                } else {
                    InvoiceModel invoiceModel = new InvoiceModel();
                    invoiceModel.merchantName = merchant;
                    invoiceModel.invoiceID = invoice;
                    invoiceModel.originalAmount = paid;
                    invoiceModel.paidAmount = paid;
                    dialog.dismiss();
                    listener.callbackPayInvoice(invoiceModel);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.callbackUserHasCancelTransaction();
                listener.callbackSDKClosed();
            }
        });

        dialog.setContentView(form);
        dialog.show();
    }

    private EditText field(LinearLayout form, String hint, String tag, int inputType) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setTag(tag);
        field.setInputType(inputType);
        field.setSingleLine(true);
        form.addView(field);
        return field;
    }
}

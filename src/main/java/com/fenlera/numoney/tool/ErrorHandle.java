/*
 * Turns a failed Volley request into a blocking notice dialog. onFailure tests the error's runtime
 * class against six Volley error types in turn and picks a title and message for the first match.
 * It passes them to TmoneyDialog.showDialog1 with a DialogActions callback. Every callback closes
 * the dialog when its OK button is tapped, and every no branch is left empty.
 */
package com.fenlera.numoney.tool;

import android.app.Dialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Shows the user a notice for a failed Volley request.
 */

public class ErrorHandle {

    /**
     * Must be called on the UI thread with a context that can host a dialog, because it builds and
     * shows one directly. A null error matches no instanceof test and ends in the Undefined Error
     * branch.
     */
    public static void onFailure(final Context context, VolleyError error) {

                    // Branch order matters. In Volley, NoConnectionError is a subclass of
                    // NetworkError, so its test has to come before the NetworkError test, or that
                    // branch would take it. Only the first matching branch runs, so each call
                    // shows exactly one dialog.
                    if (error instanceof TimeoutError) {
                        // The dialog built by showDialog1 cannot be cancelled, so this dismiss in
                        // yesClicked is what lets the user close it. noClicked can stay empty
                        // because showDialog1 only calls yesClicked.
                        DialogActions action = new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        };

                        // The message asks the user to check their connection and log in again,
                        // but the callback itself only dismisses the dialog.
                        TmoneyDialog.showDialog1(context, "Kesalahan Koneksi",
                                "Terjadi kesalahan koneksi ke server, pastikan koneksi internet anda stabil dan silahkan login kembali",
                                action);
                    } else if (error instanceof NoConnectionError) {

                        // This is the same dismiss-only callback as in the timeout branch; each
                        // branch builds its own anonymous instance.
                        DialogActions action = new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        };

                        TmoneyDialog.showDialog1(context, "INFO",
                                "Maaf, tidak dapat terhubung ke sistem t-money NU Money, pastikan koneksi internet Anda stabil dan silahkan login kembali",
                                action);
                    } else if (error instanceof AuthFailureError) {
                        DialogActions action = new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        };

                        // An AuthFailureError gets a short authentication-failed message with no
                        // hint to log in again.
                        TmoneyDialog.showDialog1(context, "INFO",
                                "Authentikasi gagal",
                                action);
                    } else if (error instanceof ServerError) {
                        DialogActions action = new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        };

                        TmoneyDialog.showDialog1(context, "INFO",
                                "Tidak dapat terhubung ke sistem t-money NU Money",
                                action);
                    } else if (error instanceof NetworkError) {
                        // This branch is reached only for NetworkError types that are not
                        // NoConnectionError, given the earlier test.
                        DialogActions action = new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        };

                        TmoneyDialog.showDialog1(context, "INFO",
                                "Network Error",
                                action);
                    } else if (error instanceof ParseError) {
                        DialogActions action = new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        };

                        TmoneyDialog.showDialog1(context, "INFO",
                                "Parsing Error",
                                action);
                    } else {
                        // Fallback for any other VolleyError subclass and for a null error.
                        DialogActions action = new DialogActions() {
                            @Override
                            public void yesClicked(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void noClicked(Dialog dialog) {

                            }
                        };

                        TmoneyDialog.showDialog1(context, "INFO",
                                "Undefined Error",
                                action);
                    }
    }
}

/*
 * Lets the user top up a GO-PAY account by phone number and amount, then hands a successful
 * inquiry to KonfirmTopUpGoPayActivity. onCreate loads the stored user and profile, warns type "1"
 * profiles with a dialog that backs out of the screen, and wires the contact picker to the phone
 * field and the buy button to validation. Validation trims an international prefix to a leading 0
 * and calls GoPayInquiry, which posts a Volley request. On resultCode "0" the response fields
 * become extras for the confirmation screen; otherwise the server's resultDesc is shown. An
 * inactivity TimerService is restarted on resume and on every user interaction.
 */
package com.fenlera.numoney.belipulsa;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlera.numoney.R;
import com.fenlera.numoney.TmoneyApp;
import com.fenlera.numoney.datasources.ProfilDatasource;
import com.fenlera.numoney.datasources.UserDatasource;
import com.fenlera.numoney.models.ModelProfil;
import com.fenlera.numoney.models.ModelUser;
import com.fenlera.numoney.tool.DialogActions;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TimerService;
import com.fenlera.numoney.tool.TmoneyDialog;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyRupiah;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpGoPayActivity extends AppCompatActivity{

    EditText input_nominal,input_nomor;
    Button beli;
    /**
     * Form input, the fixed product code "013", and the latest inquiry results. The inquiry fields
     * are overwritten by each successful response and then copied into the confirmation intent.
     */
    String nominal,nomor_hp,productCode="013",productName,transcatinId,destName,billNumber,feeAmount,amount,typeId,totalAmount,refNo,bankAccHolder;
    /**
     * Request code passed when launching the contact picker.
     */
    private static final int RESULT_PICK_CONTACT = 99 ;
    ModelUser modelUser = new ModelUser();
    /**
     * Built with this activity as context at field initialisation, but queried only from onCreate,
     * once the activity is attached.
     */
    UserDatasource userDb = new UserDatasource(this);
    TextView tv_saldo;
    ModelProfil modelProfil = new ModelProfil();
    ProfilDatasource profilDb = new ProfilDatasource(this);
    private FirebaseAnalytics analytic;
    RequestQueue requestQueue;
    private CountDownTimer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topup_gopay);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("TOP UP GO-PAY CUSTOMER");

        // Replace the default-constructed models with the stored records; both are read again
        // later by getParams and the confirmation extras.
        modelUser = userDb.getUser();
        modelProfil = profilDb.getProfil();
        typeId = modelProfil.getUserTypeId();
        System.out.println("tipe gopey: "+modelProfil.getUserTypeId());

        // For type "1" the dialog's OK dismisses and calls onBackPressed. The rest of onCreate
        // still runs meanwhile, so the screen is fully set up behind the dialog.
        if(typeId.equals("1")){

            TmoneyDialog.showDialog1(TopUpGoPayActivity.this, "Upgrade Akun", "Silahkan upgrade akun Anda\n untuk dapat mengakses layanan ini",new DialogActions() {
                @Override
                public void yesClicked(Dialog dialog) {
                    dialog.dismiss();
                    onBackPressed();
                }

                @Override
                public void noClicked(Dialog dialog) {

                }
            });

        }

        //FirebaseAnalytic
        analytic = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("ScreenName", "TopUpGoPayActivity");
        analytic.logEvent("ScreenView", bundle);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        input_nomor = findViewById(R.id.et_nomor_hp);
        input_nominal = findViewById(R.id.et_nominal);
        beli = findViewById(R.id.btn_beli_gopay);
        tv_saldo = findViewById(R.id.tv_saldo);

        // The balance shown comes from the locally stored profile, not from a server call.
        tv_saldo.setText(TmoneyRupiah.convert(modelProfil.getBalance()));

        input_nomor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getCompoundDrawables returns left, top, right and bottom in that order, so index
                // 2 is the right-hand icon that opens the contact picker.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as an icon tap when its raw X lies within the icon's width
                    // of the field's right edge.
                    if (event.getRawX() >= (input_nomor.getRight() - input_nomor.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())){
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
                    }
                }

                // Returning false leaves the event unconsumed, so the EditText still handles focus
                // and cursor placement for the same touch.
                return false;
            }
        });

        beli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("ButtonClicked", "BeliTopUpGoPay");
                analytic.logEvent("action", bundle);

                nominal = input_nominal.getText().toString();
                nomor_hp = input_nomor.getText().toString();

                // Both fields must be non-empty. The normalised number is stored back into
                // nomor_hp before the inquiry, e.g. "+628123" and "628123" both become "08123",
                // while "08123" is passed unchanged.
                if(!nomor_hp.isEmpty() && !nominal.isEmpty()){
                    System.out.println(nomor_hp+nominal);
                    if(nomor_hp.startsWith("+62")){
                        nomor_hp = "0"+ nomor_hp.substring(3,nomor_hp.length());
                        GoPayInquiry(nomor_hp,nominal);
                    }else if(nomor_hp.startsWith("62")){
                        nomor_hp = "0"+ nomor_hp.substring(2,nomor_hp.length());
                        GoPayInquiry(nomor_hp,nominal);
                    }else{

                        GoPayInquiry(nomor_hp,nominal);

                    }


                }else if(nomor_hp.isEmpty() && nominal.isEmpty()){
                    TmoneyDialog.showDialog1(TopUpGoPayActivity.this, "Info", "Masukkan Nomor Hp dan Nominal",new DialogActions() {
                        @Override
                        public void yesClicked(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void noClicked(Dialog dialog) {

                        }
                    });
                }else if(nomor_hp.isEmpty()){
                    TmoneyDialog.showDialog1(TopUpGoPayActivity.this, "Info", "Masukkan Nomor HP",new DialogActions() {
                        @Override
                        public void yesClicked(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void noClicked(Dialog dialog) {

                        }
                    });
                }else if(nominal.isEmpty()){

                    TmoneyDialog.showDialog1(TopUpGoPayActivity.this, "Info", "Masukkan Nominal",new DialogActions() {
                        @Override
                        public void yesClicked(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void noClicked(Dialog dialog) {

                        }
                    });

                }



            }
        });

    }

    /**
     * Shows the progress dialog before queuing; each response and error path dismisses it first.
     * Parameters are final so the anonymous request can read them.
     */
    private void GoPayInquiry(final String nomor_hp, final String nominal) {
        System.out.println("idTmoney "+modelUser.getIdTmoney());
        System.out.println("idFusion "+modelUser.getIdFusion());

        TmoneyProgressDialog.show(TopUpGoPayActivity.this);
        // The request queue is built on the first inquiry and reused afterwards.
        if (requestQueue == null) {
            requestQueue = TmoneyVolley.newRequestQueue(this);
        }
        // Form-encoded POST to the production base URL plus the transbank path; the body comes
        // from getParams below.
        StringRequest objectRequest = new StringRequest(Request.Method.POST, TmoneyApp.baseURLProd+TmoneyApp.transbank,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        TmoneyProgressDialog.dismiss();
                        JSONObject obj = null;
                        try {
                            // Any missing key or non-JSON body throws JSONException here or in the
                            // getString calls below, ending in the catch's generic dialog.
                            obj = new JSONObject(response);
                            System.out.println(response.toString());
                            // matches("0") needs the whole resultCode to be exactly "0"; codes
                            // such as "00" fall to the else branch.
                            if (obj.getString("resultCode").matches("0")) {
                                transcatinId = obj.getString("transactionID");
                                refNo = obj.getString("refNo");
                                amount = obj.getString("amount");
                                feeAmount = obj.getString("feeAmount");
                                totalAmount = obj.getString("totalAmount");
                                bankAccHolder = obj.getString("bankAccHolder");

                                Intent intent = new Intent(TopUpGoPayActivity.this, KonfirmTopUpGoPayActivity.class);
                                intent.putExtra("noHp", nomor_hp);
                                intent.putExtra("refNo", refNo);
                                intent.putExtra("transcatinId", transcatinId);
                                intent.putExtra("amount", amount);
                                // Both the bankAccount and bankCode extras carry productCode,
                                // while the server request used the prefixed phone number as
                                // bankAccount.
                                intent.putExtra("bankAccount", productCode);
                                intent.putExtra("email", modelProfil.getUsername());
                                intent.putExtra("feeAmount", feeAmount);
                                intent.putExtra("totalAmount",totalAmount);
                                intent.putExtra("bankAccHolder",bankAccHolder);
                                intent.putExtra("description","TOPUP-GOPAY");
                                intent.putExtra("bankCode",productCode);

                                startActivity(intent);

                            }else{

                                // The server's resultDesc is shown as-is; a missing resultDesc
                                // throws JSONException into the catch below.
                                TmoneyDialog.showDialog1(TopUpGoPayActivity.this, "Info", obj.getString("resultDesc"),new DialogActions() {
                                    @Override
                                    public void yesClicked(Dialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void noClicked(Dialog dialog) {

                                    }
                                });

                            }
                        } catch (JSONException e) {
                            // A malformed response is logged and the user is shown a dialog.
                            e.printStackTrace();
                            TmoneyDialog.showDialog1(TopUpGoPayActivity.this, "Info", "Terjadi kesalahan, silahkan coba lagi",new DialogActions() {
                                @Override
                                public void yesClicked(Dialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void noClicked(Dialog dialog) {

                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        error.printStackTrace();
                        // Network, timeout and HTTP errors are delegated to ErrorHandle after the
                        // progress dialog is closed.
                        ErrorHandle.onFailure(TopUpGoPayActivity.this, error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("transactionType", "1");
                params.put("terminal", TmoneyApp.terminalApp);
                params.put("apiKey", TmoneyApp.publicKeyApp);
                params.put("idTmoney", modelUser.getIdTmoney());
                params.put("idFusion", modelUser.getIdFusion());
                params.put("token", modelUser.getToken());
                params.put("bankCode", productCode);
                params.put("bankAccount", "898"+nomor_hp);
                params.put("amount",nominal);
                params.put("description","TOPUP-GOPAY");
                params.put("thirdpartyEmail", modelProfil.getUsername());
                return params;
            }
        };
        // 50 000 ms initial timeout and up to 5 retries. With multiplier 1.0, Volley adds the
        // current timeout to itself on each retry, so the timeouts run 50 s, 100 s, 200 s and so
        // on.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, 1.0f));
        requestQueue.add(objectRequest);
    }

    /**
     * Only delegates; the timer service is left running while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stopping before starting restarts the service with a fresh 300 000 ms interval passed in
        // the key.interval extra.
        Intent timerService = new Intent(getBaseContext(), TimerService.class);
        stopService(timerService);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000); //5 min
        timerService.putExtras(bundle);
        startService(timerService);
    }

    // Restart the inactivity timer on every user interaction
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Same stop-then-start sequence as onResume, so every touch or key press resets the
        // interval to 300 000 ms.
        Intent timerService = new Intent(getBaseContext(), TimerService.class);
        stopService(timerService);
        Bundle bundle = new Bundle();
        bundle.putInt("key.interval", 300000); //5 min
        timerService.putExtras(bundle);
        startService(timerService);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, not requestCode, so any RESULT_OK result delivered here is
        // treated as a picked contact.
        if (resultCode == RESULT_OK) {
            // make sure the request was successful
            contactPicked(data);
        }
    }

    private void contactPicked(Intent data) {

        // Any failure (null data or cursor, no rows, an empty number) is only
        // logged and leaves the field as it was.
        Cursor cursor = null;
        try {
            Uri uri = data.getData();
            // A null projection returns every column of the picked phone row; the NUMBER column is
            // looked up by name below.
            cursor = getContentResolver().query(uri, null, null, null, null);

            cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            // Strips whitespace, hyphens and plus signs in turn, e.g. "+62 812-345" becomes
            // "62812345".
            String removeaPlus = cursor.getString(phoneIndex).replaceAll("\\s","").replaceAll("-","").replaceAll("\\+","");

            System.out.println("remove a :"+removeaPlus);


            System.out.println("sub :"+removeaPlus.substring(0,1));
            // A number starting with "62" has those two characters replaced by "0",
            // e.g. "62812345" -> "0812345".
            if(removeaPlus.startsWith("62")){
                removeaPlus = "0"+removeaPlus.substring(2,removeaPlus.length());
                System.out.println("remove :"+removeaPlus);
                input_nomor.setText(removeaPlus);
            }else{
                System.out.println("remove :"+removeaPlus);
                input_nomor.setText(removeaPlus);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed whether parsing succeeded or threw.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

}

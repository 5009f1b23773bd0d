/*
 * Lazily builds one shared list of fifteen Histori records, all filled with the same six values
 * passed to the first get call. The instance lives in a static field, so every later get returns
 * that same object and list. Later get calls ignore their arguments.
 */
package com.fenlera.numoney.Histori;

import android.content.Context;

import com.fenlera.numoney.Histori.model.Histori;

import java.util.ArrayList;
import java.util.List;

public class HistoriData {
    private static HistoriData sHistoriData;

    private ArrayList<Histori> mHistoris;

    public static HistoriData get(Context context, String trans_code, String trans_title, String trans_time,
                                  String status, String detail, String eup) {
        // Only the first call's arguments are used; a later call with different values still
        // receives the records built earlier.
        if (sHistoriData == null) {
            sHistoriData = new HistoriData(context, trans_code, trans_title, trans_time, status, detail, eup);
        }
        return sHistoriData;
    }

    private HistoriData(Context context, String trans_code, String trans_title, String trans_time,
                        String status, String detail, String eup) {
        mHistoris = new ArrayList<>();
        // All fifteen entries are identical, because each copies the same constructor arguments.
        for (int i = 0; i < 15; i++) {
            Histori crime = new Histori();
            crime.setTrans_code(trans_code);
            crime.setTrans_title(trans_title);
            crime.setTrans_time(trans_time);
            crime.setStatus(status);
            crime.setDetail(detail);
            crime.setEup(eup);
            mHistoris.add(crime);
        }
    }

    /**
     * Returns the internal list itself, so any change a caller makes is seen by every later holder
     * of the shared instance.
     */
    public List<Histori> getCrimes() {
        return mHistoris;
    }
}

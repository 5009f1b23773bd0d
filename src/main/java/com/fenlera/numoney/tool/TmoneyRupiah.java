package com.fenlera.numoney.tool;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Formats the amounts the server sends ("15000", "15000.00") the Indonesian way.
 */
public class TmoneyRupiah {

    /**
     * "15000" gives "Rp 15.000"; an empty amount gives "Rp 0".
     */
    public static String convert(String amount) {
        return "Rp " + convertDenom(amount);
    }

    /**
     * "15000" gives "15.000": whole rupiah with dots between the thousands.
     */
    public static String convertDenom(String amount) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        DecimalFormat format = new DecimalFormat("#,##0", symbols);
        if (amount == null || amount.trim().isEmpty()) {
            return format.format(0);
        }
        return format.format(new BigDecimal(amount.trim()).setScale(0, RoundingMode.DOWN));
    }
}

/*
 * Formats a float as Brazilian Portuguese number text with exactly two decimals.
 */
package br.com.beltebex.project.Utils;

import java.text.NumberFormat;
import java.util.Locale;

public class StringUtils {

    /**
     * Brazilian number format with two decimals: 1234.5f gives "1.234,50".
     */
    public static String toLocaleBR(float value) {
        NumberFormat format = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
        // Setting both the minimum and the maximum to two pads whole numbers to ",00" and rounds
        // longer fractions to two places.
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }
}

package mobi.ixtevan.raylibrary.filter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Limits an input field to numbers with a bounded count of decimals.
 */
public class DecimalDigitFilter implements InputFilter {

    Pattern mPattern;

    /**
     * Example: digitsAfterZero 3 gives {0,2}, so "12.34" matches and "12.345" does not.
     */
    public DecimalDigitFilter(int digitsAfterZero) {
        // Digits with up to (digitsAfterZero - 1) decimals, an empty value or a lone dot
        mPattern = Pattern.compile("[0-9]+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Checks the text already in the field, not the incoming input
        Matcher matcher = mPattern.matcher(dest);

        if (!matcher.matches()) {

            // "" drops the incoming text, while null keeps it as typed.
            return "";
        }
        return null;
    }
}

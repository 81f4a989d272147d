package hint;

import android.content.Context;
import android.os.Build;

import com.brilano.lh.R;

/**
 * Fixed texts and wheel items shared by the pages. The hint cards after the LH peak are
 * indexed alike in the title and content arrays.
 */
public class HintCatalog {
    public static final String deviceName = Build.MANUFACTURER + "_" + Build.MODEL;
    // fills the %s of R.string.common_text_share_content
    public static final String shareContentValue = "https://play.google.com/store/apps/details?id=com.brilano.lh";

    public static final int MIN_BIRTH_YEAR = 1950;
    public static final int MAX_BIRTH_YEAR = 2010;
    public static final int DEFAULT_BIRTH_YEAR = 1990;

    // right wheel of cm, and of lb: the first decimal digit
    public static final String[] CM_DECIMAL_ITEMS = {".0", ".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9"};
    // at the top cm value only ".0" is left
    public static final String[] CM_ZERO_ITEMS = {".0"};
    // at the top lb value only ".0" is left
    public static final String[] LB_ZERO_ITEMS = CM_ZERO_ITEMS;
    // at the bottom lb value ".0" is below the range
    public static final String[] LB_MIN_ITEMS = {".1", ".2", ".3", ".4", ".5", ".6", ".7", ".8", ".9"};
    // first decimal digit of a temperature
    public static final String[] DECIMAL_DIGITS = CM_DECIMAL_ITEMS;

    public static String[] getHintTitles(Context context) {
        return context.getResources().getStringArray(R.array.hint_after_peak_titles);
    }

    public static String[] getHintContents(Context context) {
        return context.getResources().getStringArray(R.array.hint_after_peak_contents);
    }

    // Item 0 stands for the stored value 14; item i for i.
    public static String[] getTtcItems(Context context) {
        return context.getResources().getStringArray(R.array.setting_personal_ttc_items);
    }
}

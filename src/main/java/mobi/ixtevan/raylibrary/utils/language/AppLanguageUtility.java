/*
 * Reports whether the device's default locale language matches one of the supported language
 * codes, ignoring case; the only supported code here is English.
 */
package mobi.ixtevan.raylibrary.utils.language;

import java.util.Locale;

public class AppLanguageUtility {

    public static boolean isLanguageValid() {
        String[] validLanguages = {"en"};
        boolean languageIsValid = false;
        for (int i = 0; i < validLanguages.length; i++) {
            if (Locale.getDefault().getLanguage().equalsIgnoreCase(validLanguages[i])) {
                languageIsValid = true;
                break;
            }
        }
        return languageIsValid;
    }
}

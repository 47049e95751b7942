package mobi.ixtevan.raylibrary.utils;

import android.content.Intent;

public class FileUtils {

    /**
     * @return an intent letting the user pick any openable file
     */
    public static Intent createGetContentIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type. CATEGORY_OPENABLE limits the choice to content that can be opened as a
        // stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }
}

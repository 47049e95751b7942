package mobi.ixtevan.mediaengine;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * The {@link MediaEngine.FileCreator} used when none is given: new files in the "mediaengine" folder of the
 * application cache.
 */
class DefaultFileCreator implements MediaEngine.FileCreator {

    private static final String DIRECTORY = "mediaengine";

    @Override
    public File createFile(Context context, String extension) throws IOException {
        File directory = new File(context.getCacheDir(), DIRECTORY);
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Unable to create " + directory.getAbsolutePath());
        }
        return File.createTempFile("media-" + System.currentTimeMillis(), extension != null ? "." + extension : null, directory);
    }

}

package mobi.ixtevan.raylibrary.object;

import android.support.annotation.DrawableRes;

/**
 * One page of the intro tutorial: a title, a description and an illustration.
 */
public class IntroImage {

    private String title;
    private String description;
    /**
     * A drawable resource id rather than a loaded image; resolve it through the context's
     * resources.
     */
    private int image;

    public IntroImage(String title, String description, @DrawableRes int image) {
        this.title = title;
        this.description = description;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImage() {
        return image;
    }
}

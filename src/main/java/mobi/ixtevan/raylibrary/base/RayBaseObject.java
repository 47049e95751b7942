package mobi.ixtevan.raylibrary.base;

import java.io.Serializable;

/**
 * Base of the app's model objects; models travel between screens as Serializable intent extras.
 */
public class RayBaseObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public RayBaseObject() {
        super();
    }
}

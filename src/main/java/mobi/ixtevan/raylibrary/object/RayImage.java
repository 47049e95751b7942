/*
 * Describes an image by a path, an optional server path and a flag telling whether the path is
 * local. The one-argument constructor makes a local image with no server path. The two-argument
 * constructor reuses the server path as the path. Equality compares all three values.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class RayImage extends RayBaseObject {

    //region Variables

    private static final long serialVersionUID = 886043603436010729L;

    private String path;

    private String serverPath;

    /**
     * Defaults to true, so RayImage(path) counts as local.
     */
    private boolean isLocalPath = true;

    //endregion

    //region Constructors

    public RayImage(String path) {
        super();
        this.path = path;
    }

    public RayImage(String path, String serverPath, boolean isLocalPath) {
        super();
        this.path = path;
        this.serverPath = serverPath;
        this.isLocalPath = isLocalPath;
    }

    public RayImage(String serverPath, boolean isLocalPath) {
        super();
        this.serverPath = serverPath;
        this.path = serverPath;
        this.isLocalPath = isLocalPath;
    }

    //endregion

    //region Getters

    public String getPath() {
        return path;
    }

    public boolean isLocalPath() {
        return isLocalPath;
    }

    public String getServerPath() {
        return serverPath;
    }

    //endregion

    //region Overrides

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RayImage)) {
            return false;
        } else {
            RayImage image = (RayImage) o;

            // serverPath is compared null-safely on both sides. path is compared with equals, so
            // it must be non-null on this side.
            return this.path.equals(image.getPath()) &&
                    (this.serverPath == null ? image.getServerPath() == null : this.serverPath.equals(image.getServerPath())) &&
                    this.isLocalPath == image.isLocalPath();
        }
    }

    //endregion

}

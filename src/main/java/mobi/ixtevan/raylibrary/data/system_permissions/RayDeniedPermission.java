package mobi.ixtevan.raylibrary.data.system_permissions;

/**
 * One denied entry from a permission result. The handler marks it permanent when no rationale
 * would be shown.
 */
public class RayDeniedPermission {

    /**
     * Is permission was denied 'permanently' i.e. user has checked the "Never ask again" checkbox
     */
    private boolean deniedPermanently = false;
    private String name;

    public RayDeniedPermission(String permission, boolean deniedPermanently) {

        this.name = permission;
        this.deniedPermanently = deniedPermanently;
    }

    public String getName() {

        return name;
    }

    public boolean isDeniedPermanently() {

        return deniedPermanently;
    }
}

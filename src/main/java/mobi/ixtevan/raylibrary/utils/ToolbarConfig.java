/*
 * Holds a toolbar's title, type and back-button flag together as one value, filled in by the
 * constructor.
 */
package mobi.ixtevan.raylibrary.utils;

import mobi.ixtevan.raylibrary.view.RayToolbar;

public class ToolbarConfig
{
    public String title;
    public RayToolbar.Type type;
    public boolean backEnabled;

    public ToolbarConfig(String title, RayToolbar.Type type, boolean backEnabled)
    {
        this.title = title;
        this.type = type;
        this.backEnabled = backEnabled;
    }

}

/*
 * Holds the toolbar title view id in one shared constant.
 */
package app.res.ids;

import com.b01t.textreader.R;

public final class ResourceIds {
    public static final int viewId = R.id.toolbar_title;
}

/*
 * Test host: Robolectric's own TabHost shadow keeps tabs in a list of its own and finds the tab
 * widget through the activity, so a TabHost that is not attached yet (FContainerMain's
 * FragmentTabHost in onCreateView) has none. These shadows of TabHost and its TabSpec implement
 * nothing: the framework's TabHost runs as on the phone. Registered in src/test/resources/robolectric.properties.
 */
package com.ralneza.bodysensor;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowFrameworkTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }
}

/* Stand-in for the Mi ad SDK (not the real SDK): a template ad's settings and its container. */
package com.xiaomi.ad.mediation;

import android.view.ViewGroup;

public class MMAdConfig {
    public int imageWidth;
    public int imageHeight;
    private ViewGroup mTemplateContainer;

    public void setTemplateContainer(ViewGroup container) {
        mTemplateContainer = container;
    }

    public ViewGroup getTemplateContainer() {
        return mTemplateContainer;
    }
}

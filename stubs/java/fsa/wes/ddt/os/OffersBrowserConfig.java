// Stand-in for the offers-wall SDK's fsa.wes.ddt.os.OffersBrowserConfig, which no registry serves.
// Looks of the offers wall screen: title text, title bar colour, whether the points row shows.
package fsa.wes.ddt.os;

import android.content.Context;

public class OffersBrowserConfig {
    private static OffersBrowserConfig instance;
    private String browserTitleText;
    private int browserTitleBackgroundColor;
    private boolean pointsLayoutVisible = true;

    private OffersBrowserConfig() {
    }

    public static synchronized OffersBrowserConfig getInstance(Context context) {
        if (instance == null) {
            instance = new OffersBrowserConfig();
        }
        return instance;
    }

    public void setBrowserTitleText(String text) {
        this.browserTitleText = text;
    }

    public void setBrowserTitleBackgroundColor(int color) {
        this.browserTitleBackgroundColor = color;
    }

    public void setPointsLayoutVisibility(boolean visible) {
        this.pointsLayoutVisible = visible;
    }
}

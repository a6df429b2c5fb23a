// Stand-in for the ad SDK's in-flow video ad view; the real ad SDK is not served on Maven Central.
// There is no ad server here: setting the ad unit shows the plain "Anzeige" placeholder.
package de.qualatra.ems.mobile.sdk.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.qualatra.ems.mobile.sdk.util.SdkLog;
import de.qualatra.ems.mobile.sdk.views.GuJEMSAdView;

public class GuJEMSInFlowView extends FrameLayout {

    private String buttonColor;
    private ViewGroup parentView;

    public GuJEMSInFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorToButtons(String color) {
        this.buttonColor = color;
    }

    public void setAdUnit(String adUnit) {
        SdkLog.d("in-flow ad request " + adUnit);
        removeAllViews();
        addView(GuJEMSAdView.createPlaceholder(getContext()));
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }
}

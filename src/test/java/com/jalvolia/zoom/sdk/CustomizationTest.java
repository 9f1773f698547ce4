package com.jalvolia.zoom.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host's one ZoomSDK.setCustomization call is what the screens of each generation style themselves with. */
@RunWith(RobolectricTestRunner.class)
public class CustomizationTest {
    private TextView newText() {
        return new TextView(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void enrollmentScreensReadTheCustomization() {
        ZoomCustomization customization = new ZoomCustomization();
        customization.mainForegroundColor = Color.RED;
        ZoomSDK.setCustomization(customization);
        TextView text = newText();

        ThemeApplier.applyMainTextColor(text);

        assertEquals(Color.RED, text.getCurrentTextColor());
    }

    @Test
    public void customizationColourMayBeAColourResource() {
        ZoomCustomization customization = new ZoomCustomization();
        customization.mainForegroundColor = R.color.black;
        ZoomSDK.setCustomization(customization);
        TextView text = newText();

        ThemeApplier.applyMainTextColor(text);

        assertEquals(Color.BLACK, text.getCurrentTextColor());
    }

    @Test
    public void verificationScreensReadTheCustomization() {
        ZoomCustomization customization = new ZoomCustomization();
        customization.progressForegroundColor = Color.GREEN;
        ZoomSDK.setCustomization(customization);
        TextView text = newText();

        ThemeColorApplier.applyProgressTextColor(text);

        assertEquals(Color.GREEN, text.getCurrentTextColor());
    }

    @Test
    public void sessionScreensReadTheCustomizationAndTheLightingOneInLightingMode() {
        ZoomCustomization customization = new ZoomCustomization();
        customization.frameCustomization.borderColor = Color.BLUE;
        ZoomSDK.setCustomization(customization);
        ZoomSDK.lightingCustomization.frameCustomization.borderColor = Color.YELLOW;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        try {
            assertEquals(Color.BLUE, ZoomStyleHelper.getBorderColor(activity));
            ZoomSDK.lightingMode = true;
            assertEquals(Color.YELLOW, ZoomStyleHelper.getBorderColor(activity));
        } finally {
            ZoomSDK.lightingMode = false;
        }
    }
}

package com.jalvolia.zoom.sdk;

import android.graphics.Typeface;
import android.os.Build;

/**
 * Customization class to further personalize the look of ZoOm.  Assign any changes you want into this class
 * instance, and then pass it into ZoomSDK.
 */
@SuppressWarnings({"unused"})
public final class ZoomCustomization {
    /**
     * Controls whether to show the pre enrollment screen.  The default is true.
     */
    public boolean showPreEnrollmentScreen = true;
    /**
     * Controls whether to show the user locked screen.  The default is true.
     */
    public boolean showUserLockedScreen = true;
    /**
     * Controls whether to show the retry screen.  The default is true.
     */
    public boolean showRetryScreen = true;
    /**
     * Controls whether to show the intro, the success screen and the failure screen.  The default is true.
     */
    public boolean showZoomIntro = true;
    public boolean showSuccessScreen = true;
    public boolean showFailureScreen = true;
    /**
     * Colors of the progress screen and of the tab bar (a color or a color resource).
     * By default (0), these are set by the Zoom SDK.
     */
    public int progressBackgroundColor = 0;
    public int progressForegroundColor = 0;
    public int tabSelectedBackgroundColor = 0;
    public int tabSelectedForegroundColor = 0;
    public int tabSuccessBackgroundColor = 0;
    public int tabSuccessForeground = 0;
    public int tabUnselectedBackground = 0;
    public int tabUnselectedForegroundColor = 0;
    /**
     * The main background color.  For best results, this should be a flat, neutral color.
     * By default, this is set by the Zoom SDK.
     */
    public int mainBackgroundColor = 0;
    /**
     * The main foreground color.  For best results, use high-contrast against mainBackgroundColor.
     * By default, this is set by the Zoom SDK.
     */
    public int mainForegroundColor = 0;
    /**
     * The background color of the result screen.
     * By default, this is set by the Zoom SDK.
     */
    public int resultsScreenBackground = 0;
    /**
     * The result screen foreground color.  This should be legible over the color chosen in resultsScreenBackground.
     * By default, this is set by the Zoom SDK.
     */
    public int resultsScreenForegroundColor = 0;
    /**
     * The resource ID of the logo you would like to use on the result screen, or other parts of the application.
     * By default, this is set by the Zoom SDK.
     */
    public int brandingLogo = 0;
    /**
     * The text color of the buttons.
     * By default, this is set by the Zoom SDK.
     */
    public int buttonTextNormalColor = 0;
    /**
     * The background color of the button in normal state.
     * By default, this is set by the Zoom SDK.
     */
    public int buttonBackgroundNormalColor = 0;
    /**
     * The text color of the highlighted state of the button.
     * By default, this is set by the Zoom SDK.
     */
    public int buttonTextHighlightColor = 0;
    /**
     * The highlighted background color of the button (when pressed).
     * By default, this is set by the Zoom SDK.
     */
    public int buttonBackgroundHighlightColor = 0;
    /**
     * The overall time of the ZoOm Interface's entry transition
     */
    public double zoomInterfaceEntryTransitionTime = 2.0;
    /**
     * Whether to enable low-light mode.  This is set to true by default.
     */
    public boolean enableLowLightMode = true;
    /**
     * The font of the screen subtext.  This is set to the generic sans-serif light font by default.
     */
    public Typeface screenSubtextFont = Typeface.create("sans-serif-light", Typeface.NORMAL);
    /**
     * The font of the screen button.  This is set to the generic sans-serif medium font by default.
     */
    public Typeface screenButtonFont = (Build.VERSION.SDK_INT >= 21)
            ? Typeface.create("sans-serif-medium", Typeface.NORMAL)
            : Typeface.create("sans-serif", Typeface.BOLD);
    /**
     * The font of the screen header.  This is set to the generic sans-serif medium font by default.
     */
    public Typeface screenHeaderFont = (Build.VERSION.SDK_INT >= 21)
            ? Typeface.create("sans-serif-medium", Typeface.NORMAL)
            : Typeface.create("sans-serif", Typeface.BOLD);

    // Package-private so outside code goes through the setter, which applies the same API 23
    // check. Below API 23 the default is NONE.
    ZoomExitAnimationStyle exitAnimationSuccessCustom = (Build.VERSION.SDK_INT >= 23)
            ? ZoomExitAnimationStyle.CIRCLE_FADE
            : ZoomExitAnimationStyle.NONE;

    /**
     * Customize the exit animation (on success).  CIRCLE_FADE falls back to NONE if Build.VERSION.SDK_INT < 23.
     * @param zoomExitAnimationStyle  Sets the exit animation custom style.
     */
    public final void setExitAnimationSuccessCustom(ZoomExitAnimationStyle zoomExitAnimationStyle) {
        // Null selects CIRCLE_FADE rather than clearing the style, so the getter never returns
        // null.
        exitAnimationSuccessCustom = zoomExitAnimationStyle != null ? zoomExitAnimationStyle : ZoomExitAnimationStyle.CIRCLE_FADE;
        // Runs after the null default, so a null argument on an older device also ends up as NONE.
        // For example, null on API 22 gives NONE.
        if (exitAnimationSuccessCustom == ZoomExitAnimationStyle.CIRCLE_FADE && Build.VERSION.SDK_INT < 23)
            exitAnimationSuccessCustom = ZoomExitAnimationStyle.NONE;
    }
    /**
     * Gets the exit animation custom style.
     *
     * @return  ZoomExitAnimationStyle
     */
    public final ZoomExitAnimationStyle getExitAnimationSuccessCustom() { return exitAnimationSuccessCustom; }

    // Same API 23 rule as the success style; keep the two fields and setters in step.
    ZoomExitAnimationStyle exitAnimationUnsuccessCustom = (Build.VERSION.SDK_INT >= 23)
            ? ZoomExitAnimationStyle.CIRCLE_FADE
            : ZoomExitAnimationStyle.NONE;

    /**
     * Sets the exit animation custom style (on unsuccessful results).  CIRCLE_FADE falls back to NONE if Build.VERSION.SDK_INT < 23.
     *
     * @param zoomExitAnimationStyle  The exit animation style; null selects CIRCLE_FADE.
     */
    public final void setExitAnimationUnsuccessCustom(ZoomExitAnimationStyle zoomExitAnimationStyle) {
        // Null selects CIRCLE_FADE, matching the success setter, so the getter never returns null.
        exitAnimationUnsuccessCustom = zoomExitAnimationStyle != null ? zoomExitAnimationStyle : ZoomExitAnimationStyle.CIRCLE_FADE;
        // Runs after the null default; on API 22, both null and CIRCLE_FADE end up as NONE.
        if (exitAnimationUnsuccessCustom == ZoomExitAnimationStyle.CIRCLE_FADE && Build.VERSION.SDK_INT < 23)
            exitAnimationUnsuccessCustom = ZoomExitAnimationStyle.NONE;
    }
    /**
     * Gets the exit animation (on unsuccessful results) custom style.
     *
     * @return  ZoomExitAnimationStyle
     */
    public final ZoomExitAnimationStyle getExitAnimationUnsuccessCustom() { return exitAnimationUnsuccessCustom; }

    /**
     * Resource IDs of custom exit animations for unsuccessful and successful results.  Both default to -1.
     */
    public int exitAnimationUnsuccessResourceID = -1;
    // Both default to -1, not 0, unlike the other resource fields in this class such as
    // brandingLogo.
    public int exitAnimationSuccessResourceID = -1;

    // Starts with all three image IDs at 0 from the no-argument constructor. It is never null,
    // since the setter replaces null with the same default.
    ZoomInstructions instructions = new ZoomInstructions();

    /**
     * Customize the images shown during the Zoom session by providing the IDs of your resource images.
     *
     * @param zoomInstructions  The images you want to customize.
     */
    public final void setInstructionsImages(ZoomInstructions zoomInstructions) {
        // Null resets to defaults instead of storing null. A non-null object is kept by reference,
        // so later edits to it still take effect.
        instructions = zoomInstructions != null ? zoomInstructions : new ZoomInstructions();
    }
    /**
     * Gets the ZoomInstructions object.
     *
     * @return  Object: The images shown during the Zoom session.
     */
    public final ZoomInstructions getInstructionsImages()               { return instructions; }

    /**
     * Frame customizations.  For more details, see class ZoomFrameCustomization.
     */
    ZoomFrameCustomization frameCustomization = new ZoomFrameCustomization();
    /**
     * Customize the frame of ZoOm.
     *
     * @param zoomFrameCustomization  The values you want to customize in the ZoomFrameCustomization class.
     */
    public final void setFrameCustomization(ZoomFrameCustomization zoomFrameCustomization) {
        // Null resets to a fresh instance with its defaults, such as sizeRatio 0.88 and topMargin
        // 50. The passed object is held by reference.
        frameCustomization = zoomFrameCustomization != null ? zoomFrameCustomization : new ZoomFrameCustomization();
    }
    /**
     * Gets the ZoomFrameCustomization object.
     *
     * @return  Object: The frame values of ZoOm.
     */
    public final ZoomFrameCustomization getFrameCustomization() { return frameCustomization; }

    // Never null: it starts with defaults, and the setter replaces null with a new default
    // instance.
    ZoomFeedbackCustomization feedbackCustomization = new ZoomFeedbackCustomization();
    /**
     * Customize the look of the feedback bar that shows status messages to the end-user.
     *
     * @param zoomFeedbackCustomization  The properties you want to customize.
     */
    public final void setFeedbackCustomization(ZoomFeedbackCustomization zoomFeedbackCustomization) {
        // Null resets to defaults, so the getter always returns an object whose fields can be
        // edited in place.
        feedbackCustomization = zoomFeedbackCustomization != null ? zoomFeedbackCustomization : new ZoomFeedbackCustomization();
    }
    /**
     * Gets the ZoomFeedbackCustomization object.
     *
     * @return  Object: The values of the status message bar.
     */
    public final ZoomFeedbackCustomization getFeedbackCustomization() { return feedbackCustomization; }

    // Never null; the defaults give strokeWidth 5 and progressStrokeWidth 6.
    ZoomOvalCustomization ovalCustomization = new ZoomOvalCustomization();
    /**
     * Customize the look of the oval and progress indicator.
     *
     * @param zoomOvalCustomization  The oval and progress values.
     */
    public final void setOvalCustomization(ZoomOvalCustomization zoomOvalCustomization) {
        // Null resets to a new default instance rather than keeping the previous one.
        ovalCustomization = zoomOvalCustomization != null ? zoomOvalCustomization : new ZoomOvalCustomization();
    }
    /**
     * Gets the ZoomOvalCustomization object.
     *
     * @return  Object: Provides current values for the oval and progress.
     */
    public final ZoomOvalCustomization getOvalCustomization() { return ovalCustomization; }

    // Never null; the setter below replaces null with a default instance.
    ZoomCancelButtonCustomization cancelButtonCustomization = new ZoomCancelButtonCustomization();
    /**
     * Customize the cancel button.
     * @param zoomCancelButtonCustomization  The cancel button values you want to change.
     */
    public final void setCancelButtonCustomization(ZoomCancelButtonCustomization zoomCancelButtonCustomization) {
        // Null resets to defaults. A non-null object is stored by reference, so edits made after
        // this call are also seen.
        cancelButtonCustomization = zoomCancelButtonCustomization != null ? zoomCancelButtonCustomization : new ZoomCancelButtonCustomization();
    }
    /**
     * Gets the ZoomCancelButtonCustomization object.
     *
     * @return  Object: The values assigned to the cancel button.
     */
    public final ZoomCancelButtonCustomization getCancelButtonCustomization() { return cancelButtonCustomization; }

    /**
     * Branding (overlay) of the session screen: its background color and branding image.
     */
    public ZoomOverlayCustomization brandingCustomization = new ZoomOverlayCustomization();
    /**
     * The ID scan screens.
     */
    public ZoomIDScanCustomization screenCustomization = new ZoomIDScanCustomization();
    /**
     * The guidance screens (ready, retry and camera permission) and their buttons.
     */
    public ZoomGuidanceCustomization guidanceCustomization = new ZoomGuidanceCustomization();
    /**
     * The result screen.
     */
    public ZoomResultScreenCustomization resultScreenCustomization = new ZoomResultScreenCustomization();
    /**
     * Whether to show the ready screen.  The default is true.
     */
    public boolean showReadyScreen = true;
    /**
     * Draw the screen background and the oval stroke without alpha.  Both default to false.
     */
    public boolean forceOpaqueBackground = false;
    public boolean forceOpaqueStroke = false;
    /**
     * End the session with MISSING_GUIDANCE_IMAGES when no ideal zoom image is found.  The default is false.
     */
    public boolean requireIdGuidance = false;
    /**
     * Theme resource applied to the session activity (0 keeps the activity's own theme), and a text that replaces
     * the result screen's success message (null keeps the SDK's text).
     */
    public static int activityThemeId = 0;
    public static String overrideResultScreenSuccessMessage = null;
}

package com.jalvolia.zoom.sdk;

/**
 * The images shown during each step of the session.<br><br>
 *     To change these, simply assign a new Drawable resource ID into the image property to change.
 */
@SuppressWarnings({"unused"})
public class ZoomInstructions {
    /**
     * This is the generic first 'instruction slide', or splash image.
     */
    public int genericImage = 0;
    /**
     * This is the 'bad lighting' image shown during the Zoom session.
     */
    public int badLightingImage = 0;
    /**
     * This is the 'bad angle' image shown during the Zoom session.
     */
    public int badAngleImage = 0;

    /**
     * Create a new instance of ZoomInstructions.
     *
     * @param genericInstructionImageResID   ResourceID: The generic image.
     * @param badLightingImageResID          ResourceID: The 'bad lighting' image.
     * @param badAngleImageResID             ResourceID: The 'bad angle' image.
     */
    public ZoomInstructions(int genericInstructionImageResID, int badLightingImageResID, int badAngleImageResID) {
        // IDs are stored without any check.
        genericImage = genericInstructionImageResID;
        badLightingImage = badLightingImageResID;
        badAngleImage = badAngleImageResID;
    }
    // Leaves all three IDs at 0; ZoomCustomization uses this default whenever
    // setInstructionsImages receives null.
    public ZoomInstructions() {
    }
}

package com.jalvolia.zoom.sdk;

import android.app.Fragment;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Centre content of the retry screen: the user's last session image beside the ideal image, both
 * in bordered frames, the oval guide, and a slideshow of example images.
 */
public final class RetryContent extends Fragment {
    TextView headerText;
    TextView subtitleText;
    TextView messageText;
    TextView footerText;
    TextView buttonText;
    GradientDrawable strokeDrawable;
    ImageView ovalView;
    ImageView ringView;
    ImageView iconView;
    ImageSlideshowView sweepController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zoom_retry_content, container, false);
        headerText = view.findViewById(R.id.retryHeaderText);
        subtitleText = view.findViewById(R.id.retryYourImageLabel);
        messageText = view.findViewById(R.id.retryMessageText);
        footerText = view.findViewById(R.id.retryIdealImageLabel);
        buttonText = view.findViewById(R.id.retryInstructionsText);
        ovalView = view.findViewById(R.id.retryYourImage);
        ringView = view.findViewById(R.id.retryIdealImage);
        iconView = view.findViewById(R.id.retryOvalImage);
        sweepController = view.findViewById(R.id.retrySlideshow);

        headerText.setText(R.string.zoom_retry_header);
        subtitleText.setText(R.string.zoom_retry_your_image_label);
        messageText.setText(R.string.zoom_retry_subheader_message);
        footerText.setText(R.string.zoom_retry_ideal_image_label);
        buttonText.setText(R.string.zoom_retry_instruction_message);
        ZoomStyleHelper.applyTextForegroundColor(headerText);
        ZoomStyleHelper.applyTextForegroundColor(subtitleText);
        ZoomStyleHelper.applyTextForegroundColor(messageText);
        ZoomStyleHelper.applyTextForegroundColor(footerText);
        ZoomStyleHelper.applyTextForegroundColor(buttonText);

        // Both frames share one bordered drawable.
        strokeDrawable = new GradientDrawable();
        strokeDrawable.setCornerRadius(DensityConverter.dpToPx(ZoomStyleHelper.getRetryImageCornerRadius()));
        strokeDrawable.setStroke(ZoomStyleHelper.getRetryImageBorderWidth(), ZoomStyleHelper.getRetryImageBorderColor(getActivity()));
        ovalView.setBackground(strokeDrawable);
        ringView.setBackground(strokeDrawable);

        // The user's image is the first frame of the last session's audit images.
        ArrayList<ArrayList<SerializableBitmap>> sessionImages = NativeBridge.getBiLists();
        if (!sessionImages.isEmpty() && !sessionImages.get(sessionImages.size() - 1).isEmpty()) {
            ovalView.setImageBitmap(sessionImages.get(sessionImages.size() - 1).get(0).toBitmap());
        }
        ringView.setImageResource(ZoomStyleHelper.getIdealZoomImage(getActivity()));
        iconView.setColorFilter(ZoomStyleHelper.getRetryOvalStrokeColor(getActivity()), PorterDuff.Mode.SRC_IN);
        return view;
    }
}

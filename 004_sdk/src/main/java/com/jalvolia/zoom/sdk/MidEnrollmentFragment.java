package com.jalvolia.zoom.sdk;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public final class MidEnrollmentFragment extends ZoomDialogFragment
	implements Runnable {
	private Handler handler;
	private int midType;

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		int i = getArguments().getInt("midEnrollmentType");
		midType = EnrollmentType.values()[i];
		showAnimator = ObjectAnimator.ofFloat(null, "alpha", 0.0f, 1.0f).setDuration(700L);
		handler = new Handler();
		// Moves on by itself after 30 seconds.
		handler.postDelayed(this, 30000L);
	}

	@Override
	public final void onPause() {
	    super.onPause();
	    if (handler != null) {
	        handler.removeCallbacksAndMessages(null);
	        handler = null;
	    }
	}

	@Override
	protected final void onViewReady() {
	    if (ZoomSDK.customization.brandingLogo != 0) {
	        dialogIcon.setVisibility(View.INVISIBLE);
	        ThemeApplier.applyBrandingLogo(dialogImage);
	        dialogImage.setVisibility(View.VISIBLE);
	    } else {
	        dialogImage.setVisibility(View.INVISIBLE);
	        dialogIcon.setText(R.string.zoom_sdk_icon_zoom_logo_prod);
	        dialogIcon.setVisibility(View.VISIBLE);
	    }
	    if (this.midType == EnrollmentType.GLASSES) {
	        EventCache.submit(getActivity(), EventType.GLASSES, false);
	        dialogHeader.setText(R.string.zoom_mid_enrollment3_glasses_header);
	        setMessage(R.string.zoom_mid_enrollment3_glasses_message);
	        actionButton.setText(R.string.zoom_mid_enrollment3_glasses_start);
	    }
	}

	@Override
	protected final void onBackClicked() {
	    if (handler != null) {
	        handler.removeCallbacksAndMessages(null);
	        handler = null;
	    }
	    ((ZoomEnrollmentActivity) getActivity()).onPreviewStopped();
	}

	@Override
	protected final void onFadeOutEnd() {
	    if (handler != null) {
	        handler.removeCallbacksAndMessages(null);
	        handler = null;
	    }
	    animateOut(new Runnable() {
	        @Override
	        public final void run() {
	            ZoomEnrollmentActivity activity = (ZoomEnrollmentActivity) MidEnrollmentFragment.this.getActivity();
	            if (activity != null) {
	                activity.getScreenBrightness();
	            }
	        }
	    });
	}

	@Override
	public final void run() {
	    ZoomEnrollmentActivity activity = (ZoomEnrollmentActivity) getActivity();
	    if (activity != null) {
	        activity.onPreviewStopped();
	    }
	}
}

/*
 * Shows the closing access screen of a session. newInstance packs the granted flag, the session
 * type ordinal and a screen-enabled flag into the arguments, and onCreate unpacks them.
 * onCreateView picks the icon and the top and bottom texts by session type and outcome, or hides
 * the views when the screen is disabled. onStart removes fragments tagged Tab, Pin, Finger,
 * PreEnroll or RetryZoom. When the top-text animation ends, a FileCrypto runnable is posted after
 * animationDelay.
 */
package com.jalvolia.zoom.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public final class ZoomAccessFragment extends ZoomStatusFragment implements Animation.AnimationListener {
  private boolean accessGranted;
  /**
   * Delay in milliseconds between the end of topTextAnimation and posting FileCrypto; it drops to
   * 400 when the screen is disabled.
   */
  private int animationDelay = 800;
  private boolean enableScreen;
  private ZoomSessionType sessionType;
  /**
   * Copied from the host activity's callback in onAttach.
   */
  Code retryListener;

  static ZoomAccessFragment newInstance(boolean accessGranted, ZoomSessionType zoomSessionType, boolean enableScreen) {
    ZoomAccessFragment zoomAccessFragment = new ZoomAccessFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean("ACCESS", accessGranted);
    // The enum is stored as its ordinal and restored with values()[ordinal], so both sides depend
    // on the same constant order.
    bundle.putInt("SESSION_TYPE", zoomSessionType.ordinal());
    bundle.putBoolean("ENABLE_SCREEN", enableScreen);
    zoomAccessFragment.setArguments(bundle);
    return zoomAccessFragment;
  }

  public interface Code {
    void onRetry();
  }

  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Without arguments the flags stay false and sessionType stays null. onCreateView then takes
    // the hide branch and never switches on the null type.
    if (getArguments() != null) {
      this.accessGranted = getArguments().getBoolean("ACCESS");
      int i = getArguments().getInt("SESSION_TYPE");
      this.enableScreen = getArguments().getBoolean("ENABLE_SCREEN");
      this.sessionType = ZoomSessionType.values()[i];
    }
  }

  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast requires the host to be a ZoomBaseActivity; any other activity throws
    // ClassCastException here.
    this.retryListener = ((ZoomBaseActivity) getActivity()).callback;
  }

  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View onCreateView = super.onCreateView(inflater, container, savedInstanceState);
    if (this.enableScreen) {
      if (this.accessGranted) {
        showIcon(R.drawable.zoom_access_granted, R.drawable.zoom_access_granted_av);
      } else {
        showText(R.string.zoom_sdk_icon_user_retry);
        // On denial the background fragment's views are hidden too, when the base class holds one.
        if (super.backgroundFragment != null) {
          super.backgroundFragment.hideViews();
        }
      }

      // Example: VERIFY with access denied hides the top text and shows the unsuccessful message
      // below. A denied AUTHENTICATE splits its message across both text views.
      switch (this.sessionType) {
        case ENROLL:
          if (this.accessGranted) {
            super.topText.setText(getResources().getString(R.string.zoom_access_enrollment));
            super.bottomText.setText(getResources().getString(R.string.zoom_access_completed));
          } else {
            super.topText.setText(getResources().getString(R.string.zoom_access_enrollment));
            super.bottomText.setText(getResources().getString(R.string.zoom_access_unsuccessful));
          }
          break;
        case VERIFY:
          super.topText.setVisibility(View.GONE);
          if (this.accessGranted) {
            super.bottomText.setText(getResources().getString(R.string.zoom_access_successful));
          } else {
            super.bottomText.setText(getResources().getString(R.string.zoom_access_unsuccessful));
          }
          break;
        case AUTHENTICATE:
          if (this.accessGranted) {
            super.topText.setVisibility(View.GONE);
            super.bottomText.setText(getResources().getString(R.string.zoom_access_authenticated));
          } else {
            super.topText.setText(getResources().getString(R.string.zoom_access_unable_to));
            super.bottomText.setText(getResources().getString(R.string.zoom_access_authenticate));
          }
          break;
      }
    } else {
      hideViews();
      this.animationDelay = 400;
    }
    // The listener is set in both branches, so FileCrypto is posted whether or not the screen is
    // shown.
    super.topTextAnimation.setAnimationListener(this);
    return onCreateView;
  }

  public final void onStart() {
    super.onStart();
    // Each tag is looked up before removal because remove needs an existing fragment; each removal
    // is its own committed transaction.
    if (getFragmentManager().findFragmentByTag("Tab") != null) {
      getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("Tab")).commit();
    }
    if (getFragmentManager().findFragmentByTag("Pin") != null) {
      getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("Pin")).commit();
    }
    if (getFragmentManager().findFragmentByTag("Finger") != null) {
      getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("Finger")).commit();
    }
    if (getFragmentManager().findFragmentByTag("PreEnroll") != null) {
      getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("PreEnroll")).commit();
    }
    if (getFragmentManager().findFragmentByTag("RetryZoom") != null) {
      getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("RetryZoom")).commit();
    }
  }

  public final void onAnimationStart(Animation animation) {
  }

  public final void onAnimationRepeat(Animation animation) {
  }

  public final void onAnimationEnd(Animation animation) {
    // new Handler() binds to the calling thread's Looper, which is the UI thread for animation
    // callbacks.
    new Handler().postDelayed(new FileCrypto(this), (long) this.animationDelay);
  }
}

/*
 * Builds one page of a feedback screen whose layout depends on a ScreenType passed in the fragment
 * arguments. GENERIC shows a header and a message. The other types hide those and show a row of
 * guidance icons, or a single customization image when its resource id is nonzero. A host creates
 * the fragment with newInstance and lets onCreateView bind and configure the views, then drives
 * the animation: prepareAnimation sets the hidden start state, a reveal method animates the header
 * and icons into place, and the pulse methods loop a scale-up-and-back effect. The reveal methods
 * end by calling the Code callback, and the flags animationDone and useDefaultIcons link
 * onCreateView, the reveal methods and the pulse loops.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class FeedbackCenterContentFragment extends Fragment implements Runnable {

  protected ImageView dialogImage;
  protected TextView headerText;
  protected TextView iconSubtext;
  protected TextView iconText;
  protected TextView messageText1;
  private TextView messageText2;

  protected ImageView firstIcon;
  protected ImageView secondIcon;
  protected ImageView thirdIcon;
  private ImageView customIcon;

  /**
   * Made visible only by the two-icon default layouts of FACE_ANGLE and RETRY.
   */
  private Space topSpacer;
  private Space bottomSpacer;

  private RelativeLayout customImageLayout;

  /**
   * Read from the arguments in onCreateView and used there to choose which views are shown.
   */
  private ScreenType screenType;

  /**
   * When true, the pulse loops stop at their next pass; in this class only the custom-image
   * branches of the reveal methods set it.
   */
  protected boolean animationDone = false;

  /**
   * Cleared in onCreateView when a customization image replaces the default icons; the reveal and
   * show methods then touch only customIconsHeader.
   */
  private boolean useDefaultIcons = true;

  /**
   * GENERIC uses headerText and messageText1; each other type hides them and shows icons or its
   * own customization image.
   */
  protected enum ScreenType {
    GENERIC,
    LIGHTING,
    FACE_ANGLE,
    RETRY
  }

  private FeedbackTextView iconsHeader;
  private FeedbackTextView customIconsHeader;

  /**
   * Invoked by every reveal method when its animation ends, with no null check, so setCallback
   * must be called before any reveal.
   */
  Code callback;

  public interface Code {
    void onComplete();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the Fragment framework adds the returned view to the container
    // itself.
    View v = inflater.inflate(R.layout.fragment_pre_enroll_center_content, container, false);

    iconText = v.findViewById(R.id.zoomDialogIcon);
    iconText.setTypeface(TypefaceLoader.symbolTypeface);
    ThemeColorApplier.applyTextColor(iconText);

    iconSubtext = v.findViewById(R.id.zoomDialogIconSubtext);
    ThemeColorApplier.applyTextColor(iconSubtext);

    dialogImage = v.findViewById(R.id.zoomDialogImage);

    headerText = v.findViewById(R.id.preEnrollHeader);
    ThemeColorApplier.applyTextColor(headerText);
    headerText.setTypeface(TypefaceLoader.serifTypeface);

    iconsHeader = v.findViewById(R.id.feedbackIconsHeader);
    ThemeColorApplier.applyTextColor(iconsHeader);
    iconsHeader.setTypeface(TypefaceLoader.serifTypeface);
    customIconsHeader = v.findViewById(R.id.feedbackIconsHeaderCustom);
    ThemeColorApplier.applyTextColor(customIconsHeader);
    customIconsHeader.setTypeface(TypefaceLoader.serifTypeface);

    customImageLayout = v.findViewById(R.id.customImageContent);

    messageText1 = v.findViewById(R.id.zoomDialogText1);
    messageText2 = v.findViewById(R.id.zoomDialogText2);
    messageText1.setTypeface(TypefaceLoader.sansTypeface);
    messageText2.setTypeface(TypefaceLoader.sansTypeface);
    ThemeColorApplier.applyTextColor(messageText1);
    ThemeColorApplier.applyTextColor(messageText2);


    firstIcon = v.findViewById(R.id.iconMessage1);
    secondIcon = v.findViewById(R.id.iconMessage2);
    thirdIcon = v.findViewById(R.id.iconMessage3);
    customIcon = v.findViewById(R.id.iconMessageCustom);
    topSpacer = v.findViewById(R.id.iconsTopSpacer);
    bottomSpacer = v.findViewById(R.id.iconsBottomSpacer);

    // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) messageText1.setLetterSpacing(0.05f);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) messageText2.setLetterSpacing(0.05f);

    // Requires the arguments built by newInstance; without them getArguments() returns null and
    // this line throws.
    screenType = (ScreenType) getArguments().get("screenType");

    // The non-GENERIC types write the header into both icon headers, because the branch below
    // decides which header is visible.
    if (screenType == ScreenType.GENERIC) {
      headerText.setText(getArguments().getString("header"));
    } else {
      iconsHeader.setText(getArguments().getString("header"));
      customIconsHeader.setText(getArguments().getString("header"));
    }

    if (screenType == ScreenType.GENERIC) {
      messageText1.setText(getArguments().getString("message"));
    } else if (screenType == ScreenType.LIGHTING) {
      headerText.setVisibility(View.INVISIBLE);
      messageText1.setVisibility(View.GONE);
      iconText.setVisibility(View.GONE);
      iconSubtext.setVisibility(View.GONE);
      dialogImage.setVisibility(View.GONE);
      // A nonzero resource id swaps the three default icons for the single custom image and the
      // custom header; clearing useDefaultIcons makes later reveal calls skip the icon slide-in.
      if (ZoomSDK.customization.instructions.badLightingImage != 0) {
        iconsHeader.setVisibility(View.GONE);
        customIconsHeader.setVisibility(View.VISIBLE);
        customImageLayout.setVisibility(View.VISIBLE);
        useDefaultIcons = false;
        firstIcon.setVisibility(View.GONE);
        secondIcon.setVisibility(View.GONE);
        thirdIcon.setVisibility(View.GONE);
        customIcon.setVisibility(View.VISIBLE);
        customIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), ZoomSDK.customization.instructions.badLightingImage));
      } else {
        // The default lighting layout shows all three icons: one good example and two bad ones.
        firstIcon.setVisibility(View.VISIBLE);
        secondIcon.setVisibility(View.VISIBLE);
        thirdIcon.setVisibility(View.VISIBLE);
        firstIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.good_lighting));
        secondIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bad_lighting1));
        thirdIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bad_lighting2));
      }
    } else if (screenType == ScreenType.FACE_ANGLE) {
      headerText.setVisibility(View.INVISIBLE);
      messageText1.setVisibility(View.GONE);
      iconText.setVisibility(View.GONE);
      iconSubtext.setVisibility(View.GONE);
      dialogImage.setVisibility(View.GONE);
      if (ZoomSDK.customization.instructions.badAngleImage != 0) {
        iconsHeader.setVisibility(View.GONE);
        customIconsHeader.setVisibility(View.VISIBLE);
        customImageLayout.setVisibility(View.VISIBLE);
        useDefaultIcons = false;
        firstIcon.setVisibility(View.GONE);
        secondIcon.setVisibility(View.GONE);
        thirdIcon.setVisibility(View.GONE);
        customIcon.setVisibility(View.VISIBLE);
        customIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), ZoomSDK.customization.instructions.badAngleImage));
      } else {
        // The default face-angle layout shows only two icons, with spacers around the row to keep
        // it balanced.
        firstIcon.setVisibility(View.VISIBLE);
        secondIcon.setVisibility(View.VISIBLE);
        thirdIcon.setVisibility(View.GONE);
        topSpacer.setVisibility(View.VISIBLE);
        bottomSpacer.setVisibility(View.VISIBLE);
        firstIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.good_face_angle));
        secondIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bad_face_angle));
      }
    } else if (screenType == ScreenType.RETRY) {
      headerText.setVisibility(View.INVISIBLE);
      messageText1.setVisibility(View.GONE);
      iconText.setVisibility(View.GONE);
      iconSubtext.setVisibility(View.GONE);
      dialogImage.setVisibility(View.GONE);
      if (ZoomSDK.customization.instructions.genericImage != 0) {
        iconsHeader.setVisibility(View.GONE);
        customIconsHeader.setVisibility(View.VISIBLE);
        customImageLayout.setVisibility(View.VISIBLE);
        useDefaultIcons = false;
        firstIcon.setVisibility(View.GONE);
        secondIcon.setVisibility(View.GONE);
        thirdIcon.setVisibility(View.GONE);
        customIcon.setVisibility(View.VISIBLE);
        customIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), ZoomSDK.customization.instructions.genericImage));
      } else {
        // The RETRY default pairs the good-lighting and good-angle icons in the two-icon layout.
        firstIcon.setVisibility(View.VISIBLE);
        secondIcon.setVisibility(View.VISIBLE);
        thirdIcon.setVisibility(View.GONE);
        topSpacer.setVisibility(View.VISIBLE);
        bottomSpacer.setVisibility(View.VISIBLE);
        firstIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.good_lighting));
        secondIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.good_face_angle));
      }
    }

    // The multiplier equals (1 + sizeRatio) / 2, which halves how far text shrinks with the frame.
    // For example, with sizeRatio 0.6 it is 0.4 / 2 + 0.6 = 0.8, so the header becomes 25.6sp and
    // the message 16sp. A ratio of 1 leaves both at full size.
    float fontMultiplier = 1.0f - ZoomSDK.customization.frameCustomization.sizeRatio;
    fontMultiplier = (fontMultiplier / 2.0f) + ZoomSDK.customization.frameCustomization.sizeRatio;
    headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32.0f * fontMultiplier);
    messageText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f * fontMultiplier);

    return v;
  }

  /**
   * The keys here must match the ones read in onCreateView; the enum is stored as a Serializable
   * value.
   */
  protected static FeedbackCenterContentFragment newInstance(String header, String message, ScreenType screenType) {
    FeedbackCenterContentFragment f = new FeedbackCenterContentFragment();
    Bundle args = new Bundle();
    args.putString("header", header);
    args.putString("message", message);
    args.putSerializable("screenType", screenType);
    f.setArguments(args);
    return f;
  }

  /**
   * Must run after onCreateView has bound the views. These values are the start points that the
   * reveal and show methods return to alpha 1, scale 1 and translation 0.
   */
  protected final void prepareAnimation() {
    headerText.setAlpha(0.0f);
    iconsHeader.setAlpha(0.0f);
    customIconsHeader.setAlpha(0.0f);
    firstIcon.setAlpha(0.0f);
    secondIcon.setAlpha(0.0f);
    thirdIcon.setAlpha(0.0f);

    headerText.setScaleX(1.3f);
    headerText.setScaleY(1.3f);
    iconsHeader.setScaleX(1.3f);
    iconsHeader.setScaleY(1.3f);
    customIconsHeader.setScaleX(1.3f);
    customIconsHeader.setScaleY(1.3f);

    // The first and third icons start 100 px to the right and the second 100 px to the left, so
    // the icons slide in from alternating sides.
    firstIcon.setTranslationX(100.0f);
    secondIcon.setTranslationX(-100.0f);
    thirdIcon.setTranslationX(100.0f);
  }

  /**
   * Splits the string on a blank line. Only exactly two parts fill both views: "A\n\nB" puts A in
   * messageText1, shows messageText2 and puts B in it.
   */
  protected final void setMessage(int resId) {
    String text = getString(resId);
    String[] messageParts = text.split("\n\n");
    if (messageParts.length == 2) {
      messageText1.setText(messageParts[0]);
      messageText2.setText(messageParts[1]);
      messageText2.setVisibility(View.VISIBLE);
    } else {
      // Any other split count keeps the whole text in the first view. For example, "A\n\nB\n\nC"
      // yields three parts and stays whole in messageText1.
      messageText1.setText(resId);
      messageText2.setVisibility(View.GONE);
    }
  }

  protected final void setCallback(Code callback) {
    this.callback = callback;
  }

  /**
   * Each cycle scales the first icon up after 1200 ms and the second after 1450 ms. The second
   * icon then shrinks back over 500 ms and calls this method again, so one cycle lasts 1450 + 400
   * + 500 = 2350 ms. The loop runs until animationDone is true.
   */
  protected final void pulseIcons() {
    if (animationDone) return;
    // The end action is this fragment, so run() continues the first icon's pulse.
    firstIcon.animate().scaleX(1.1f).scaleY(1.1f).setDuration(400).setStartDelay(1200).withEndAction(this);
    secondIcon.animate().scaleX(1.1f).scaleY(1.1f).setDuration(400).setStartDelay(1450).withEndAction(new Runnable() {
      @Override
      public void run() {
        secondIcon.animate().scaleX(1f).scaleY(1f).setDuration(500).setStartDelay(0).withEndAction(new Runnable() {
          @Override
          public void run() {
            pulseIcons();
          }
        });
      }
    });
  }

  /**
   * Loops the pulse on the first icon alone: a 1200 ms wait, 400 ms up to 1.1x, then 500 ms back,
   * about 2100 ms per cycle, until animationDone is true.
   */
  protected final void pulseFirstIcon() {
    if (animationDone) return;
    firstIcon.animate().scaleX(1.1f).scaleY(1.1f).setDuration(400).setStartDelay(1200).withEndAction(new Runnable() {
      @Override
      public void run() {
        firstIcon.animate().scaleX(1f).scaleY(1f).setDuration(500).setStartDelay(0).withEndAction(new Runnable() {
          @Override
          public void run() {
            pulseFirstIcon();
          }
        });
      }
    });
  }


  /**
   * With the default icons, the header fades and scales in over 800 ms. The first icon slides in
   * after 850 ms, then the second, each over 1000 ms, so the callback fires about 2850 ms after
   * the call. The third icon is left hidden.
   */
  protected final void revealIcons() {
    if (useDefaultIcons) {
      iconsHeader.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(800).setStartDelay(50);
      firstIcon.animate().alpha(1.0f).translationX(0.0f).setDuration(1000).setStartDelay(850).withEndAction(new Runnable() {
        @Override
        public void run() {
          secondIcon.animate().alpha(1.0f).translationX(0.0f).setDuration(1000).setStartDelay(0).withEndAction(new Runnable() {
            @Override
            public void run() {
              callback.onComplete();
            }
          });
        }
      });
    } else {
      // Setting the flag here stops any running pulse loop, since the custom image has no icons to
      // pulse.
      animationDone = true;
      customIconsHeader.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(800).setStartDelay(50);
      // The Handler is tied to the calling thread's Looper, so this must be called on a thread
      // that has one, such as the main thread. The callback then fires 1000 ms later, independent
      // of the header animation.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          callback.onComplete();
        }
      }, 1000);
    }
  }

  // End action of the first icon's pulse: scales it back to normal size.
  @Override
  public final void run() {
    // Registered by pulseIcons as the first icon's end action; the step after shrinking is handed
    // to FirstIconPulseEndAction with this fragment.
    firstIcon.animate().scaleX(1.0f).scaleY(1.0f).setDuration(500).setStartDelay(0).withEndAction(new FirstIconPulseEndAction(this));
  }

  /**
   * Jumps straight to the end state of revealIcons without animating and without calling the
   * callback; the third icon keeps whatever alpha it had.
   */
  protected final void showIconsInstantly() {
    if (useDefaultIcons) {
      iconsHeader.setAlpha(1.0f);
      iconsHeader.setScaleX(1.0f);
      iconsHeader.setScaleY(1.0f);
      firstIcon.setAlpha(1.0f);
      firstIcon.setTranslationX(0.0f);
      secondIcon.setAlpha(1.0f);
      secondIcon.setTranslationX(0.0f);
    } else {
      customIconsHeader.setAlpha(1.0f);
      customIconsHeader.setScaleX(1.0f);
      customIconsHeader.setScaleY(1.0f);
    }
  }

  /**
   * Runs the same steps and timing as revealIcons: two icons, then the callback, or the custom
   * header and a 1000 ms delayed callback.
   */
  protected final void revealIconsFinal() {
    if (useDefaultIcons) {
      iconsHeader.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(800).setStartDelay(50);
      firstIcon.animate().alpha(1.0f).translationX(0.0f).setDuration(1000).setStartDelay(850).withEndAction(new Runnable() {
        @Override
        public void run() {
          secondIcon.animate().alpha(1.0f).translationX(0.0f).setDuration(1000).setStartDelay(0).withEndAction(new Runnable() {
            @Override
            public void run() {
              callback.onComplete();
            }
          });
        }
      });
    } else {
      animationDone = true;
      customIconsHeader.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(800).setStartDelay(50);
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          callback.onComplete();
        }
      }, 1000);
    }
  }

  /**
   * Sets the same end state as showIconsInstantly, leaving the third icon untouched.
   */
  protected final void showIconsNoThird() {
    if (useDefaultIcons) {
      iconsHeader.setAlpha(1.0f);
      iconsHeader.setScaleX(1.0f);
      iconsHeader.setScaleY(1.0f);
      firstIcon.setAlpha(1.0f);
      firstIcon.setTranslationX(0.0f);
      secondIcon.setAlpha(1.0f);
      secondIcon.setTranslationX(0.0f);
    } else {
      customIconsHeader.setAlpha(1.0f);
      customIconsHeader.setScaleX(1.0f);
      customIconsHeader.setScaleY(1.0f);
    }
  }

  /**
   * Like revealIcons but also slides in the third icon after the second. With the default icons
   * the callback therefore fires about 850 + 3 × 1000 = 3850 ms after the call.
   */
  protected final void revealIconsDelayed() {
    if (useDefaultIcons) {
      iconsHeader.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(800).setStartDelay(50);
      firstIcon.animate().alpha(1.0f).translationX(0.0f).setDuration(1000).setStartDelay(850).withEndAction(new Runnable() {
        @Override
        public void run() {
          secondIcon.animate().alpha(1.0f).translationX(0.0f).setDuration(1000).setStartDelay(0).withEndAction(new Runnable() {
            @Override
            public void run() {
              thirdIcon.animate().alpha(1.0f).translationX(0.0f).setDuration(1000).setStartDelay(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                  callback.onComplete();
                }
              });
            }
          });
        }
      });
    } else {
      animationDone = true;
      customIconsHeader.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(800).setStartDelay(50);
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          callback.onComplete();
        }
      }, 1000);
    }
  }

  /**
   * Matches the end state of revealIconsDelayed, including the third icon, set at once with no
   * animation or callback.
   */
  protected final void showAllIconsInstantly() {
    if (useDefaultIcons) {
      iconsHeader.setAlpha(1.0f);
      iconsHeader.setScaleX(1.0f);
      iconsHeader.setScaleY(1.0f);
      firstIcon.setAlpha(1.0f);
      firstIcon.setTranslationX(0.0f);
      secondIcon.setAlpha(1.0f);
      secondIcon.setTranslationX(0.0f);
      thirdIcon.setAlpha(1.0f);
      thirdIcon.setTranslationX(0.0f);
    } else {
      customIconsHeader.setAlpha(1.0f);
      customIconsHeader.setScaleX(1.0f);
      customIconsHeader.setScaleY(1.0f);
    }
  }
}

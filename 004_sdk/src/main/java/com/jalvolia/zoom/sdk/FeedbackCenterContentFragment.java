/*
 * Shows one step of a feedback screen: a header, one or two message paragraphs, and up to three
 * example images, arranged by the ScreenType stored in the fragment's arguments. The newInstance
 * factories fill the argument Bundle, onCreateView reads it back to theme the views, show or hide
 * them per screen type, and then shrink them on screens below 320 dpi. The caller then drives the
 * visuals. prepareAnimation sets a hidden start state, one animateIn method brings the views in
 * and calls the AnimationEndListener, and a show method jumps straight to the end. pulseIcons or
 * pulseIcon then loops until cancelled is set.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Implements Runnable so that the fragment itself can serve as the end action that shrinks the
 * first icon in pulseIcons.
 */
public final class FeedbackCenterContentFragment extends Fragment implements Runnable {
    protected TextView header;
    protected TextView iconLabel;
    protected TextView iconSubtext;
    protected ImageView dialogImage;
    /**
     * The three image slots; their drawables and visibility depend on the screen type, and only
     * LIGHTING shows messageIcon3.
     */
    protected ImageView messageIcon1;
    protected ImageView messageIcon2;
    protected ImageView messageIcon3;

    /**
     * Holds the text before the blank line when setMessage splits a message; on READY_OVAL it is
     * moved below the oval.
     */
    TextView messageText1;
    /**
     * Visible only when setMessage finds exactly two paragraphs; otherwise it is GONE.
     */
    private TextView messageText2;

    /**
     * Checked only at the start of each pulse cycle, so setting it to true stops the loop after
     * the running cycle finishes, not at once.
     */
    protected boolean cancelled = false;
    /**
     * Read from the arguments in onCreateView.
     */
    private ScreenType screenType;

    /**
     * Selects which views onCreateView shows and which images it loads.
     */
    protected enum ScreenType {
        GENERIC,
        LIGHTING,
        FACE_ANGLE,
        RETRY,
        READY_OVAL
    }

    /**
     * The values go into the argument Bundle rather than fields, so onCreateView can still read
     * them when the framework recreates the fragment from its arguments.
     */
    protected static FeedbackCenterContentFragment newInstance(String header, String message, ScreenType screenType) {

        FeedbackCenterContentFragment frag = new FeedbackCenterContentFragment();

        Bundle args = new Bundle();
        args.putString("header", header);
        args.putString("message", message);
        args.putSerializable("screenType", screenType);
        frag.setArguments(args);

        return frag;
    }

    /**
     * The ready screen's text around the oval: the header ends at ovalTop and the message starts at ovalBottom (in the
     * parent's pixels).
     */
    protected static FeedbackCenterContentFragment newInstance(String header, String message, ScreenType screenType, float ovalTop, float ovalBottom) {
        // Adds the oval bounds to the same Bundle the three-argument factory just attached.
        // Without this overload, getFloat in onCreateView returns 0 for both.
        FeedbackCenterContentFragment frag = newInstance(header, message, screenType);
        frag.getArguments().putFloat("ovalTop", ovalTop);
        frag.getArguments().putFloat("ovalBottom", ovalBottom);
        return frag;
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate( R.layout.fragment_pre_enroll_center_content, container, false);

        iconLabel = (TextView) v.findViewById(R.id.zoomDialogIcon);
        iconLabel.setTypeface(Typefaces.fontQuaternary);
        ThemeApplier.applyMainTextColor(iconLabel);

        iconSubtext = (TextView) v.findViewById(R.id.zoomDialogIconSubtext);
        ThemeApplier.applyMainTextColor(iconSubtext);

        dialogImage = (ImageView) v.findViewById(R.id.zoomDialogImage);

        header = (TextView) v.findViewById(R.id.zoomDialogHeader);
        ThemeApplier.applyMainTextColor(header);
        header.setTypeface(Typefaces.fontSecondary);
        messageText1 = (TextView) v.findViewById(R.id.zoomDialogText1);
        messageText2 = (TextView) v.findViewById(R.id.zoomDialogText2);
        ThemeApplier.applyMainTextColor(messageText1);
        ThemeApplier.applyMainTextColor(messageText2);

        messageIcon1 = (ImageView) v.findViewById(R.id.iconMessage1);
        messageIcon2 = (ImageView) v.findViewById(R.id.iconMessage2);
        messageIcon3 = (ImageView) v.findViewById(R.id.iconMessage3);

        LayoutParams icon1LayoutParms = messageIcon1.getLayoutParams();
        // Converts 140 dp to pixels with the system display density; at density 2.0 this gives 280
        // px.
        icon1LayoutParms.height = (int) (140 * Resources.getSystem().getDisplayMetrics().density);

        LayoutParams icon2LayoutParms = messageIcon2.getLayoutParams();
        icon2LayoutParms.height = (int) (140 * Resources.getSystem().getDisplayMetrics().density);

        messageIcon1.setLayoutParams(icon1LayoutParms);
        messageIcon2.setLayoutParams(icon2LayoutParms);

        // setLetterSpacing only exists from API 21, so older devices keep the default spacing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            messageText1.setLetterSpacing(0.05f);
            messageText2.setLetterSpacing(0.05f);
        }

        // If the arguments have no screenType, this is null, none of the branches below match, and
        // only the header text is set.
        screenType = (ScreenType) this.getArguments().get("screenType");

        header.setText(getArguments().getString("header"));

        // GENERIC keeps the inflated layout's visibility and only fills in the message.
        if(screenType == ScreenType.GENERIC) {
            messageText1.setText(getArguments().getString("message"));
        }

        else if(screenType == ScreenType.READY_OVAL) {
            messageText1.setText(getArguments().getString("message"));
            iconLabel.setVisibility(View.GONE);
            iconSubtext.setVisibility(View.GONE);
            dialogImage.setVisibility(View.GONE);
            final float ovalTop = getArguments().getFloat("ovalTop");
            final float ovalBottom = getArguments().getFloat("ovalBottom");
            // Posted so it runs after the first layout pass, when header.getHeight() is known; run
            // at once, the height would be 0. With ovalTop 400 and a header 60 px tall, the
            // header's y becomes 340, so its bottom edge sits on the oval's top.
            v.post(new Runnable() {
                @Override
                public void run() {
                    header.setY(ovalTop - header.getHeight());
                    messageText1.setY(ovalBottom);
                }
            });
        }

        else if(screenType == ScreenType.LIGHTING) {
            // LIGHTING replaces the text with three example images, one good and two bad.
            messageText1.setVisibility(View.GONE);
            iconLabel.setVisibility(View.GONE);
            iconSubtext.setVisibility(View.GONE);
            dialogImage.setVisibility(View.GONE);
            messageIcon1.setVisibility(View.VISIBLE);
            messageIcon2.setVisibility(View.VISIBLE);
            messageIcon3.setVisibility(View.VISIBLE);

            messageIcon1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.good_lighting));
            messageIcon2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bad_lighting1));
            messageIcon3.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bad_lighting2));

            LayoutParams icon1LayoutParams = messageIcon1.getLayoutParams();
            LayoutParams icon2LayoutParams = messageIcon2.getLayoutParams();
            LayoutParams icon3LayoutParams = messageIcon3.getLayoutParams();

            // 135 dp, a little below the 140 dp used elsewhere, so that three images fit.
            icon1LayoutParams.height = (int) (135*Resources.getSystem().getDisplayMetrics().density);
            icon2LayoutParams.height = (int) (135*Resources.getSystem().getDisplayMetrics().density);
            icon3LayoutParams.height = (int) (135*Resources.getSystem().getDisplayMetrics().density);

            messageIcon1.setLayoutParams(icon1LayoutParams);
            messageIcon2.setLayoutParams(icon2LayoutParams);
            messageIcon3.setLayoutParams(icon3LayoutParams);
        }

        else if(screenType == ScreenType.FACE_ANGLE) {
            // FACE_ANGLE shows a good and a bad example, with the third slot GONE.
            messageText1.setVisibility(View.GONE);
            iconLabel.setVisibility(View.GONE);
            iconSubtext.setVisibility(View.GONE);
            dialogImage.setVisibility(View.GONE);
            messageIcon1.setVisibility(View.VISIBLE);
            messageIcon2.setVisibility(View.VISIBLE);
            messageIcon3.setVisibility(View.GONE);

            messageIcon1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.good_face_angle));
            messageIcon2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bad_face_angle));

            LayoutParams icon1LayoutParams = messageIcon1.getLayoutParams();
            LayoutParams icon2LayoutParams = messageIcon2.getLayoutParams();

            icon1LayoutParams.height = (int) (140*Resources.getSystem().getDisplayMetrics().density);
            icon2LayoutParams.height = (int) (140*Resources.getSystem().getDisplayMetrics().density);

            messageIcon1.setLayoutParams(icon1LayoutParams);
            messageIcon2.setLayoutParams(icon2LayoutParams);
        }

        else if(screenType == ScreenType.RETRY) {
            // RETRY shows the two good examples, good lighting and good face angle, side by side.
            messageText1.setVisibility(View.GONE);
            iconLabel.setVisibility(View.GONE);
            iconSubtext.setVisibility(View.GONE);
            dialogImage.setVisibility(View.GONE);
            messageIcon1.setVisibility(View.VISIBLE);
            messageIcon2.setVisibility(View.VISIBLE);
            messageIcon3.setVisibility(View.GONE);

            messageIcon1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.good_lighting));
            messageIcon2.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.good_face_angle));

            LayoutParams icon1LayoutParams = messageIcon1.getLayoutParams();
            LayoutParams icon2LayoutParams = messageIcon2.getLayoutParams();

            icon1LayoutParams.height = (int) (140*Resources.getSystem().getDisplayMetrics().density);
            icon2LayoutParams.height = (int) (140*Resources.getSystem().getDisplayMetrics().density);

            messageIcon1.setLayoutParams(icon1LayoutParams);
            messageIcon2.setLayoutParams(icon2LayoutParams);
        }

        // Shrink the layout on low-density screens
        if (this.getResources().getConfiguration().densityDpi < 320) {
        this.header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        content: {
                // This runs after the per-type sizing, so on low-density screens it replaces those
                // heights. The single lp object is set on all three icons, so they share one
                // LayoutParams instance; at density 1.5 each icon becomes 150 px tall.
                LayoutParams lp = this.messageIcon1.getLayoutParams();
                lp.height = (int) (100 * this.getResources().getDisplayMetrics().density);
                lp.width = LayoutParams.WRAP_CONTENT;
                this.messageIcon1.setLayoutParams(lp);
                this.messageIcon2.setLayoutParams(lp);
                this.messageIcon3.setLayoutParams(lp);
                LayoutParams lpIcon = this.dialogImage.getLayoutParams();
                // 60 dp tall, full width; at density 1.5 this is 90 px.
                lpIcon.height = (int) (60 * this.getResources().getDisplayMetrics().density);
                lpIcon.width = LayoutParams.MATCH_PARENT;
                this.dialogImage.setLayoutParams(lpIcon);
                // The header gets 15 dp top and bottom margins and 10 dp side margins; at density
                // 1.5 the int casts give 22 px and 15 px.
                int smallPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, this.getResources().getDisplayMetrics());
                int mediumPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
                View view = this.header;
                // Margins are applied only when the parent supplied margin-capable params.
                // setMargins changes the params in place without starting a new layout, so
                // requestLayout is needed.
                if (view.getLayoutParams() instanceof MarginLayoutParams) {
                    ((MarginLayoutParams) view.getLayoutParams()).setMargins(mediumPadding, smallPadding, mediumPadding, smallPadding);
                    view.requestLayout();
                }
            }

        }

        return v;
    }

    /**
     * Sets the start state for the animate-in methods: all hidden, the header enlarged to 1.3x,
     * and the icons offset 100 px right, left and right so they slide in from alternating sides.
     * It must run before those methods or they have nothing to animate from.
     */
    protected final void prepareAnimation() {
        this.header.setAlpha(0);
        this.messageIcon1.setAlpha(0);
        this.messageIcon2.setAlpha(0);
        this.messageIcon3.setAlpha(0);
        this.header.setScaleX(1.3F);
        this.header.setScaleY(1.3F);
        this.messageIcon1.setTranslationX(100);
        this.messageIcon2.setTranslationX(-100);
        this.messageIcon3.setTranslationX(100);
    }

    /**
     * Splits the string on a blank line. "A\n\nB" puts A and B in the two TextViews; text with no
     * blank line, or with two or more blank lines such as "A\n\nB\n\nC", goes whole into
     * messageText1 and the second view is hidden.
     */
    protected final void setMessage(int messageIdRes) {
        final String[] split = getString(messageIdRes).split("\n\n");
        if (split.length == 2) {
            this.messageText1.setText(split[0]);
            this.messageText2.setText(split[1]);
            this.messageText2.setVisibility(View.VISIBLE);
        } else {
            this.messageText1.setText(messageIdRes);
            this.messageText2.setVisibility(View.GONE);
        }
    }

    /**
     * Null until setAnimationListener is called; every animate-in method calls it from its last
     * end action, so it must be set before one of them starts.
     */
    AnimationEndListener animationListener;

    public interface AnimationEndListener {
        void onAnimationEnd2();
    }

    protected final void setAnimationListener(AnimationEndListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * In each cycle, icon1 grows for 400 ms after a 1200 ms delay and is shrunk by run(). Icon2
     * grows after 1450 ms, then shrinks for 500 ms. Only icon2's chain calls pulseIcons again, so
     * a cycle lasts 1450 + 400 + 500 = 2350 ms, and icon1 has finished shrinking at 2100 ms.
     */
    protected final void pulseIcons() {
        if (cancelled) return;

        this.messageIcon1.animate().scaleX(1.1F).scaleY(1.1F).setDuration(400).setStartDelay(1200).withEndAction(this);
        this.messageIcon2.animate().scaleX(1.1F).scaleY(1.1F).setDuration(400).setStartDelay(1450).withEndAction(new Runnable() {
            public final void run() {
                messageIcon2.animate().scaleX(1).scaleY(1).setDuration(500).setStartDelay(0).withEndAction(new Runnable() {
                    public final void run() {
                        pulseIcons();
                    }
                });
            }
        });
    }

    /**
     * Single-icon version of the pulse loop. It grows for 400 ms after 1200 ms, shrinks for 500 ms
     * and restarts itself, giving a 2100 ms cycle.
     */
    protected final void pulseIcon() {
        if (cancelled) return;

        this.messageIcon1.animate().scaleX(1.1F).scaleY(1.1F).setDuration(400).setStartDelay(1200).withEndAction(new Runnable() {
            public final void run() {
                messageIcon1.animate().scaleX(1).scaleY(1).setDuration(500).setStartDelay(0).withEndAction(new Runnable() {
                    public final void run() {
                        pulseIcon();
                    }
                });
            }
        });
    }

    /**
     * The header fades in and shrinks from 1.3x for 800 ms after 50 ms. Icon1 slides in for 1000
     * ms after 850 ms, then icon2 for 1000 ms, and the listener fires about 2850 ms after the
     * call. messageIcon3 is not animated.
     */
    protected final void animateInThenNotify() {
        this.header.animate().alpha(1).scaleX(1).scaleY(1).setDuration(800).setStartDelay(50);
        this.messageIcon1.animate().alpha(1).translationX(0).setDuration(1000).setStartDelay(850).withEndAction(new Runnable() {
            public final void run() {
                messageIcon2.animate().alpha(1).translationX(0).setDuration(1000).setStartDelay(0).withEndAction(new Runnable() {
                    public final void run() {
                        animationListener.onAnimationEnd2();
                    }
                });
            }
        });
    }

    /**
     * Runs the same sequence and timing as animateInThenNotify.
     */
    protected final void animateInSecondIcon() {
        this.header.animate().alpha(1).scaleX(1).scaleY(1).setDuration(800).setStartDelay(50);
        this.messageIcon1.animate().alpha(1).translationX(0).setDuration(1000).setStartDelay(850).withEndAction(new Runnable() {
            public final void run() {
                messageIcon2.animate().alpha(1).translationX(0).setDuration(1000).setStartDelay(0).withEndAction(new Runnable() {
                    public final void run() {
                        animationListener.onAnimationEnd2();
                    }
                });
            }
        });
    }

    /**
     * Extends the two-icon sequence with a 1000 ms slide-in of messageIcon3 after messageIcon2, so
     * the listener fires about 3850 ms after the call.
     */
    protected final void animateInThirdIcon() {
        this.header.animate().alpha(1).scaleX(1).scaleY(1).setDuration(800).setStartDelay(50);
        this.messageIcon1.animate().alpha(1).translationX(0).setDuration(1000).setStartDelay(850).withEndAction(new Runnable() {
            public final void run() {
                messageIcon2.animate().alpha(1).translationX(0).setDuration(1000).setStartDelay(0).withEndAction(new Runnable() {
                    public final void run() {
                        messageIcon3.animate().alpha(1).translationX(0).setDuration(1000).setStartDelay(0).withEndAction(new Runnable() {
                            public final void run() {
                                animationListener.onAnimationEnd2();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Jumps straight to the end state of animateInThenNotify without animating or calling the
     * listener. The third icon keeps whatever alpha and offset prepareAnimation gave it.
     */
    protected final void showIconsInstantly() {
        this.header.setAlpha(1.0f);
        this.header.setScaleX(1.0f);
        this.header.setScaleY(1.0f);
        this.messageIcon1.setAlpha(1.0f);
        this.messageIcon1.setTranslationX(0.0f);
        this.messageIcon2.setAlpha(1.0f);
        this.messageIcon2.setTranslationX(0.0f);
    }

    /**
     * Sets the same end state as showIconsInstantly, leaving messageIcon3 as prepareAnimation set
     * it, which suits screens where that slot is GONE.
     */
    protected final void showIconsNoThird() {
        this.header.setAlpha(1.0f);
        this.header.setScaleX(1.0f);
        this.header.setScaleY(1.0f);
        this.messageIcon1.setAlpha(1.0f);
        this.messageIcon1.setTranslationX(0.0f);
        this.messageIcon2.setAlpha(1.0f);
        this.messageIcon2.setTranslationX(0.0f);
    }

    /**
     * Matches the end state of animateInThirdIcon, including the third icon.
     */
    protected final void showAllIconsInstantly() {
        // Sets the same values as animateInThirdIcon reaches, but at once and without calling the
        // listener.
        this.header.setAlpha(1.0f);
        this.header.setScaleX(1.0f);
        this.header.setScaleY(1.0f);
        this.messageIcon1.setAlpha(1.0f);
        this.messageIcon1.setTranslationX(0.0f);
        this.messageIcon2.setAlpha(1.0f);
        this.messageIcon2.setTranslationX(0.0f);
        this.messageIcon3.setAlpha(1.0f);
        this.messageIcon3.setTranslationX(0.0f);
    }

    // Scales the first icon back after its pulse
    @Override
    public final void run() {
        // Runs as the end action of messageIcon1's grow step in pulseIcons. The empty end action
        // means icon1 never restarts the loop; messageIcon2's chain does that.
        this.messageIcon1.animate().scaleX(1).scaleY(1).setDuration(500).setStartDelay(0).withEndAction(new Runnable() {
            public final void run() {
            }
        });
    }
}

/*
 * Shows a pin pad of ten digit buttons that collects up to six digits, shows how many are filled
 * through a child PinPadFragment, and reports the finished pin to a PinPadListener. onCreateView
 * wires the buttons and puts the first child in place with no animation; reset swaps in a new
 * child with a slide whose direction depends on whether a pin value is set. Each digit press
 * appends to enteredDigits, and at six digits the delete button hides and onPinEntered receives
 * the joined string. onPinStarted fires on the first press after onCreate.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public final class PinPadFragment2 extends Fragment implements View.OnClickListener {
    /**
     * Holds each pressed button's trimmed label in press order; its size drives the child's filled
     * count and whether the delete button shows.
     */
    private ArrayList<String> enteredDigits = new ArrayList<>();
    private TextView deleteButton;

    /**
     * Child that displays the filled count; every showPinPad call replaces it, so setFilledCount
     * always reaches the newest child.
     */
    private PinPadFragment pinPadInput = null;

    private TextView backButton;

    private String header;
    private String enrollmentId;
    private String pinValue;
    private boolean started;
    private boolean zoomEnrollment = false;

    private PinPadListener listener;
    /**
     * Keeps the listener between onPause and onResume, while listener itself is null.
     */
    private PinPadListener pausedListener;

    public interface PinPadListener {
        void onPinStarted();

        void onPinEntered(String pin);
    }

    /**
     * Header and flag go into the arguments so onCreate can read them back, including when Android
     * recreates the fragment.
     */
    static PinPadFragment2 newInstance(String header, boolean zoomEnrollment) {
        PinPadFragment2 fragment = new PinPadFragment2();
        Bundle args = new Bundle();
        args.putString("headerArg", header);
        args.putBoolean("zoomEnrollment", zoomEnrollment);
        fragment.setArguments(args);
        return fragment;
    }

    final void setListener(PinPadListener listener) {
        this.listener = listener;
    }

    public PinPadFragment2() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, as newInstance does; with the bare constructor
        // getArguments returns null and this line throws.
        header = getArguments().getString("headerArg");
        zoomEnrollment = getArguments().getBoolean("zoomEnrollment");
        started = false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView;

        int layout;
        // Screens below DENSITY_XHIGH (320 dpi) get the compact layout; for example 240 dpi uses
        // the small layout, while 320 dpi and above use the full one.
        if (getResources().getConfiguration().densityDpi < DisplayMetrics.DENSITY_XHIGH) {
            layout = R.layout.fragment_zoom_pin_pad_small;
        } else {
            layout = R.layout.fragment_zoom_pin_pad;
        }
        rootView = inflater.inflate(layout, container, false);
        Button buttonZero = rootView.findViewById(R.id.buttonZero);
        Button buttonOne = rootView.findViewById(R.id.buttonOne);
        Button buttonTwo = rootView.findViewById(R.id.buttonTwo);
        Button buttonThree = rootView.findViewById(R.id.buttonThree);
        Button buttonFour = rootView.findViewById(R.id.buttonFour);
        Button buttonFive = rootView.findViewById(R.id.buttonFive);
        Button buttonSix = rootView.findViewById(R.id.buttonSix);
        Button buttonSeven = rootView.findViewById(R.id.buttonSeven);
        Button buttonEight = rootView.findViewById(R.id.buttonEight);
        Button buttonNine = rootView.findViewById(R.id.buttonNine);
        deleteButton = rootView.findViewById(R.id.buttonDelete);
        backButton = rootView.findViewById(R.id.backButton);

        // The list only serves the shared setup loop; the pressed digit is read from each button's
        // label, not from its position here.
        ArrayList<Button> arrayList = new ArrayList<>();
        arrayList.add(buttonZero);
        arrayList.add(buttonOne);
        arrayList.add(buttonTwo);
        arrayList.add(buttonThree);
        arrayList.add(buttonFour);
        arrayList.add(buttonFive);
        arrayList.add(buttonSix);
        arrayList.add(buttonSeven);
        arrayList.add(buttonEight);
        arrayList.add(buttonNine);

        backButton.setTypeface(Typefaces.fontQuaternary);
        ThemeApplier.applyMainTextColor(backButton);

        ThemeApplier.applyMainTextColor(deleteButton);
        deleteButton.setTypeface(Typefaces.fontPrimary);
        // No digits exist yet, so delete starts unclickable and fully transparent; alpha 0 hides
        // it while it keeps its place in the layout.
        deleteButton.setClickable(false);
        deleteButton.setAlpha(0);

        for (Button view : arrayList) {
            view.setOnClickListener(this);
            ThemeApplier.tintDrawable(getActivity(), view.getBackground());
            view.setTypeface(Typefaces.fontPrimary);
            ButtonStyler.applyStyle(getActivity(), view);
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the last digit and updates the child's count; once the list is empty the
                // button hides again, matching its starting state.
                if (enteredDigits.size() > 0) {
                    enteredDigits.remove(enteredDigits.size() - 1);
                    pinPadInput.setFilledCount(enteredDigits.size());

                    if (enteredDigits.size() == 0) {
                        deleteButton.setClickable(false);
                        deleteButton.setAlpha(0);
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ZoomBaseActivity) getActivity()).onPreviewStopped();
            }
        });

        // immediate is true, so the first child appears without animation and the slide flag is
        // ignored.
        showPinPad(true, true);
        return rootView;
    }

    /**
     * Clears the digits and builds a new child with the given id and pin value; a null pinValue
     * slides in from the right, a non-null one from the left.
     */
    final void reset(String enrollmentIdentifier, String pinValue) {
        this.enrollmentId = enrollmentIdentifier;
        this.pinValue = pinValue;

        enteredDigits.clear();

        showPinPad(this.pinValue == null, false);
    }

    private void showPinPad(boolean slideLeftToRight, boolean immediate) {
        // A new child is built each call; replace under the tag "pinPadInput" removes whatever
        // child the container held.
        pinPadInput = PinPadFragment.newInstance(enrollmentId, pinValue, header);

        int containerId = R.id.pinPadInputHolder;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        if (immediate) {
            transaction.setCustomAnimations(0, 0).replace(containerId, pinPadInput,
                    "pinPadInput").commit();

        } else if (slideLeftToRight) {
            transaction.setCustomAnimations(R.animator.zoom_enter_right,
                            R.animator.zoom_exit_left).replace(containerId, pinPadInput,
                            "pinPadInput")
                    .commit();
        } else {
            transaction.setCustomAnimations(R.animator.zoom_enter_left,
                            R.animator.zoom_exit_right).replace(containerId, pinPadInput,
                            "pinPadInput")
                    .commit();
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // The listener is dropped here and in onPause; onResume restores it after a pause. onClick
        // calls it without a null check, so after detach setListener must run again before the
        // next press.
        listener = null;
        pausedListener = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        pausedListener = listener;
        listener = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A listener set through setListener during the pause is kept rather than overwritten by
        // the parked one.
        if (listener == null) {
            listener = pausedListener;
        }
        pausedListener = null;
    }

    @Override
    public final void onClick(View view) {
        // Creates a child if none exists, so setFilledCount below has a target.
        if (pinPadInput == null) {
            showPinPad(true, false);
        }

        // Any press shows the delete button; the six-digit branch below hides it again when the
        // pin completes.
        deleteButton.setClickable(true);
        deleteButton.setAlpha(1);

        Button number = (Button) view;
        // The pin is built from button labels, so pressing 1, 2, 3, 4, 5, 6 yields "123456".
        String pressedNumber = number.getText().toString().trim();

        // At most six digits are stored; presses after the sixth add nothing.
        if (enteredDigits != null && enteredDigits.size() < 6) {
            enteredDigits.add(pressedNumber);
            pinPadInput.setFilledCount(enteredDigits.size());

            if (enteredDigits.size() == 6) {
                deleteButton.setClickable(false);
                deleteButton.setAlpha(0);

                StringBuilder sb = new StringBuilder();
                for (String str : enteredDigits) {
                    sb.append(str);
                }

                String pin = sb.toString();
                listener.onPinEntered(pin);
            }
        }

        // started is cleared only in onCreate, so onPinStarted fires once per creation, after the
        // first digit has already been recorded and shown.
        if (!started) {
            listener.onPinStarted();
            started = true;
        }
    }

}

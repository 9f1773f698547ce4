/*
 * Shows a six-position PIN indicator whose toggles mirror how many digits have been entered. The
 * prompt, error and title strings travel through the argument bundle from newInstance to onCreate.
 * onCreateView inflates the layout, picks the displayed text and styles the toggles.
 * setFilledCount records the count supplied by the caller and redraws through updateToggles once
 * the toggles exist; before that, the count is applied when the view is created.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Fragment that enables users to enter their PIN with a visual keypad.
 */
@SuppressWarnings({"RedundantSuppression", "WeakerAccess"})
public final class PinPadFragment extends Fragment {
    private static final String PIN_PAD_FRAGMENT_PROMPT = "promptArg";
    private static final String PIN_PAD_FRAGMENT_ERROR = "errorArg";
    private static final String PIN_PAD_FRAGMENT_TITLE = "titleArg";

    private String promptText;
    private String errorText;
    private String titleText;

    private ToggleButton[] pinToggles;
    private int pinLength;
    private int filledCount = 0;

    static PinPadFragment newInstance(String prompt, String error, String title) {
        PinPadFragment fragment = new PinPadFragment();
        Bundle args = new Bundle();
        args.putString(PIN_PAD_FRAGMENT_PROMPT, prompt);
        args.putString(PIN_PAD_FRAGMENT_ERROR, error);
        args.putString(PIN_PAD_FRAGMENT_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promptText = getArguments().getString(PIN_PAD_FRAGMENT_PROMPT);
        errorText = getArguments().getString(PIN_PAD_FRAGMENT_ERROR);
        titleText = getArguments().getString(PIN_PAD_FRAGMENT_TITLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View pinPad = inflater.inflate(R.layout.fragment_zoom_pin_pad_input, container, false);
        TextView topTextView = pinPad.findViewById(R.id.pinPadTitle);
        View pinPadInput = pinPad.findViewById(R.id.pinNumbers);

        ThemeApplier.applyMainTextColor(topTextView);

        topTextView.setText(titleText);
        topTextView.setTypeface(Typefaces.fontPrimary);
        topTextView.setVisibility(View.VISIBLE);

        // Error takes precedence over prompt, and prompt over title: each later non-null string
        // replaces the earlier one. The digit row is shown only when a prompt or an error is
        // given.
        if (promptText != null) {
            topTextView.setText(promptText);
            topTextView.setTypeface(Typefaces.fontPrimary);
            topTextView.setVisibility(View.VISIBLE);
            pinPadInput.setVisibility(View.VISIBLE);
        }

        if (errorText != null) {
            topTextView.setText(errorText);
            topTextView.setTypeface(Typefaces.fontPrimary);
            topTextView.setVisibility(View.VISIBLE);
            pinPadInput.setVisibility(View.VISIBLE);
        }

        pinPad.findViewById(R.id.pinCode5).setVisibility(View.VISIBLE);
        pinPad.findViewById(R.id.pinCode6).setVisibility(View.VISIBLE);
        // The length is fixed at six, so the fifth and sixth toggles, made visible above, are
        // always part of the array.
        pinLength = 6;

        pinToggles = new ToggleButton[pinLength];
        pinToggles[0] = pinPad.findViewById(R.id.pinCode1);
        pinToggles[1] = pinPad.findViewById(R.id.pinCode2);
        pinToggles[2] = pinPad.findViewById(R.id.pinCode3);
        pinToggles[3] = pinPad.findViewById(R.id.pinCode4);
        pinToggles[4] = pinPad.findViewById(R.id.pinCode5);
        pinToggles[5] = pinPad.findViewById(R.id.pinCode6);

        for (ToggleButton toggle : pinToggles) {
            ButtonStyler.applyToggleStyle(getActivity(), toggle);
        }
        updateToggles();

        return pinPad;
    }

    final void setFilledCount(int filledCount) {
        this.filledCount = filledCount;

        // Before onCreateView the toggles are missing, so the count is only stored; onCreateView's
        // call to updateToggles applies it later.
        if (pinToggles != null && pinToggles[0] != null) {
            updateToggles();
        }
    }

    // Checks the first filledCount toggles and clears the rest; with filledCount 2, positions 0
    // and 1 are checked and 2 to 5 unchecked. The count must lie in 0 to 6, or an index falls
    // outside the array.
    private void updateToggles() {
        int i = 0;
        while (i < filledCount) {
            pinToggles[i].setChecked(true);
            ++i;
        }

        i = filledCount;
        while (i < pinLength) {
            pinToggles[i].setChecked(false);
            ++i;
        }
    }
}

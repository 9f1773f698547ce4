/*
 * Draws a bar of up to three tabs, Zoom, Pin and Finger, styled from ZoomSDK.customization, with
 * the Pin and Finger tabs made visible when the factory flags ask for them. onCreateView first
 * paints every tab as unselected and then highlights the tab named through setSelectedTab.
 * selectTab later marks a tab as done with success colors, a fade-in and a check icon.
 * setSelectedTab must run before the view is created, because showTab switches on that string.
 */
package com.jalvolia.zoom.sdk;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public final class TabBarFragment extends Fragment {
    /**
     * Matched against "Pin", "Finger" and "Zoom"; it must be non-null when onCreateView runs,
     * because a switch on a null String throws NullPointerException.
     */
    private String selectedTab;
    private TextView zoomText;
    private TextView pinText;
    private TextView zoomImage;
    private TextView pinImage;
    /**
     * Resource id of the check glyph string; selectTab sets it as the text of a tab's icon view.
     */
    private int checkIcon;
    /**
     * One 500 ms alpha animation from 0 to 1, shared by every tab that selectTab marks.
     */
    private Animation fadeIn;
    private TextView fingerImage;
    private TextView fingerText;
    private boolean addPin;
    private boolean addFinger;
    private View tabContainer;
    private View zoomTab;
    private View fingerTab;
    private View pinTab;

    /**
     * The flags travel in the arguments; if onCreate finds no arguments, both stay false.
     */
    static TabBarFragment newInstance(boolean addPin, boolean addFinger) {
        TabBarFragment fragment = new TabBarFragment();
        Bundle args = new Bundle();
        args.putBoolean("addPin", addPin);
        args.putBoolean("addFinger", addFinger);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            addPin = getArguments().getBoolean("addPin");
            addFinger = getArguments().getBoolean("addFinger");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_zoom_tab_bar, container, false);

        tabContainer = rootView.findViewById(R.id.tabContainer);
        zoomTab = rootView.findViewById(R.id.zoomTab);
        zoomText = rootView.findViewById(R.id.zoomText);
        zoomImage = rootView.findViewById(R.id.zoomImage);

        pinTab = rootView.findViewById(R.id.pinTab);
        pinText = rootView.findViewById(R.id.pinText);
        pinImage = rootView.findViewById(R.id.pinImage);

        fingerTab = rootView.findViewById(R.id.fingerTab);
        fingerText = rootView.findViewById(R.id.fingerText);
        fingerImage = rootView.findViewById(R.id.fingerImage);

        zoomText.setTypeface(Typefaces.fontPrimary);
        pinText.setTypeface(Typefaces.fontPrimary);
        fingerText.setTypeface(Typefaces.fontPrimary);

        // Icons are TextViews whose glyphs come from string text, so they take the icon typeface.
        zoomImage.setTypeface(Typefaces.fontQuaternary);
        pinImage.setTypeface(Typefaces.fontQuaternary);
        fingerImage.setTypeface(Typefaces.fontQuaternary);

        checkIcon = R.string.zoom_sdk_icon_check;

        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);

        // The container carries the unselected background; each tab below is made transparent so
        // that background shows through until one tab is painted.
        ThemeApplier.setBackgroundFromValue(tabContainer, ZoomSDK.customization.tabUnselectedBackground);

        if (addPin) {
            pinTab.setVisibility(View.VISIBLE);
        }

        if (addFinger) {
            fingerTab.setVisibility(View.VISIBLE);
        }

        pinTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent)); //setBackgroundColor
        ThemeApplier.applyTabUnselectedTextColor(pinText, ZoomSDK.customization.tabUnselectedForegroundColor);
        ThemeApplier.applyTabUnselectedTextColor(pinImage, ZoomSDK.customization.tabUnselectedForegroundColor);

        fingerTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent)); //setBackgroundColor
        ThemeApplier.applyTabUnselectedTextColor(fingerText, ZoomSDK.customization.tabUnselectedForegroundColor);
        ThemeApplier.applyTabUnselectedTextColor(fingerImage, ZoomSDK.customization.tabUnselectedForegroundColor);

        zoomTab.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent)); //setBackgroundColor
        ThemeApplier.applyTabUnselectedTextColor(zoomText, ZoomSDK.customization.tabUnselectedForegroundColor);
        ThemeApplier.applyTabUnselectedTextColor(zoomImage, ZoomSDK.customization.tabUnselectedForegroundColor);

        // After the reset above, only the named tab is highlighted, or none when the name matches
        // no case.
        showTab(selectedTab);

        return rootView;
    }

    final void setSelectedTab(String selectedTab) {
        this.selectedTab = selectedTab;
    }

    /**
     * Styles only the named tab and clears no others, so two calls with different names leave both
     * highlighted; an unknown name changes nothing.
     */
    final void showTab(String tab) {
        switch (tab) {
            case "Pin":
                ThemeApplier.applyTabSelectedBackground(pinTab);
                ThemeApplier.applyTabSelectedTextColor(pinText);
                ThemeApplier.applyTabSelectedTextColor(pinImage);
                break;

            case "Finger":
                ThemeApplier.applyTabSelectedBackground(fingerTab);
                ThemeApplier.applyTabSelectedTextColor(fingerText);
                ThemeApplier.applyTabSelectedTextColor(fingerImage);
                break;

            case "Zoom":
                ThemeApplier.applyTabSelectedBackground(zoomTab);
                ThemeApplier.applyTabSelectedTextColor(zoomText);
                ThemeApplier.applyTabSelectedTextColor(zoomImage);
                break;
        }
    }

    /**
     * Marks a tab as completed: success background and text colors, a fade-in, and the icon text
     * replaced by the check glyph; unknown names do nothing and null throws.
     */
    final void selectTab(String selectedItem) {

        switch (selectedItem) {
            case "Zoom":
                ThemeApplier.applyTabSuccessBackground(zoomTab);;
                zoomTab.startAnimation(fadeIn);
                ThemeApplier.applyTabSuccessTextColor(zoomImage);
                ThemeApplier.applyTabSuccessTextColor(zoomText);
                zoomImage.setText(checkIcon);
                break;

            case "Pin":
                ThemeApplier.applyTabSuccessBackground(pinTab);;
                pinTab.startAnimation(fadeIn);
                ThemeApplier.applyTabSuccessTextColor(pinImage);
                ThemeApplier.applyTabSuccessTextColor(pinText);
                pinImage.setText(checkIcon);
                break;

            case "Finger":
                ThemeApplier.applyTabSuccessBackground(fingerTab);;
                fingerTab.startAnimation(fadeIn);
                ThemeApplier.applyTabSuccessTextColor(fingerImage);
                ThemeApplier.applyTabSuccessTextColor(fingerText);
                fingerImage.setText(checkIcon);
                break;
        }
    }
}

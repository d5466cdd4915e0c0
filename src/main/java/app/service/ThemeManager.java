/*
 * Holds the app's branding: colors, texts and images taken from a downloaded Theme or, where the
 * theme gives none, from app resources and manifest meta-data. loadTheme fetches and stores a
 * theme only when theming is enabled and none is stored yet, then runs applyThemeText,
 * applyThemeColors and loadThemeImages in that order. reapplyTheme rebuilds the same state from
 * the stored theme, and clearTheme drops it back to the defaults. The style methods read the color
 * fields when called, so applyThemeColors must run first or every color is still 0.
 */
package app.service;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import app.api.ApiError;
import app.api.TaskCallback;
import app.core.AppMetaData;
import app.core.Config;
import app.core.DrawableTint;
import app.core.Executors;
import app.image.BitmapLoadListener;
import app.image.BitmapLoader;
import app.image.ImageCache;
import app.image.ImageDownloadTask;
import app.settings.store.LongStore;
import app.settings.store.MivarenPrefs;
import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.Theme;
import com.talvolia.datamodel.ThemeBEO;

public final class ThemeManager implements JobStore {
    /**
     * Set by applyThemeColors from the theme or from R.color resources; 0 until then.
     */
    public int primaryColor;
    public int secondaryColor;
    /**
     * Static, so it is shared by every instance and is cleared by the first styleCheckBox call.
     */
    public static boolean checkBoxFirstPass = true;
    public Context context;
    public Resources resources;
    /**
     * Image cache for theme downloads; it is flushed after the three theme images load and cleared
     * by clearTheme.
     */
    public ImageCache imageLoader;
    /**
     * Set by applyThemeText from the theme, falling back to resources and manifest meta-data.
     */
    public String appName;
    public String privacyPolicyUrl;
    public String supportEmail;
    public String termsOfServiceUrl;
    /**
     * When these are null, loadThemeImages fills them with resource drawables; downloaded images
     * replace them.
     */
    public Drawable logoDrawable;
    public Drawable landingLogo;
    public Drawable landingBackground;
    public LongStore preferences;
    public AuthService repository;
    public int accent1Color;
    public int accent3Color;
    public int landingColor;
    /**
     * Pressed-state shades of accent1Color and landingColor, computed by shadeColor.
     */
    public int accent1Shade;
    public int landingShade;
    /**
     * Compared with landingColor, so a landing color equal to R.color.clear leaves the landing
     * button background untinted.
     */
    public int clearColor;
    public int whiteColor;
    public int grayColor;
    public int lightGrayColor;
    public int darkGrayColor;
    public int blackColor;
    /** Tab titles: the selected tab in accent3, the others gray, as styleToggleButton does. */
    public int selectedTabColor;
    public int tabColor;
    /** Trip tag buttons: the current tag's (disabled) button is marked in accent3, the others gray. */
    public int disabledTextColor;
    public int enabledTextColor;

    /**
     * Styles a standard button with the theme colors.
     * @param button this button
     * @return the passed in Button.
     */
    public final Button styleButton(Button button) {
        // The variable holds the pressed state, which comes first in each selector. A
        // ColorStateList picks the first state set that matches, and the final empty set catches
        // any view that is neither pressed nor enabled.
        int iStateSelected = android.R.attr.state_pressed;
        int iStateEnabled = android.R.attr.state_enabled;

        // setup the button TEXT color selector. (the selector says what TEXT color to use in different states)
        boolean isToneHighContrast = false; // default
        float[] hsv = new float[3];
        int accent1Color = this.accent1Color;
        Color.colorToHSV(accent1Color, hsv);
        // A brightness below 0.5 counts as dark. Example: an accent1 with value 0.3 gives white
        // text when enabled and dark gray when pressed, while value 0.8 gives black and light
        // gray.
        if (hsv[2] < 0.5f) isToneHighContrast = true;
        ColorStateList textColorStateList = new ColorStateList(
                new int[][]{new int[]{iStateSelected}, new int[]{iStateEnabled}, new int[]{}}, // the selector states
                //values for the states' color
                new int[]{ isToneHighContrast ? darkGrayColor : lightGrayColor,
                        isToneHighContrast ? whiteColor : blackColor,
                        grayColor
                }
        );
        button.setTextColor(textColorStateList); // set the text color selector

        // setup the button BACKGROUND color selector. (the selector says what Background color to use in different states)
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.button_background);
        // The background is accent1Shade when pressed, accent1Color when enabled and light gray
        // otherwise.
        ColorStateList backgroundColorStateList = new ColorStateList(
                new int[][]{new int[]{iStateSelected}, new int[]{iStateEnabled}, new int[]{}}, // the selector states
                //values for the states' color
                new int[]{ accent1Shade, this.accent1Color, lightGrayColor }
        );

        drawable = DrawableTint.tintList(drawable, backgroundColorStateList);
        button.setBackground(drawable); // set the button Background, after the TextColor

        return button;
    }

    /**
     * Styles a landing page button with the theme colors.
     * @param button this button
     * @return the passed in Button.
     */
    public final Button styleLandingButton(Button button)
    {
        int iStateSelected = android.R.attr.state_pressed;
        int iStateEnabled = android.R.attr.state_enabled;

        // set button TEXT color.
        ColorStateList textColorStateList = new ColorStateList(
                new int[][]{new int[]{iStateSelected}, new int[]{iStateEnabled}, new int[]{}}, // the selector states
                //values for the states' color
                new int[]{ lightGrayColor, whiteColor, lightGrayColor }
        );
        button.setTextColor(textColorStateList); // set the text color selector

        // set button BACKGROUND color.
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.button_landing_background);
        // A landing color equal to clearColor leaves the drawable with its own resource colors.
        if (this.landingColor != this.clearColor) {

            // There is no enabled entry here, so anything not pressed, including a disabled
            // button, gets landingColor.
            ColorStateList backgroundColorStateList = new ColorStateList(
                    new int[][]{new int[]{iStateSelected}, new int[]{}}, // the selector states
                    //values for the states' color
                    new int[]{landingShade, this.landingColor}
            );
            drawable = DrawableTint.tintList(drawable, backgroundColorStateList);
        }

        button.setBackground(drawable); // set the button Background, after the TextColor

        return button;
    }

    /**
     * Call this method to style a CheckBox.
     * @param checkBox the check box to style
     * @return CheckBox
     */
    public final CheckBox styleCheckBox(CheckBox checkBox) {

        // The first entry matches a box that is not enabled and the empty set matches all others;
        // both use accent1Color.
        ColorStateList backgroundColorStateList = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}} , // the selector states
                //values for the states' color
                new int[]{ accent1Color, accent1Color }
        );
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.checkbox_background);
        drawable = DrawableTint.tintList(drawable, backgroundColorStateList);
        checkBox.setButtonDrawable(drawable);

        if (checkBoxFirstPass) {
            // on the very first call, the check box is styled a second time
            checkBoxFirstPass = false;
            // The flag is cleared before the nested call, so that call does not recurse again and
            // the extra pass happens once across all instances.
            checkBox = styleCheckBox(checkBox);
        }

        return checkBox;
    }

    /**
     * Derives a pressed-state shade by scaling the HSV value: colors with a value below 0.5 are
     * brightened by 1.2 and others darkened by 0.8. Example: value 0.4 becomes 0.48 and value 0.8
     * becomes 0.64, with hue and saturation unchanged. The result is fully opaque, since
     * HSVToColor without an alpha argument sets alpha to 255.
     */
    public final int shadeColor(int color)
    {
        float[] hsvLandingColor = new float[3];
        Color.colorToHSV(color, hsvLandingColor);
        boolean isToneHighContrast = (hsvLandingColor[2] < 0.5f);

        int shade = 0;
        if (isToneHighContrast) {  // for high contrast, increase brightness to lighten the color...
            hsvLandingColor = new float[3];
            Color.colorToHSV(color, hsvLandingColor);
            hsvLandingColor[2] *= 1.2f;
            // Keeps the value at or below 1, the top of the HSV range.
            hsvLandingColor[2] = Math.min(hsvLandingColor[2], 1f);
            shade = Color.HSVToColor(hsvLandingColor);
        } else { // for low contrast, decrease brightness to darken the color.
            hsvLandingColor = new float[3];
            Color.colorToHSV(color, hsvLandingColor);
            hsvLandingColor[2] *= 0.8f;
            shade = Color.HSVToColor(hsvLandingColor);
        }
        return shade;
    }

    /**
     * Tints the toggle background accent3Color when selected and grayColor otherwise, the same
     * pair used for selectedTabColor and tabColor.
     */
    public final ImageButton styleToggleButton(ImageButton toggleButton) {

        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.toggle_background);
        ColorStateList backgroundColorStateList = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{} }, // the selector states
                //values for the states' color
                new int[]{ accent3Color , grayColor }
        );
        drawable = DrawableTint.tintList(drawable, backgroundColorStateList);

        toggleButton.setBackground(drawable);
        return toggleButton;
    }

    /**
     * Downloads the three theme images one after another and calls imageCallback once all three
     * have finished.
     */
    public final void loadThemeImages(final Theme theme, final ThemeManager.ImageCallback imageCallback)
    {
        // Defaults are set before the null-theme check, so the three drawables are non-null after
        // any call; an image already present, downloaded or not, is kept.
        if (this.logoDrawable == null) {
            this.logoDrawable = androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.logo);
        }

        if (this.landingLogo == null) {
            this.landingLogo = androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.landing_logo);
        }

        if (this.landingBackground == null) {
            this.landingBackground = androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.landing_background);
        }

        // With no theme, imageCallback is never called.
        if (theme == null) {
            return;
        }

        // load the logo, then the landing logo, then the landing background
        this.loadThemeImage(theme, ThemeImageType.LOGO, new ThemeManager.ImageCallback() {
            @Override
            public void onComplete() {
                // The next load starts only inside the previous one's callback, so the downloads
                // run one at a time; a missing URL or a failed download still moves the chain on.
                ThemeManager.this.loadThemeImage(theme, ThemeImageType.LOGO_BACKGROUND, new ThemeManager.ImageCallback() {
                    @Override
                    public void onComplete() {
                        ThemeManager.this.loadThemeImage(theme, ThemeImageType.BACKGROUND, new ThemeManager.ImageCallback() {
                            @Override
                            public void onComplete() {
                                // The cache is flushed once, after the last of the three images
                                // and before the caller's callback; imageCallback may be null, as
                                // reapplyTheme passes.
                                ThemeManager.this.imageLoader.flushCache();
                                if (imageCallback != null) {
                                    imageCallback.onComplete();
                                }

                            }
                        });
                    }
                });
            }
        });
    }

    public interface ImageCallback {
        void onComplete();
    }

    /**
     * Selects both the theme URL and the field the image goes to: LOGO to logoDrawable,
     * LOGO_BACKGROUND with the landing logo URL to landingLogo, and BACKGROUND with the landing
     * URL to landingBackground.
     */
    public static enum ThemeImageType {
        LOGO,
        LOGO_BACKGROUND,
        BACKGROUND;

        private ThemeImageType() {
        }
    }

    public final void loadThemeImage(Theme theme, final ThemeImageType imageType, final ImageCallback imageCallback) {
        String url = null;
        switch(imageType) {
            case LOGO:
                url = theme.getLogoURL();
                break;
            case LOGO_BACKGROUND:
                url = theme.getLandingLogoURL();
                break;
            case BACKGROUND:
                url = theme.getLandingURL();
        }

        // A null URL skips the download and completes at once, keeping the current drawable; an
        // empty string is not null and is still handed to the download task.
        if (url == null) {
            imageCallback.onComplete();
        } else {
            // The download runs as an ImageDownloadTask on Executors, so this method returns
            // before the image arrives, and the listener below assigns the field later.
            BitmapLoader wrapper = new BitmapLoader(this.resources, this.imageLoader, new BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap Image) {
                    BitmapDrawable drawable = new BitmapDrawable(ThemeManager.this.resources, Image);
                    switch(imageType) {
                        case LOGO:
                            ThemeManager.this.logoDrawable = drawable;
                            break;
                        case LOGO_BACKGROUND:
                            ThemeManager.this.landingLogo = drawable;
                            break;
                        case BACKGROUND:
                            ThemeManager.this.landingBackground = drawable;
                    }

                    if (imageCallback != null) {
                        imageCallback.onComplete();
                    }

                }

                @Override
                public void onBitmapFailed() {
                    if (imageCallback != null) {
                        imageCallback.onComplete();
                    }

                }
            });
            Executors.execute(new ImageDownloadTask(wrapper, url));
        }
    }

    public final void loadTheme(final ThemeCallback callback)
    {
        // The stored theme is read from preferences under keyTheme, so preferences must be a
        // MivarenPrefs.
        Theme theme = (com.talvolia.datamodel.Theme)((MivarenPrefs)this.preferences).getObject("keyTheme", Theme.class);
        // A request is made only when theming is enabled and no theme is stored; an already stored
        // theme is only reported as complete and is not applied by this method.
        if (Config.isThemeEnabled(this.context) && theme == null) {
            this.repository.apiClient.fetchTheme(new TaskCallback() {
                @Override
                public void onSuccess(Object result) {
                    ThemeBEO themeBEO = (ThemeBEO) result;
                    if (themeBEO != null) {
                        Theme theme = themeBEO.getTheme();
                        if (theme != null) {
                            ((MivarenPrefs)ThemeManager.this.preferences).putObject("keyTheme", themeBEO.getTheme());
                            // The theme was stored just above, before being applied, so
                            // reapplyTheme and clearTheme later find it.
                            ThemeManager.this.applyThemeText(theme);
                            ThemeManager.this.applyThemeColors(theme);
                            // The caller's callback waits for all three images, not only for the
                            // text and colors.
                            ThemeManager.this.loadThemeImages(theme, new ThemeManager.ImageCallback() {
                                @Override
                                public void onComplete() {
                                    if (callback != null) {
                                        callback.onComplete();
                                    }

                                }
                            });
                            return;
                        }
                    }

                    // A null response, or one without a theme, completes without changing
                    // anything, as does an error below.
                    if (callback != null) {
                        callback.onComplete();
                    }

                }

                @Override
                public void onError(ApiError apiError) {
                    if (callback != null) {
                        callback.onComplete();
                    }

                }
            });
        } else {
            callback.onComplete();
        }

    }

    /**
     * Each of the four values falls back on its own when the theme is null or gives null or an
     * empty string: the app name to R.string.app_name, and the links and email to the manifest
     * meta-data privacy.url, tou.url and support.email. Example: a theme with only an app name
     * keeps that name and takes the other three from meta-data.
     */
    public final void applyThemeText(Theme theme) {
        String appName = null;
        String privacyPolicyURL = null;
        String termsOfServiceURL = null;
        String supportEmail = null;
        if (theme != null) {
            appName = theme.getAppName();
            privacyPolicyURL = theme.getPrivacyPolicyURL();
            termsOfServiceURL = theme.getTermsOfServiceURL();
            supportEmail = theme.getSupportEmail();
        }

        if (appName == null || appName.length() <= 0) {
            appName = this.resources.getString(R.string.app_name);
        }

        this.appName = appName;
        if (privacyPolicyURL == null || privacyPolicyURL.length() <= 0) {
            privacyPolicyURL = AppMetaData.getStringMetaData(this.context, "privacy.url");
        }

        this.privacyPolicyUrl = privacyPolicyURL;
        if (termsOfServiceURL == null || termsOfServiceURL.length() <= 0) {
            termsOfServiceURL = AppMetaData.getStringMetaData(this.context, "tou.url");
        }

        this.termsOfServiceUrl = termsOfServiceURL;
        if (supportEmail == null || supportEmail.length() <= 0) {
            supportEmail = AppMetaData.getStringMetaData(this.context, "support.email");
        }

        this.supportEmail = supportEmail;
    }

    /**
     * Each color falls back to its R.color resource when the theme is null or gives null or an
     * empty string.
     */
    public final void applyThemeColors(Theme theme)
    {
        String primaryColor = null;
        String secondaryColor = null;
        String accent1Color = null;
        String accent2Color = null;
        String accent3Color = null;
        String landingColor = null;
        if (theme != null) {
            primaryColor = theme.getPrimaryColor();
            secondaryColor = theme.getSecondaryColor();
            accent1Color = theme.getAccent1Color();
            accent2Color = theme.getAccent2Color();
            accent3Color = theme.getAccent3Color();
            landingColor = theme.getLandingColor();
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot read, which
        // leaves the fields assigned before it changed and the rest as before.
        this.primaryColor = primaryColor != null && primaryColor.length() > 0 ? Color.parseColor(primaryColor) : androidx.core.content.ContextCompat.getColor(this.context, R.color.primary1);
        this.secondaryColor = secondaryColor != null && secondaryColor.length() > 0 ? Color.parseColor(secondaryColor) : androidx.core.content.ContextCompat.getColor(this.context, R.color.secondary1);
        this.accent1Color = accent1Color != null && accent1Color.length() > 0 ? Color.parseColor(accent1Color) : androidx.core.content.ContextCompat.getColor(this.context, R.color.accent1);
        if (accent2Color != null && accent2Color.length() > 0) {
            Color.parseColor(accent2Color);
        } else {
            androidx.core.content.ContextCompat.getColor(this.context, R.color.accent2);
        }

        this.accent3Color = accent3Color != null && accent3Color.length() > 0 ? Color.parseColor(accent3Color) : androidx.core.content.ContextCompat.getColor(this.context, R.color.accent3);
        this.landingColor = landingColor != null && landingColor.length() > 0 ? Color.parseColor(landingColor) : androidx.core.content.ContextCompat.getColor(this.context, R.color.landingColor);
        // The shades are computed after accent1Color and landingColor are set, so they follow the
        // new values.
        this.accent1Shade = this.shadeColor(this.accent1Color);
        this.landingShade = this.shadeColor(this.landingColor);

        // misc base colors
        this.clearColor = androidx.core.content.ContextCompat.getColor(this.context, R.color.clear);
        this.whiteColor = androidx.core.content.ContextCompat.getColor(this.context, R.color.white);

        this.grayColor = androidx.core.content.ContextCompat.getColor(this.context, R.color.gray);
        this.lightGrayColor = androidx.core.content.ContextCompat.getColor(this.context, R.color.light_gray);
        this.darkGrayColor = androidx.core.content.ContextCompat.getColor(this.context, R.color.dark_gray);

        this.blackColor = androidx.core.content.ContextCompat.getColor(this.context, R.color.black);

        // These copies must come after accent3Color and grayColor are set in this call, so the tab
        // and tag colors always follow accent3 and gray.
        this.selectedTabColor = this.accent3Color;
        this.tabColor = this.grayColor;
        this.disabledTextColor = this.accent3Color;
        this.enabledTextColor = this.grayColor;
    }

    /**
     * Rebuilds text, colors and images from the stored theme, or from the defaults when none is
     * stored; no completion callback is given for the images.
     */
    public final void reapplyTheme() {
        Theme theme = (com.talvolia.datamodel.Theme)((MivarenPrefs)this.preferences).getObject("keyTheme", Theme.class);
        this.applyThemeText(theme);
        this.applyThemeColors(theme);
        this.loadThemeImages(theme, null);
    }

    /**
     * Does nothing unless a theme is stored.
     */
    public final void clearTheme() {
        Theme theme = (com.talvolia.datamodel.Theme)((MivarenPrefs)this.preferences).getObject("keyTheme", Theme.class);
        if (theme != null) {
            // The cache is cleared and the drawables are nulled so loadThemeImages puts the
            // resource defaults back; because the key is removed first, reapplyTheme reads no
            // theme and applies the defaults.
            this.imageLoader.clearCache();
            ((MivarenPrefs)this.preferences).remove3("keyTheme");
            this.logoDrawable = null;
            this.landingLogo = null;
            this.landingBackground = null;
            this.reapplyTheme();
        }

    }

    public interface ThemeCallback {
        public void onComplete();
    }
}

/*
 * Extends the AppCompat checkbox with Material theming. The constructor wraps the context in a
 * theme overlay, applies any buttonTint from XML and reads the useMaterialThemeColors flag. When
 * the view is attached to a window with that flag on and no tint set, it installs a tint list
 * built from the theme's activated, surface and on-surface colors. setUseMaterialThemeColors can
 * switch that tint on or clear it at any time. The tint list is built lazily and cached on first
 * use.
 */
package app.ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import androidx.core.widget.CompoundButtonCompat;

import com.aware360.iDriveAware.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;


public final class MaterialCheckBox extends AppCompatCheckBox {
    /**
     * A negative attribute id means the state must be absent. ColorStateList uses the first set
     * that matches, so entries run from most to least specific. Each row lines up by index with
     * the colors array in getMaterialThemeColorsTintList.
     */
    public static final int[][] STATE_SETS = {
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    /**
     * Built on first demand, then reused for the life of the view.
     */
    public ColorStateList materialThemeTintList;
    public boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attributeSet) {
        // The context is themed before reaching the superclass, so the default checkboxStyle and
        // overlay apply to everything the view resolves afterwards.
        super(MaterialThemeOverlay.wrap(context, attributeSet, R.attr.checkboxStyle, R.style.Widget_MaterialComponents_CompoundButton_CheckBox),
                attributeSet, R.attr.checkboxStyle);
        Context themedContext = getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, attributeSet, com.google.android.material.R.styleable.MaterialCheckBox, R.attr.checkboxStyle,
                R.style.Widget_MaterialComponents_CompoundButton_CheckBox);
        // An explicit tint (buttonTint) is applied here, and onAttachedToWindow then leaves it
        // alone.
        if (attributes.hasValue(com.google.android.material.R.styleable.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this,
                    MaterialResources.getColorStateList(themedContext,
                            attributes,
                            com.google.android.material.R.styleable.MaterialCheckBox_buttonTint));
        }
        // Defaults to false when the attribute is missing.
        this.useMaterialThemeColors = attributes.getBoolean(com.google.android.material.R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        // The TypedArray is recycled only after both attributes have been read from it.
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Colors are resolved from the theme once, when the cache is first filled.
        if (this.materialThemeTintList == null) {
            int[][] states = STATE_SETS;
            int[] colors = new int[4];
            int activatedColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int surfaceColor = MaterialColors.getColor(this, R.attr.colorSurface);
            int onSurfaceColor = MaterialColors.getColor(this, R.attr.colorOnSurface);
            // Enabled and checked: the activated color layered over the surface at full 1.0 alpha.
            colors[0] = MaterialColors.layer(surfaceColor, activatedColor, 1.0F);
            // Enabled and unchecked: on-surface at 0.54 alpha over the surface. Both disabled
            // states below use 0.38.
            colors[1] = MaterialColors.layer(surfaceColor, onSurfaceColor, 0.54f);
            colors[2] = MaterialColors.layer(surfaceColor, onSurfaceColor, 0.38f);
            colors[3] = MaterialColors.layer(surfaceColor, onSurfaceColor, 0.38f);
            this.materialThemeTintList = new ColorStateList(states, colors);
        }
        return this.materialThemeTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The theme tint applies only when no tint is set yet, so an explicit buttonTint from the
        // constructor wins.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Clears any tint, including one from XML buttonTint.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}

/*
 * Animatable property for a ViewGroup that sets one alpha on all of its direct children. The last
 * value is kept in a view tag, so get can read back what set applied.
 */
package ui.animation;

import android.util.Property;
import android.view.ViewGroup;

import com.aware360.iDriveAware.R;

public final class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

    public static final ChildrenAlphaProperty instance = new ChildrenAlphaProperty();

    public ChildrenAlphaProperty() {
        super(Float.class, "childrenAlpha");
    }

    @Override
    public Float get(ViewGroup viewGroup) {
        Float alphaValue = (Float) viewGroup.getTag(R.id.mtrl_internal_children_alpha_tag);
        // A group that has never been set reports fully opaque.
        return alphaValue != null ? alphaValue : 1f;
    }

    @Override
    public void set(ViewGroup viewGroup, Float alpha) {
        // The boxed alpha is unboxed here, so it must be non-null.
        float alphaValue = alpha;
        viewGroup.setTag(R.id.mtrl_internal_children_alpha_tag, alphaValue);
        // Only children present at this moment are updated; children added later keep their own
        // alpha.
        for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
            viewGroup.getChildAt(i).setAlpha(alphaValue);
        }
    }
}

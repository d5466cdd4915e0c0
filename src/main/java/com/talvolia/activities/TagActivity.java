/*
 * Lets the user change a trip's tag. It reads the trip id and current tag from the launching
 * intent and passes both to a tag selection fragment. On Back, the fragment's selection is mapped
 * to a tag string. RESULT_OK with the trip id is returned only when that tag differs from the
 * starting one; otherwise the result is RESULT_CANCELED.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import com.aware360.iDriveAware.R;

import app.ui2.HeaderFragment;
import app.ui2.TagSelectionFragment;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;

public class TagActivity
        extends BaseFragmentActivity {

    public String tripUuid;
    public String tripTag;
    public TagSelectionFragment tagFragment;

    @Override
    public final void onContainerReady(final ServiceFactory factory) {
        this.clearTopLayout();
        this.showHeaderFragment( HeaderFragment.newInstance(this.getResources().getString(R.string.tag), true, 0) );
        this.clearMiddleLayout();
        final Bundle bundle = this.getIntent().getExtras();
        // Without extras no fragment is shown and tagFragment stays null, so Back finishes without
        // setting a result here.
        if (bundle != null) {
            this.tripUuid = bundle.getString("KeyTripUuid");
            this.tripTag = bundle.getString("KeyTripTag");
            final String tripTag = this.tripTag;
            final TagSelectionFragment tagFragment = new TagSelectionFragment();
            final Bundle arguments = new Bundle();
            arguments.putString("KeyTripUuid", this.tripUuid);
            arguments.putString("KeyTripTag", tripTag);
            tagFragment.setArguments(arguments);
            this.tagFragment = tagFragment;
            this.showInScrollable(tagFragment);
        }
    }

    @Override
    public final void onBackPressed() {
        // While paused, Back is ignored entirely and the activity does not close.
        if (!this.paused) {
            if (this.tagFragment != null) {
                final Intent intent = new Intent();
                String tag;
                // Any selection not listed, including the default, maps to "DRIVER".
                switch (this.tagFragment.selectedTag) {
                    case TAG_PASSENGER:
                        tag = "PASSENGER";
                        break;
                    case TAG_PUBLIC_TRANSPORTATION:
                        tag = "PUBLIC_TRANSPORT";
                        break;
                    case TAG_WATER:
                        tag = "WATER";
                        break;
                    case TAG_OTHER:
                        tag = "OTHER";
                        break;
                    default:
                        tag = "DRIVER";
                        break;
                }
                // For example, a trip tagged "WATER" with TAG_WATER selected returns
                // RESULT_CANCELED, while TAG_OTHER returns RESULT_OK with the trip id. A null
                // starting tag never equals the mapped string, so it always gives RESULT_OK.
                if (tag.equals(this.tripTag)) {
                    this.setResult(RESULT_CANCELED, intent);
                } else {
                    intent.putExtra("tripUuid", tripUuid);
                    this.setResult(RESULT_OK, intent);
                }
            }
            super.onBackPressed();
            // Closes with the slide animations reversed relative to opening.
            this.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        }
    }

    @Override
    public final void onLayoutReady() {
        // The layout-ready callback takes the same path as Back, including setting the result.
        onBackPressed();
    }

    @Override
    public final void onDataReady() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

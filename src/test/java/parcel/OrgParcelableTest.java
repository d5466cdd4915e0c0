/*
 * Writes a BWOrganization through OrgParcelable into a real Parcel and reads it back through
 * CREATOR, checking that the id, name and phone survive.
 */
package parcel;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.talvolia.datamodel.BWOrganization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An organization handed to the vehicle screens survives a real parcel as an equal copy. */
@RunWith(RobolectricTestRunner.class)
public class OrgParcelableTest {
    @Test
    public void organizationSurvivesTheParcel() {
        Parcel parcel = Parcel.obtain();
        new OrgParcelable(new BWOrganization(7, "Fleet A", "Ann", "555-0100", "ann@example.com")).writeToParcel(parcel, 0);
        // Rewinds so that createFromParcel reads from the first written byte.
        parcel.setDataPosition(0);
        // CREATOR yields the wrapper, whose value field holds the organization and needs a cast
        // back.
        BWOrganization copy = (BWOrganization) OrgParcelable.CREATOR.createFromParcel(parcel).value;
        parcel.recycle();
        assertEquals(7, copy.getId());
        assertEquals("Fleet A", copy.getName());
        assertEquals("555-0100", copy.getContactPhone());
    }
}

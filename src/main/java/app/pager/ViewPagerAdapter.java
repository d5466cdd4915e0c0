/*
 * An abstract contract for pager adapters: subclasses supply the count, destroy and restore items,
 * and bracket changes with startUpdate and finishUpdate. The DataSetObservable made in the
 * constructor is not kept.
 */
package app.pager;

import android.database.DataSetObservable;
import android.os.Parcelable;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter {
    public ViewPagerAdapter() {
        new DataSetObservable();
    }

    public abstract void destroyItem(int position, Object object);

    public abstract int getCount();

    public abstract void restoreState(Parcelable state, ClassLoader classLoader);

    public abstract void startUpdate(ViewGroup container);

    public abstract void finishUpdate(ViewGroup container);
}

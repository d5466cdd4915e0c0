/*
 * Declares the dialog lookups, writes and LiveData queries on DialogEntity rows that DialogDaoImpl
 * implements with Room. The observe methods return LiveData holding a Dialog2 or a list of them,
 * and the others return their result directly.
 */
package app.dialog;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * The dialogs (conversations) the messaging database keeps, DialogEntity rows (DialogDaoImpl).
 */
public abstract class DialogDao {
    public abstract void delete(Dialog2 dialog);

    public abstract Dialog2 findById(String dialogId);

    public abstract List getAll();

    public abstract LiveData observeById(String dialogId);

    public abstract LiveData observeAnnouncement();

    public abstract LiveData observeRegular();

    public abstract LiveData observeAll();

    public abstract void insert(Dialog2 dialog);

    public abstract void update(Dialog2 dialog);
}

package app.dialog;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Who takes part in which dialog: DialogUserEntity rows, read with the users they name
 * (DialogUserDaoImpl).
 */
public abstract class BaseEncoder {
    public abstract int countDialogUsers(String userId);

    public abstract void deleteDialogUser(DialogUserEntity dialogUserEntity);

    public abstract List<Participant2> getDialogUsers(String dialogId);

    public abstract LiveData<List<Participant2>> observeDialogUsers(String dialogId);

    public abstract void insertDialogUser(DialogUserEntity dialogUserEntity);

    public abstract void insertDialogUsers(List<DialogUserEntity> list);
}

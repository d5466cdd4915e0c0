/*
 * Declares user-table access: blocking lookups by id and of users not flagged as me or bot,
 * LiveData versions of both, and insert, update and delete.
 */
package app.dialog;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface UserDao {
    app.dialog.Participant2 getUserById(String userId);

    List<app.dialog.Participant2> getOtherUsers();

    void deleteUser(app.dialog.Participant2 participant);

    LiveData<app.dialog.Participant2> observeUserById(String userId);

    LiveData<List<app.dialog.Participant2>> observeOtherUsers();

    void insertUser(app.dialog.Participant2 participant);

    void updateUser(app.dialog.Participant2 participant);
}

/*
 * Passes the result of leaving a conversation to the screen reached through
 * `leaveListener.callback`. An error shows the delete error; success tells the activity the
 * conversation was left and then navigates back.
 */
package app.service;

import app.chat.ui.ChatLeaveHandler;
import app.chat.viewmodel.DeleteConversationCallback;

import com.twilio.conversations.ErrorInfo;
import com.twilio.conversations.StatusListener;

public final class SyncStatusListener implements StatusListener {
   public final LeaveConversationListener leaveListener;

   public SyncStatusListener(LeaveConversationListener leaveListener) {
      this.leaveListener = leaveListener;
   }

   @Override
   public final void onError(ErrorInfo errorInfo) {
      if(this.leaveListener.callback != null) {
         ((DeleteConversationCallback)this.leaveListener.callback).showDeleteError();
      }

   }

   @Override
   public final void onSuccess() {
      // Success is ignored unless both the callback and its listener are set.
      if(this.leaveListener.callback != null && ((DeleteConversationCallback)this.leaveListener.callback).listener != null) {
         ChatLeaveHandler handler = (ChatLeaveHandler)((DeleteConversationCallback)this.leaveListener.callback).listener;
         // The activity is told before `onBackPressed`, so it can react to the leave while still
         // showing.
         handler.activity.onConversationLeft();
         handler.activity.onBackPressed();
      }

   }
}

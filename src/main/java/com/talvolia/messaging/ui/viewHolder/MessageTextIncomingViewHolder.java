/*
 * Binds incoming text messages. A message with a title shows a title-and-description block; one
 * without shows the plain view. A sender avatar comes from an AttachmentViewModel. Each holder
 * builds its own ViewModelProvider over a fresh ViewModelStore, gets its model keyed by the item
 * view's hash, and gives it the message in b. The model's participant LiveData is observed only
 * while the item view is attached to a window, with the activity as lifecycle owner.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.aware360.iDriveAware.R;
import com.talvolia.messaging.ui.view.AvatarView;
import com.stfalcon.chatkit.messages.MessageHolders;

import app.chat.viewmodel.AttachmentViewModel;

import app.core.TypefaceCache;

import app.dialog.MessageItem;
import app.dialog.Participant2;

/**
 * Holder for incoming text message
 */
public class MessageTextIncomingViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageItem> {
  public LinearLayout extraLayout;
  public TextView titleView;
  public TextView descriptionView;
  public AvatarView avatarView;
  public AttachmentViewModel viewModel;

  public MessageTextIncomingViewHolder(View itemView, Object payload) {
    super(itemView, payload);

    // This cast throws ClassCastException unless h holds an AvatarView.
    this.avatarView = (AvatarView) this.h;

    Typeface regularTypeface = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
    Typeface boldTypeface = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Bold.ttf");
    this.g.setTypeface(regularTypeface);

    this.extraLayout = itemView.findViewById(R.id.extra_layout);

    this.titleView = itemView.findViewById(R.id.message_title);
    this.titleView.setTypeface(boldTypeface);

    this.descriptionView = itemView.findViewById(R.id.message_description);
    this.descriptionView.setTypeface(regularTypeface);

    // The item view's context must be a FragmentActivity or this cast fails; the activity supplies
    // the factory here and is the lifecycle owner for observing later.
    FragmentActivity activity = (FragmentActivity)itemView.getContext();
    ViewModelProvider modelProvider = new ViewModelProvider(new ViewModelStore(), activity.getDefaultViewModelProviderFactory());
    // Each holder keeps its own store, so its model goes away with the holder, and a recycled
    // view gets the same model back.
    this.viewModel = modelProvider.get(String.valueOf(itemView.hashCode()), AttachmentViewModel.class);
    // A null participant hides the avatar but keeps its space (INVISIBLE). A muted one shows the
    // launcher icon instead of its picture. Any other shows its initial, picture URL and active
    // state.
    final Observer participantObserver = new Observer() {
      @Override
      public void onChanged(Object o) {
        Participant2 participant = (Participant2)o;
        if(participant != null) {
          if(!participant.isMuted) {
            avatarView.setAvatar(participant.initial, participant.pictureUrl, participant.isActive);
          }
          else {
            avatarView.setUserAvatarDrawable(R.drawable.ic_launcher_round);
          }
          avatarView.setVisibility(View.VISIBLE);
        }
        else {
          avatarView.setVisibility(View.INVISIBLE);
        }
      }
    };
    // Observing on attach and removing on detach stops a scrolled-away view from getting
    // participant updates. Because the owner is the activity, observers would otherwise stay
    // registered until the activity is destroyed.
    itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        viewModel.participant.observe(activity, participantObserver);
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        viewModel.participant.removeObserver(participantObserver);
      }
    });
  }

  @Override
  public final void b(MessageItem message) {
    super.b(message);

    // The message goes to the view model here; the avatar itself changes only through the
    // participant observer, never directly in b.
    this.viewModel.setMessage(message);

    String title = message.message.title;

    // Both branches set both visibilities, so a recycled holder never keeps the previous message's
    // layout. With a title, the description falls back to the message text when it is null, and i
    // is hidden.
    if(title != null) {
      this.titleView.setText(title);
      if(message.message.description != null) {
        this.descriptionView.setText(message.message.description);
      }
      else {
        this.descriptionView.setText(message.message.text);
      }
      this.extraLayout.setVisibility(View.VISIBLE);
      this.i.setVisibility(View.GONE);
    }
    else {
      this.extraLayout.setVisibility(View.GONE);
      this.i.setVisibility(View.VISIBLE);
    }
  }
}

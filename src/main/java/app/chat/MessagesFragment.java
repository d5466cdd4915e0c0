/*
 * Shows one conversation as a chatkit message list with an input bar and connects it to
 * TypingViewModel. setupViews must run before anything else, because it builds the adapter, the
 * view model observers and the AttachmentManager that the other methods use. The first full list
 * seeds endIndexTrigger and messageIndexTrigger from its first and last dates. Each later page of
 * older messages moves endIndexTrigger, and each batch of newer messages moves
 * messageIndexTrigger. Typing, sending, attachments and taps go out through the view model,
 * AttachmentManager and the small callback and runnable classes, which post their results back
 * through runOnUiThreadSafe.
 */
package app.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.attachment.AttachmentManager;
import app.chat.viewmodel.TypingViewModel;
import app.core.TypefaceCache;
import app.core.DateFormatter;
import app.dialog.MessageItem;
import compat.DrawableLoader;
import app.image.ImageUrlLoader;
import app.media.DownloadProgress;
import app.service.ChatService;
import app.service.ServiceFactory;
import app.ui.Navigator;
import app.dialog.Message2;
import app.ui2.BaseFragment;
import app.util.StringUtils;

import com.aware360.iDriveAware.R;
import com.talvolia.messaging.ui.viewHolder.MessageFilesIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageFilesOutcomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageLinkIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageLinkOutcomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageLocationIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageLocationOutcomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageMediaImageIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageMediaImageOutcomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageMediaIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageMediaOutcomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageTextIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageTextOutcomingViewHolder;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * setupViews passes the fragment as MessageInput's input, typing and attachments listener. It is
 * also the ContentChecker for each registered content type.
 */
public class MessagesFragment extends BaseFragment implements MessagesListAdapter.OnMessageClickListener<MessageItem>, MessagesListAdapter.OnLoadMoreListener,
        MessageInput.InputListener, MessageInput.AttachmentsListener, MessageInput.TypingListener, MessageHolders.ContentChecker<MessageItem> {
    public static final int DEFAULT_FLAG = 0;
    public RelativeLayout infoLayout;
    public TextView infoText;
    public MessageInput messageInput;
    public ProgressBar uploadProgress;
    public MessagesListAdapter<MessageItem> adapter;
    /**
     * Conversation id from the DIALOG_ID argument. It is also the id marked read in onResume and
     * onPause.
     */
    public String dialogId = null;
    /**
     * Latest typing text from the view model. While it is non-empty it takes precedence over
     * subtitleText in infoText.
     */
    public String titleText = null;
    /**
     * Latest presence text. It is shown in infoText only while titleText is empty, and then
     * without the icon.
     */
    public String subtitleText = null;
    /**
     * Set by onLoadMore so that no second loadMore request starts while it is true.
     */
    public boolean loading = false;
    public TypingViewModel viewModel;
    public AttachmentManager attachmentManager;
    public ImageButton attachmentButton;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_messages_list;
    }

    /**
     * Stores the dialog id and announcement flag under the keys that setupViews reads back. An
     * announcement fragment shows messages but gives the input bar no height.
     */
    public static MessagesFragment newInstance(String dialogId, boolean isAnnouncement) {
        MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        args.putString("DIALOG_ID", dialogId);
        args.putBoolean("IS_ANNOUNCEMENT", isAnnouncement);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void setupViews(ServiceFactory serviceFactory, View view) {
        Bundle args = getArguments();
        // Without arguments the method returns before anything is built, so adapter, viewModel and
        // attachmentManager stay null.
        if (args == null) {
            return;
        }
        Typeface tf = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        dialogId = args.getString("DIALOG_ID");
        boolean isAnnouncement = args.getBoolean("IS_ANNOUNCEMENT", false);
        ImageUrlLoader imageLoader = new ImageUrlLoader() {
            @Override
            public final void loadImage(ImageView imageView, String url) {
                // No image is requested once the fragment has no activity.
                if (getActivity() == null) {
                    return;
                }
                Picasso.get().load(url).into(imageView);
            }
        };
        infoLayout = (RelativeLayout)view.findViewById(R.id.rl_info);
        infoText = (TextView)view.findViewById(R.id.tv_info);
        infoText.setTypeface(tf);
        uploadProgress = (ProgressBar)view.findViewById(R.id.pb_upload);
        MessagesList messagesList = (MessagesList)view.findViewById(R.id.messagesList);
        MessageHolders holdersConfig = new MessageHolders();
        MessageHolders.HolderConfig textConfig = holdersConfig.c;
        textConfig.a = MessageTextIncomingViewHolder.class;
        textConfig.b = R.layout.item_message_text_incoming;
        MessageHolders.HolderConfig outTextConfig = holdersConfig.d;
        outTextConfig.a = MessageTextOutcomingViewHolder.class;
        outTextConfig.b = R.layout.item_message_text_outcoming;
        // Content types 1 to 5 each register an incoming and an outgoing holder and layout. This
        // fragment's hasContentFor chooses the type for each message, so these numbers must match
        // its switch.
        holdersConfig.c((byte) 1, MessageMediaIncomingViewHolder.class,
                R.layout.item_message_media_incoming, MessageMediaOutcomingViewHolder.class,
                R.layout.item_message_media_outcoming, this);
        holdersConfig.c((byte) 2, MessageMediaImageIncomingViewHolder.class,
                R.layout.item_message_media_image_incoming, MessageMediaImageOutcomingViewHolder.class,
                R.layout.item_message_media_image_outcoming, this);
        holdersConfig.c((byte) 3, MessageLinkIncomingViewHolder.class,
                R.layout.item_message_link_incoming, MessageLinkOutcomingViewHolder.class,
                R.layout.item_message_link_outcoming, this);
        holdersConfig.c((byte) 4, MessageLocationIncomingViewHolder.class,
                R.layout.item_message_location_incoming, MessageLocationOutcomingViewHolder.class,
                R.layout.item_message_location_outcoming, this);
        holdersConfig.c((byte) 5, MessageFilesIncomingViewHolder.class,
                R.layout.item_message_files_incoming, MessageFilesOutcomingViewHolder.class,
                R.layout.item_message_files_outcoming, this);
        adapter = new MessagesListAdapter<>(getMetricsService().identity, holdersConfig, imageLoader);
        adapter.d = this;
        adapter.e = this;
        messagesList.setAdapter(adapter);
        // ViewModelProvider(this) scopes the view model to this fragment, so it can outlive a view
        // rebuild and may already hold a conversation id. That earlier id is handled before the
        // new one is set.
        viewModel = new ViewModelProvider(this).get(TypingViewModel.class);
        viewModel.typingUsers.observe(this, new Observer() {
            @Override
            public final void onChanged(Object p) {
                List<MessageItem> messageItems = (List<MessageItem>) p;
                if (messageItems != null) {
                    // Whatever adapter.a already holds is cleared first, so the initial list
                    // replaces it instead of adding to it.
                    if (adapter.a != null) {
                        adapter.a.clear();
                        adapter.notifyDataSetChanged();
                    }
                    adapter.a(messageItems);
                    // The observer detaches after the first non-null list, so later typingUsers
                    // values do not reset the screen. Older and newer messages arrive through
                    // typingEndRange and typingRange instead.
                    viewModel.typingUsers.removeObserver(this);
                    // Example: items dated 1000 and 5000 ms give endIndexTrigger 1000 and
                    // messageIndexTrigger 5000. An empty list sets both to the current time.
                    long minMessageDate = System.currentTimeMillis();
                    long maxMessageDate = minMessageDate;
                    if (!messageItems.isEmpty()) {
                        minMessageDate = messageItems.get(0).getDate().getTime();
                        maxMessageDate = messageItems.get(messageItems.size() - 1).getDate().getTime();
                    }
                    viewModel.endIndexTrigger.setValue(minMessageDate);
                    viewModel.messageIndexTrigger.setValue(maxMessageDate);
                }
            }
        });
        // Prepends a page of older messages. Null and empty pages are ignored and leave
        // endIndexTrigger unchanged.
        viewModel.typingEndRange.observe(this, new Observer() {
            @Override
            public final void onChanged(Object p) {
                List<MessageItem> list = (List<MessageItem>) p;
                if (list != null) {
                    if (!list.isEmpty()) {
                        // The page is walked from last to first and each item is inserted at
                        // position 0, so the page keeps its order and its first item ends up at 0.
                        for (int index = list.size(); --index >= 0;) {
                            MessageItem message = list.get(index);
                            Date date = message.getDate();
                            // A date header is added only when the top item is from another day
                            boolean sameDay = adapter.a.size() <= 0
                                    || !(((MessagesListAdapter.Wrapper) adapter.a.get(0)).a instanceof IMessage)
                                    ? false
                                    : DateFormatter.isSameDay(date,
                                            ((IMessage) ((MessagesListAdapter.Wrapper) adapter.a.get(0)).a).getDate());
                            // When adapter.a is empty or its entry at 0 is not a message, sameDay
                            // is false and a header is always added. Example: a page [A on day 1,
                            // B on day 2] placed onto a top item from day 2 gives B no header,
                            // then A a header because it differs from B.
                            boolean addHeader = !sameDay;
                            if (addHeader) {
                                // The header goes in first and the message is inserted ahead of
                                // it, so the message sits at 0 and its header at 1.
                                adapter.a.add(0, new MessagesListAdapter.Wrapper(message.getDate()));
                            }
                            MessagesListAdapter.Wrapper wrapper = new MessagesListAdapter.Wrapper<>(message);
                            adapter.a.add(0, wrapper);
                            int inserted = 1;
                            if (addHeader) {
                                inserted = 2;
                            }
                            // inserted counts the rows added at 0: one for the message, plus one
                            // when a header was added.
                            adapter.notifyItemRangeInserted(0, inserted);
                            RecyclerView.LayoutManager layoutManager = adapter.g;
                            if (layoutManager != null) {
                                layoutManager.scrollToPosition(0);
                            }
                        }
                        // The page's first item is the last one inserted, and its date becomes the
                        // new endIndexTrigger paging point.
                        long messageId = list.get(0).getDate().getTime();
                        viewModel.endIndexTrigger.setValue(messageId);
                    }
                }
            }
        });
        // Appends newer messages and moves messageIndexTrigger to the date of the last item. Null
        // and empty lists change nothing.
        viewModel.typingRange.observe(this, new Observer() {
            @Override
            public final void onChanged(Object p) {
                List<MessageItem> list = (List<MessageItem>) p;
                if (list != null) {
                    if (!list.isEmpty()) {
                        adapter.a(list);
                        long messageId = list.get(list.size() - 1).getDate().getTime();
                        viewModel.messageIndexTrigger.setValue(messageId);
                    }
                }
            }
        });
        messageInput = (MessageInput)view.findViewById(R.id.input);
        // Announcements are read-only. The input bar is collapsed to height 0 and gets none of
        // this fragment's listeners, and the info and upload bars are hidden.
        if (isAnnouncement == true) {
            ViewGroup.LayoutParams params = messageInput.getLayoutParams();
            params.height = 0;
            infoLayout.setVisibility(View.GONE);
            uploadProgress.setVisibility(View.GONE);
        }
        else {
            final ViewGroup.LayoutParams messageInputParams = messageInput.getLayoutParams();
            // This is 64 dp in pixels, for example 128 px at density 2.0; the int cast drops any
            // fraction.
            messageInputParams.height = (int)(64F * getResources().getDisplayMetrics().density);
            messageInput.setInputListener(this);
            messageInput.setTypingListener(this);
            messageInput.setAttachmentsListener(this);
            infoLayout.setVisibility(View.VISIBLE);
            // placeholder is the icon shown beside infoText while a typing title is displayed.
            final Drawable placeholder = DrawableLoader.getDrawable(requireContext(), R.drawable.ic_message_white_24dp);
            viewModel.typingText.observe(this, new Observer() {
                @Override
                public final void onChanged(Object p) {
                    // titleText is stored before the empty check so that presence updates can
                    // later tell whether a title is showing.
                    titleText = (String)p;
                    infoText.setText(titleText);
                    infoText.setCompoundDrawablesWithIntrinsicBounds(placeholder, null, null, null);
                    // An empty or null title falls back to the stored subtitle and removes the
                    // icon.
                    if (StringUtils.isEmpty(titleText)) {
                        infoText.setText(subtitleText);
                        infoText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            });
            viewModel.presenceText.observe(this, new Observer() {
                @Override
                public final void onChanged(Object p) {
                    subtitleText = (String)p;
                    // The subtitle is written only while no title is showing, so presence updates
                    // never overwrite typing text.
                    if (StringUtils.isEmpty(titleText)) {
                        infoText.setText(subtitleText);
                        infoText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            });
            // The upload bar starts hidden; the progress observer shows it only during the
            // _progress_ state.
            uploadProgress.setVisibility(View.GONE);
            viewModel.typingRangeLabel.observe(this, new Observer() {
                @Override
                public final void onChanged(Object p) {
                    DownloadProgress progress = (DownloadProgress)p;
                    if (progress != null) {
                        switch (progress.state) {
                            case _progress_: {
                                infoText.setVisibility(View.GONE);
                                uploadProgress.setVisibility(View.VISIBLE);
                                // Float division avoids truncation to 0. For example, 512 of 2048
                                // bytes gives 0.25 times 100, which is 25.
                                int percentage = (int)((float)progress.bytesDone / (float)progress.bytesTotal * 100F);
                                uploadProgress.setProgress(percentage);
                            }
                            break;
                            case _complete_: {
                                uploadProgress.setProgress(100);
                                // infoText stays hidden while the full bar shows for 2000 ms, and
                                // then ShowInfoRunnable swaps the two back.
                                uploadProgress.postDelayed(new ShowInfoRunnable(MessagesFragment.this), 2000L);
                            }
                            break;
                            case _error_: {
                                // On error the info text returns at once and a toast is shown. A
                                // state without a case here changes nothing.
                                infoText.setVisibility(View.VISIBLE);
                                uploadProgress.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getString(R.string.AddAttachmentError), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            });
        }
        // Switch the view model to this dialog, dropping the previous one's subscription
        TypingViewModel model = viewModel;
        ChatService chatService = model.chatService;
        String previousId = model.conversationId.getValue();
        if (previousId != null) {
            chatService.typingUsers.remove(previousId);
        }
        // AttachmentHandler and SendMediaRunnable read this value to choose the target
        // conversation, and send nothing while it is empty.
        model.conversationId.setValue(dialogId);
        attachmentButton = (ImageButton)view.findViewById(R.id.attachmentButton);
        // The handler receives picked images, locations and reload requests. onAddAttachments
        // opens this manager's picker, and the activity and permission results below are forwarded
        // to it.
        attachmentManager = new AttachmentManager(this, 7, new AttachmentHandler(this));
    }

    /** Sends the typed text; the send button stays off until the send has an outcome. */
    @Override
    public final boolean onSubmit(CharSequence input) {
        // The button is enabled again by SendCallback.onSuccess, or by ShowErrorRunnable after a
        // failure.
        messageInput.getButton().setEnabled(false);
        // input is copied to a String so that the text kept for a retry does not change when
        // MessageInput clears the field.
        viewModel.sendText(input, new SendCallback(this, input.toString()));
        // Returning true lets MessageInput clear the field at once; a failed send puts the text
        // back.
        return true;
    }

    @Override
    public final void onAddAttachments() {
        attachmentManager.showPicker();
    }

    @Override
    public final void onStartTyping() {
        // Each typing start is reported to the view model; stopping needs no action here.
        viewModel.typing();
    }

    @Override
    public final void onStopTyping() {
    }

    /** Older messages are fetched from the chat service, one page at a time. */
    @Override
    public final void onLoadMore(int page, int totalItemsCount) {
        // page and totalItemsCount are not used. The request carries only a FragmentHolder as its
        // listener.
        if (!loading) {
            loading = true;
            viewModel.loadMore(new FragmentHolder(this));
        }
    }

    /** A tap opens what the message carries: its link, its place on a map, or its media file. */
    @Override
    public final void onMessageClick(MessageItem item) {
        Message2 message = item.message;
        // The checks run in this order, so a link wins over a location or media in the same
        // message. A message with only files does nothing on tap.
        if (message.link != null) {
            Navigator.openUrl(getActivity(), message.link.getUrl(requireContext()));
        } else if (message.location != null) {
            // Example: latitude 48.2 and longitude 16.37 give geo:48.2,16.37?q=48.2,16.37, where
            // the q part repeats the point as the query.
            Navigator.openUrl(getActivity(), "geo:" + message.location.latitude + "," + message.location.longitude
                    + "?q=" + message.location.latitude + "," + message.location.longitude);
        } else if (message.media != null) {
            // Only a media file already stored under this message id can be opened. If there is
            // none, the tap does nothing.
            File file = getMetricsService().getMediaFile(message.id);
            if (file != null && file.exists()) {
                // The file is shared through the FileProvider authority made of the package name
                // plus .file_provider, and the viewer is granted read access to this Uri only.
                Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".file_provider", file);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, message.media.mimeType)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                } catch (ActivityNotFoundException e) {
                    // No app can open this file; the tap does nothing.
                }
            }
        }
    }

    /** The content types registered in setupViews: 1 media, 2 picture, 3 link, 4 place, 5 files. */
    @Override
    public final boolean hasContentFor(MessageItem item, byte type) {
        Message2 message = item.message;
        switch (type) {
            case 1:
                // Types 1 and 2 split media messages by isImage, so each media message matches
                // exactly one of them.
                return message.media != null && !message.media.isImage();
            case 2:
                return message.media != null && message.media.isImage();
            case 3:
                return message.link != null;
            case 4:
                return message.location != null;
            case 5:
                return message.files != null;
            default:
                // Any other type number reports no content.
                return false;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to AttachmentManager unfiltered, whatever its request code.
        attachmentManager.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onPause() {
        // The dialog is marked read both on leaving and on returning. Here it is marked before
        // super.onPause runs.
        getMetricsService().markRead(dialogId);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        getMetricsService().markRead(dialogId);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // permissions is not passed on; only the request code and grant results reach
        // AttachmentManager.
        attachmentManager.handlePermissionsResult(requestCode, grantResults);
    }
}

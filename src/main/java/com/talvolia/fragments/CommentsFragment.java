package com.talvolia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.aware360.iDriveAware.R;
import com.mivaren.context.Attachment;
import com.mivaren.context.FleetManager;
import com.mivaren.context.QueryHandler;
import com.talvolia.datamodel.BWAttachment;
import com.talvolia.datamodel.BWComment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.BitmapDownscaler;
import app.core.Executors;
import app.core.ImageSaver;
import app.service.CommentCompletionListener;
import app.service.CommentPageHandler;
import app.service.CommentPostListener;
import app.service.CommentsPageListener;
import app.service.JobRepository;
import app.service.ServiceFactory;
import app.ui2.BaseFragment;
import app.ui2.CommentAddRunnable;
import app.ui2.CommentsAdapter;
import app.ui2.CommentsLayoutListener;
import app.ui2.CommentsResetRunnable;
import app.ui2.CommentsRunnable;

/**
 * The comments of a job or of an identity (person or vehicle), newest first, with a text field to
 * post one and a button that posts a picture: the picture is attached to the job or identity and
 * the comment carries its address, which the list opens when tapped.
 *
 * The job screen declares it in its layout and names the job with setComments, then loads on each
 * expansion of its section (loadComments); the identity screens make it with newInstance, and it
 * loads when its view is made.
 */
public class CommentsFragment extends BaseFragment {

    /** Stored in the arguments by ordinal. */
    public enum CommentType {
        eJobComment,
        eIdentityComment
    }

    public static final String KEY_OBJECT_ID = "KeyObjectId";
    public static final String KEY_ORG_ID = "KeyOrgId";
    public static final String KEY_COMMENT_TYPE = "KeyCommentType";

    /** One page of comments is shown. */
    public static final int PAGE_SIZE = 50;
    public static final int REQUEST_PICK_PICTURE = 3268;

    public int objectId = -1;
    public int orgId = -1;
    public CommentType commentType = CommentType.eJobComment;

    /** The list, under the two names its helpers use. */
    public ListView listView;
    public ListView commentList;
    public EditText commentInput;
    public View sendButton;
    public View attachButton;

    public static CommentsFragment newInstance(int objectId, int orgId, CommentType type) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_OBJECT_ID, objectId);
        args.putInt(KEY_ORG_ID, orgId);
        args.putInt(KEY_COMMENT_TYPE, type.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_comments;
    }

    @Override
    public void setupViews(ServiceFactory serviceFactory, View root) {
        listView = root.findViewById(R.id.comments_list_view);
        commentList = listView;
        commentInput = root.findViewById(R.id.comment_edit_text);
        sendButton = root.findViewById(R.id.comment_send_button);
        attachButton = root.findViewById(R.id.comment_attach_button);

        listView.setAdapter(new CommentsAdapter(getActivity(), new ArrayList<BWComment>()));
        sendButton.setOnClickListener(v -> postComment(commentInput.getText().toString().trim()));
        attachButton.setOnClickListener(v -> pickPicture());

        Bundle args = getArguments();
        if (args != null && args.containsKey(KEY_OBJECT_ID)) {
            objectId = args.getInt(KEY_OBJECT_ID, -1);
            orgId = args.getInt(KEY_ORG_ID, -1);
            commentType = CommentType.values()[args.getInt(KEY_COMMENT_TYPE, 0)];
            loadComments();
        }
    }

    /** Names the job or identity whose comments show; the list empties until the next load. */
    public final void setComments(int objectId, int orgId, CommentType type) {
        this.objectId = objectId;
        this.orgId = orgId;
        this.commentType = type;
        runOnUiThreadSafe(new CommentsResetRunnable(this));
    }

    /** Fetches the comments; the list shows them, or empties when the fetch fails. */
    public final void loadComments() {
        JobRepository repository = getJobService();
        if (objectId <= 0 || repository == null) {
            return;
        }
        JobRepository.CommentListCallback callback = new JobRepository.CommentListCallback() {
            @Override
            public void onSuccess(List<BWComment> list) {
                runOnUiThreadSafe(new CommentsRunnable(CommentsFragment.this, list));
            }

            @Override
            public void onFailure() {
                runOnUiThreadSafe(new CommentsResetRunnable(CommentsFragment.this));
            }
        };
        if (commentType == CommentType.eJobComment) {
            FleetManager.GetJobComments(objectId, 1, PAGE_SIZE,
                    new CommentPageHandler(repository, objectId, commentType.ordinal(), callback));
        } else {
            FleetManager.GetIdentityComments(objectId, orgId, 1, PAGE_SIZE,
                    new CommentsPageListener(repository, objectId, callback));
        }
    }

    /**
     * Posts text (nothing when empty). The controls stay disabled until the answer: the comment
     * then joins the list (CommentAddRunnable), or an error shows and the text stays.
     */
    public final void postComment(String text) {
        JobRepository repository = getJobService();
        if (text == null || text.isEmpty() || objectId <= 0 || repository == null) {
            return;
        }
        setControlsEnabled(false);
        JobRepository.CommentCallback callback = new JobRepository.CommentCallback() {
            @Override
            public void onSuccess(BWComment comment) {
                runOnUiThreadSafe(new CommentAddRunnable(CommentsFragment.this, comment));
            }

            @Override
            public void onFailure() {
                runOnUiThreadSafe(() -> {
                    setControlsEnabled(true);
                    showError();
                });
            }
        };
        if (commentType == CommentType.eJobComment) {
            FleetManager.AddJobComment(objectId, text, new CommentPostListener(repository, text, callback));
        } else {
            FleetManager.AddIdentityComment(objectId, orgId, text, new CommentCompletionListener(repository, text, callback));
        }
    }

    public final void setControlsEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
        commentInput.setEnabled(enabled);
        attachButton.setEnabled(enabled);
    }

    public final void showError() {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    public final void pickPicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK_PICTURE);
    }

    /**
     * A picked picture is downscaled into the cache directory, attached to the job or identity,
     * and its address posted as a comment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Context context = getContext();
        if (requestCode != REQUEST_PICK_PICTURE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || context == null) {
            return;
        }
        Uri uri = data.getData();
        String fileName = "IMG_" + (System.currentTimeMillis() / 1000L) + ".jpg";
        String path = context.getCacheDir().getPath() + File.separator + fileName;
        setControlsEnabled(false);
        Executors.execute(new BitmapDownscaler(context, uri, path, new ImageSaver.Callback() {
            @Override
            public void onSaved(boolean success) {
                if (success) {
                    uploadPicture(path, fileName);
                } else {
                    runOnUiThreadSafe(() -> {
                        setControlsEnabled(true);
                        showError();
                    });
                }
            }
        }));
    }

    public final void uploadPicture(String path, String fileName) {
        QueryHandler<ArrayList<Attachment>> handler = new QueryHandler<ArrayList<Attachment>>() {
            @Override
            public void Result(ArrayList<Attachment> attachments) {
                String url = attachments.isEmpty() ? null : new BWAttachment(attachments.get(0)).getUrl();
                runOnUiThreadSafe(() -> {
                    setControlsEnabled(true);
                    if (url == null) {
                        showError();
                    } else {
                        postComment(url);
                    }
                });
            }

            @Override
            public void OnFail(int code, String msg) {
                runOnUiThreadSafe(() -> {
                    setControlsEnabled(true);
                    showError();
                });
            }
        };
        if (commentType == CommentType.eJobComment) {
            FleetManager.SetAttachmentJob(path, "image/jpeg", fileName, objectId, handler);
        } else {
            FleetManager.SetAttachmentIdentity(path, "image/jpeg", fileName, objectId, handler);
        }
    }

    /** Replaces the listed comments, newest first, and sizes the list to them. */
    public static void setComments(CommentsFragment fragment, List comments) {
        if (fragment.listView == null) {
            return;
        }
        CommentsAdapter adapter = (CommentsAdapter) fragment.listView.getAdapter();
        adapter.clear();
        adapter.addAll((List<BWComment>) comments);
        adapter.sort(BWComment.COMPARATOR_REVERSED);
        adapter.notifyDataSetChanged();
        fragment.listView.getViewTreeObserver().addOnGlobalLayoutListener(new CommentsLayoutListener(fragment));
    }

    /** Loaded comments reach a fragment that is still attached. */
    public static void showComments(CommentsFragment fragment, List comments) {
        if (fragment.getContext() != null) {
            setComments(fragment, comments);
        }
    }

    /** The list has taken its new height: its first row, the newest comment, shows. */
    public final void onListResized() {
        if (listView != null && listView.getCount() > 0) {
            listView.setSelection(0);
        }
    }
}

/*
 * Shows a job's or an identity's attachments in a horizontal list and lets the user add a picked
 * image. newInstance packs the object id, the ObjectType ordinal and the attachments, wrapped as
 * AttachmentItem parcelables, into the arguments; setupViews unpacks them and hands them to
 * setAttachments, which configures the add cell and the list adapter. A picked image goes from
 * AttachmentPicker's callback to BitmapDownscaler on a background executor, which writes a JPEG
 * into the cache directory; on success FleetManager uploads it for the job or identity with a
 * handler that reports to AttachmentUpdateCallback. Cell clicks arrive as InfoItemTextFragment
 * local broadcasts, heard by an AttachmentResultReceiver registered in onResume and removed in
 * onPause. Picker results and permission answers must be forwarded to the picker created in
 * setupViews.
 */
package com.talvolia.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWAttachment;
import com.talvolia.datamodel.BWJob;
import com.mivaren.context.FleetManager;

import app.core.BitmapDownscaler;
import app.core.Dialogs;
import app.core.Executors;
import app.core.ImageSaver;
import app.model.AttachmentItem;
import app.picker.AttachmentPicker;
import app.service.AttachmentAddHandler;
import app.service.AttachmentQueryHandler;
import app.service.JobRepository;
import app.service.ServiceFactory;
import app.ui.Navigator;
import com.talvolia.fragments.AttachmentActionListener;
import app.ui2.BaseFragment;
import app.ui2.DeleteAttachmentClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AttachmentsFragment extends BaseFragment
{
    /**
     * Stored by ordinal in the arguments, so reordering the constants changes what saved arguments
     * mean.
     */
    public enum ObjectType
    {
        eUnknown,
        eIdentity,
        eJob;
    }

    private static final String KEY_OBJECT_ID    = "KeyObjectId";
    private static final String KEY_OBJECT_TYPE  = "KeyObjectType";
    public static final String KEY_ATTACHMENTS  = "KeyAttachments";

    /**
     * Ordinal of eUnknown, which is 0 while it stays the first constant.
     */
    public static final int  UNKNOWN_TYPE    = ObjectType.eUnknown.ordinal();

    public @Nullable
    RecyclerView         recyclerView;
    /**
     * A copy of the list passed to setAttachments, shared with the adapter.
     */
    public  @Nullable
    ArrayList<BWAttachment> attachments;
    /**
     * Set by setAttachments; -1 when the arguments carry no id.
     */
    public          int                 objectId;
    public ObjectType objectType = ObjectType.eUnknown;
    /**
     * Non-null only between onResume and onPause.
     */
    public AttachmentResultReceiver attachmentReceiver;

    public @Nullable
    AttachmentPicker     attachmentPicker;
    public @Nullable
    InfoItemTextFragment addAttachmentFragment;

    /**
     * attachmentList must be non-null; an empty list stores an empty array. Each BWAttachment is
     * wrapped in an AttachmentItem so it can be stored as a Parcelable.
     */
    public static AttachmentsFragment newInstance(int objectId, ObjectType objectType, List<BWAttachment> attachmentList)
    {
        AttachmentsFragment fragment = new AttachmentsFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_OBJECT_ID, objectId);
        args.putInt(KEY_OBJECT_TYPE, objectType.ordinal());

        ArrayList<Parcelable> attachmentItems = new ArrayList<>();

        for(BWAttachment attachment : attachmentList) {

            AttachmentItem attachmentItem = new AttachmentItem(attachment);
            attachmentItems.add(attachmentItem);
        }

        args.putParcelableArrayList(KEY_ATTACHMENTS, attachmentItems);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final int getLayoutId()
    {
        return R.layout.fragment_attachments;
    }

    @Override
    public final void setupViews(ServiceFactory dependencies, View root)
    {
        // A picked image is downscaled into the cache directory and then attached to the job or identity
        AttachmentPicker.PictureCallback cb = new AttachmentPicker.PictureCallback()
        {
            @Override
            public final void onPicked(final Uri uri)
            {
                // A pick that arrives after the fragment is detached is dropped.
                final Context ctx = getContext();
                if (ctx == null)
                    return;

                // The timestamp has second resolution. For example, 1700000000123 ms gives
                // "IMG_1700000000.jpg"; a random prefix keeps the cache paths of two picks within
                // the same second apart.
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
                String fileName = new StringBuilder("IMG_").append(timestamp).append(".jpg").toString();
                // The cache file name joins a random UUID and the IMG_ name, while the upload is
                // given only the IMG_ name as its file name.
                String cacheIdPath = new StringBuilder().append(ctx.getCacheDir().getPath()).append(File.separator)
                        .append(UUID.randomUUID()).append('_').append(fileName).toString();

                ImageSaver.Callback cb2 = new ImageSaver.Callback()
                {
                    @Override
                    public final void onSaved(boolean success)
                    {
                        // The save result comes from the downscaler run on the executor, so the
                        // failure toast is posted through runOnUiThreadSafe.
                        if (success)
                        {
                            AttachmentUpdateCallback eventListener = new AttachmentUpdateCallback(AttachmentsFragment.this);

                            // Only eJob takes the job upload; every other type, eUnknown included,
                            // is uploaded as an identity attachment with a query handler.
                            if (objectType == ObjectType.eJob)
                            {
                                JobRepository jobRepository = getJobService();
                                FleetManager.SetAttachmentJob(cacheIdPath, "image/jpeg", fileName, objectId, new AttachmentAddHandler(jobRepository, eventListener, objectId));
                            }
                            else
                            {
                                JobRepository jobRepository = getJobService();
                                FleetManager.SetAttachmentIdentity(cacheIdPath, "image/jpeg", fileName, objectId, new AttachmentQueryHandler(jobRepository, eventListener, objectId));
                            }

                        }
                        else
                            runOnUiThreadSafe(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(getActivity(), getString(R.string.AddAttachmentError), Toast.LENGTH_LONG).show();
                                }
                            });
                    }
                };

                // Downscaling and saving run off the UI thread; cb2 receives the outcome.
                Executors.execute(new BitmapDownscaler(ctx, uri, cacheIdPath, cb2));
            }
        };

        // The picker is created here, so onActivityResult and onRequestPermissionsResult rely on
        // setupViews having run first.
        attachmentPicker = new AttachmentPicker(this, 3, cb);
        // The layout must hold an InfoItemTextFragment with this id; setAttachments configures it.
        addAttachmentFragment = (InfoItemTextFragment) getChildFragmentManager().findFragmentById(R.id.add_attachment_fragment);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);

        FragmentActivity activity = getActivity();

        // Horizontal, not reversed: attachments scroll sideways in list order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            int objectId = bundle.getInt(KEY_OBJECT_ID, -1);
            int typeIndex = bundle.getInt(KEY_OBJECT_TYPE, -1);
            ObjectType objectType = ObjectType.eUnknown;

            // An ordinal outside the enum falls back to eUnknown; for example, a stored 7 or the
            // -1 default gives eUnknown.
            if (typeIndex >= 0 && typeIndex < ObjectType.values().length)
                objectType = ObjectType.values()[typeIndex];

            ArrayList<BWAttachment> bwAttachments = new ArrayList<>();

            ArrayList<AttachmentItem> attachments = getArguments().getParcelableArrayList(KEY_ATTACHMENTS);

            if (attachments != null)
            {
                for (AttachmentItem item : attachments)
                {
                    // Items whose wrapped attachment is null are skipped rather than shown.
                    if (item.attachment != null)
                        bwAttachments.add(item.attachment);
                }
            }

            setAttachments(objectId, objectType, bwAttachments);
        }
    }

    @Override
    public final void onPause()
    {
        Context ctx = getContext();
        if (ctx != null)
        {
            LocalBroadcastManager bc = LocalBroadcastManager.getInstance(ctx);

            if (attachmentReceiver != null)
            {
                // Cleared after unregistering, so onResume's leftover check finds nothing to
                // remove.
                bc.unregisterReceiver(attachmentReceiver);
                attachmentReceiver = null;
            }
        }

        super.onPause();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        Context ctx = getContext();
        if (ctx != null)
        {
            LocalBroadcastManager bc = LocalBroadcastManager.getInstance(ctx);

            // Removes any receiver still registered, so only one instance listens after repeated
            // resumes.
            if (attachmentReceiver != null)
                bc.unregisterReceiver(attachmentReceiver);

            attachmentReceiver = new AttachmentResultReceiver(this);
            // The filter matches every InfoItemTextFragment cell's click broadcast, not only this
            // fragment's, so the click id in the extra (3267281 for the add cell) is what tells
            // them apart.
            bc.registerReceiver(attachmentReceiver, new IntentFilter(InfoItemTextFragment.ACTIONSTR));
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        attachmentPicker.handleResult(requestCode, resultCode, data);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        attachmentPicker.handlePermissionResult(requestCode, grantResults);
    }

    /**
     * For a job, the job is looked up first; if it no longer exists the method returns with the
     * ids and list stored but the add cell and adapter left untouched. Identities are always
     * editable.
     */
    public final void setAttachments(int objectId, ObjectType objectType, List<BWAttachment> bwAttachments)
    {
        this.objectId = objectId;
        this.objectType = objectType;

        boolean isEditable = true;
        attachments = new ArrayList(bwAttachments);

        if (this.objectType == ObjectType.eJob)
        {
            JobRepository jobRepository = getJobService();
            BWJob job = jobRepository.getJob(this.objectId);
            if (job == null)
                return;

            isEditable = job.canEditAttachments(getContext());
        }

        // A read-only job gets an empty, non-clickable add cell instead of the add button.
        String text = isEditable ? getString(R.string.AddAttachment) : "";
        InfoItemTextFragment.ClickStyle style = isEditable ? InfoItemTextFragment.ClickStyle._button_ : InfoItemTextFragment.ClickStyle._none_;

        // Taps on the add cell broadcast this click id to the receiver registered in onResume.
        addAttachmentFragment.configure(text, 3267281, style);
        AttachmentsAdapter.AttachmentClickListener listener = new AttachmentsAdapter.AttachmentClickListener()
        {
            @Override
            public void onAttachmentClick(BWAttachment attachment)
            {
                // Null attachments are ignored; otherwise the attachment's URL is opened through
                // Navigator.
                if (attachment == null)
                    return;

                String url = attachment.getUrl();
                Navigator.openUrl(getActivity(), url);
            }

            @Override
            public void onAttachmentDelete(final BWAttachment attachmentToDelete)
            {
                runOnUiThreadSafe(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A job deleted in the meantime suppresses the confirmation; identities
                        // always reach the dialog.
                        if (AttachmentsFragment.this.objectType == ObjectType.eJob)
                        {
                            JobRepository jobRepository = getJobService();
                            BWJob job = jobRepository.getJob(AttachmentsFragment.this.objectId);

                            if (job == null)
                                return;
                        }

                        // The yes button runs DeleteAttachmentClickListener with this fragment and
                        // the attachment; the no button does nothing.
                        Dialogs.showYesNoDialog(getActivity(), getResources().getString(R.string.DeleteAttachment), getResources().getString(R.string.delete_confirmation), (new DeleteAttachmentClickListener(AttachmentsFragment.this, attachmentToDelete)), new NoOpDialogClickListener());
                    }
                });
            }
        };

        AttachmentsAdapter adapter = new AttachmentsAdapter(getActivity(), attachments, isEditable, 96, listener);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }
}

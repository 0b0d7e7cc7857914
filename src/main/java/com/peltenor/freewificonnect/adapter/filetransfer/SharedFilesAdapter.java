/*
 * Lists shared files. Each row shows a name, a progress bar, a status label and a cancel button,
 * and which of these are visible depends on the file's transfer status. Tapping cancel posts a
 * CancelTransferEvent on the default EventBus to whichever subscriber handles it, then logs an
 * analytics event. Tapping a completed row opens the file from the FreeWifiConnect folder on
 * external storage, using an ACTION_VIEW intent typed by the file's extension. The list is held by
 * reference, so status and progress changes show once the list redraws.
 */
package com.peltenor.freewificonnect.adapter.filetransfer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.events.filetransfer.CancelTransferEvent;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.model.filetransfer.SharedFile;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import com.peltenor.freewificonnect.constansts.AnalyticsConstants;

public class SharedFilesAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SharedFile> sharedFiles;
    private LayoutInflater layoutInflater;

    public SharedFilesAdapter(Context context, ArrayList<SharedFile> sharedFiles) {
        this.context = context;
        this.sharedFiles = sharedFiles;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return sharedFiles != null ? sharedFiles.size() : 0;
    }

    @Override
    public SharedFile getItem(int position) {
        return sharedFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter. It caches the row's
     * four child views.
     */
    public class Holder {
        TextView fileName;
        ProgressBar fileProgress;
        ImageView cancelBtn;
        TextView fileStatus;

        public Holder(View view) {
            this.fileName = (TextView) view.findViewById(R.id.file_name_tv);
            this.fileProgress = (ProgressBar) view.findViewById(R.id.file_progress);
            this.cancelBtn = (ImageView) view.findViewById(R.id.cancel_button);
            this.fileStatus = (TextView) view.findViewById(R.id.file_status);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.shared_file_item, parent, false);
            viewHolder = new Holder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        final SharedFile sharedFile = getItem(position);
        // The display name is joined as name, then ".", then extension, so "report" and "pdf" give
        // "report.pdf". The same join is used to locate the file when it is opened.
        viewHolder.fileName.setText(sharedFile.getFileName() + "." + sharedFile.getFileExtension());

        // There are three row states. WAITING shows an indeterminate bar, COMPLETED hides the bar
        // and the cancel button and shows the status label, and any other status shows determinate
        // progress from getTransferPercent. Each branch sets every visibility because a recycled
        // view keeps the settings of the row it last showed.
        if (sharedFile.getFileStatus() == SharedFile.FileStatus.WAITING) {
            viewHolder.cancelBtn.setVisibility(View.VISIBLE);
            viewHolder.fileProgress.setIndeterminate(true);
            viewHolder.fileProgress.setVisibility(View.VISIBLE);
            viewHolder.fileStatus.setVisibility(View.GONE);
        } else if (sharedFile.getFileStatus() == SharedFile.FileStatus.COMPLETED) {
            viewHolder.cancelBtn.setVisibility(View.GONE);
            viewHolder.fileProgress.setIndeterminate(true);
            viewHolder.fileProgress.setVisibility(View.GONE);
            viewHolder.fileStatus.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cancelBtn.setVisibility(View.VISIBLE);
            viewHolder.fileProgress.setIndeterminate(false);
            viewHolder.fileProgress.setProgress(sharedFile.getTransferPercent());
            viewHolder.fileProgress.setVisibility(View.VISIBLE);
            viewHolder.fileStatus.setVisibility(View.GONE);

        }

        // Both listeners are replaced on every bind, so a recycled row acts on the file it now
        // shows, captured through the final sharedFile.
        viewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new CancelTransferEvent(sharedFile));
                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.SHARE_FILES, AnalyticsConstants.FILE_CANCELLED, null);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is checked when the row is tapped, not when it is bound. A row bound
                // while its transfer was in progress therefore opens once the same object reports
                // COMPLETED.
                if (sharedFile.getFileStatus() == SharedFile.FileStatus.COMPLETED) {
                    MimeTypeMap myMime = MimeTypeMap.getSingleton();
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    // getMimeTypeFromExtension returns null for an extension it does not know, and
                    // the intent then carries no type.
                    String mimeType = myMime.getMimeTypeFromExtension(sharedFile.getFileExtension());
                    newIntent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/FreeWifiConnect", sharedFile.getFileName() + "." + sharedFile.getFileExtension())), mimeType);
                    // FLAG_ACTIVITY_NEW_TASK allows the activity to be started from a context that
                    // may not be an Activity.
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // If no installed app handles the type, startActivity throws
                        // ActivityNotFoundException, which is caught here to show a toast. The
                        // open is tracked in analytics either way.
                        context.startActivity(newIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                    }

                    AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.SHARE_FILES, AnalyticsConstants.OPEN_FILE, null);
                }
            }
        });

        return convertView;
    }

}

/*
 * Runs the file-sharing screen for one connected Wi-Fi P2P peer: it plays an entry animation for
 * the peer's icon, lets the user pick photos or files, and passes each chosen SharedFile to a
 * bound FileTransferService. The fragment and the service share one sharedFiles list. Files chosen
 * before the service connects are kept in the list and forwarded in onServiceConnected. EventBus
 * events add or remove entries as transfers arrive or are cancelled. While resumed, a Handler
 * polls every 500 ms to redraw the list and to enable or disable the send button by the service's
 * sending count.
 */
package com.peltenor.freewificonnect.fragment.filetransfer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PointF;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.toolbox.FilePickerActivity;
import com.peltenor.freewificonnect.adapter.filetransfer.SharedFilesAdapter;
import com.peltenor.freewificonnect.events.filetransfer.CancelTransferEvent;
import com.peltenor.freewificonnect.events.filetransfer.FileReceivedEvent;
import com.peltenor.freewificonnect.events.filetransfer.TransferCancelledEvent;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.model.filetransfer.SharedFile;
import com.peltenor.freewificonnect.service.FileTransferService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import com.peltenor.freewificonnect.constansts.AnalyticsConstants;

public class FileSharingFragment extends Fragment {

    TextView deviceName;

    LinearLayout fileStatusConatiner;
    LinearLayout btnConatiner;

    ListView fileStatusListview;

    private AlertDialog turnOffWifiSharingDialog;

    private WifiP2pDevice wifiP2pDevice;

    /**
     * Screen point the device icon animates from, given by newInstance; onCreateView reads its x
     * and y without a null check.
     */
    private PointF startLocation;

    /**
     * Duration in milliseconds shared by all four parts of the entry animation.
     */
    int ANIMATION_TIME = 1000;
    /**
     * Cap on files the service may be sending at once; it gates the send button and sizes the
     * picker's selection limit.
     */
    final int MAX_ALLOWED_FILES = 10;

    /**
     * Set only when the host activity implements the listener; stays null otherwise, and the
     * disconnect dialog then does nothing on "yes".
     */
    private ConnectDevicesFragment.DeviceActionListener deviceActionListener;

    /**
     * True between onResume and onPause; event handlers only restart polling while it is set, so
     * no redraw is queued for a paused screen.
     */
    boolean isResumed = false;

    /**
     * Peer address handed to the service as the FileTransferService.P2P_IP extra when binding in
     * onCreate.
     */
    private String deviceIp;

    /**
     * Sets fields directly rather than through arguments, so the device, start point and IP must
     * be supplied here before onCreate and onCreateView read them.
     */
    public static FileSharingFragment newInstance(WifiP2pDevice wifiP2pDevice, PointF pointF, String deviceIp) {
        FileSharingFragment fileSharingFragment = new FileSharingFragment();
        fileSharingFragment.wifiP2pDevice = wifiP2pDevice;
        fileSharingFragment.startLocation = pointF;
        fileSharingFragment.deviceIp = deviceIp;
        return fileSharingFragment;
    }

    private SharedFilesAdapter sharedFilesAdapter = null;

    private FileTransferService fileTransferService = null;

    /**
     * Starts as the bindService result, becomes true on connection and false after
     * onServiceDisconnected; onDestroy unbinds only while it is true.
     */
    private boolean mBound = false;

    /**
     * Polling loop on what=0: each message redraws the list and, while any file is not COMPLETED,
     * queues the next one 500 ms later, so polling stops by itself once every file is done.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sharedFilesAdapter.notifyDataSetChanged();
            if (isTransferInProgress()) {
                sendEmptyMessageDelayed(0, 500);
            }
            refreshSendBtn();
        }
    };

    /**
     * Adds files to the shared list and forwards them to the service only if it is already
     * connected; otherwise onServiceConnected forwards them later. Null or empty input is ignored.
     */
    public void addFilesForSharing(ArrayList<SharedFile> files) {
        if (files != null && files.size() > 0) {
            sharedFiles.addAll(files);
            if (sharedFiles.size() > 0 && fileTransferService != null) {
                for (SharedFile sharedFile : files) {
                    fileTransferService.addFileForSharing(sharedFile);
                }
            }
        }
    }

    /**
     * True as soon as one file has any status other than COMPLETED, including WAITING; an empty
     * list gives false.
     */
    private boolean isTransferInProgress() {
        for (SharedFile sharedFile : sharedFiles) {
            if (sharedFile.getFileStatus() != SharedFile.FileStatus.COMPLETED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Backing list for the adapter and the queue replayed into the service on connection; it is
     * changed only on the main thread, from lifecycle calls, picker results and main-thread
     * events.
     */
    private ArrayList<SharedFile> sharedFiles = new ArrayList<SharedFile>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds with BIND_AUTO_CREATE so the service is started if needed; deviceIp must already
        // be set by newInstance.
        Intent intent = new Intent(getActivity(), FileTransferService.class);
        intent.putExtra(FileTransferService.P2P_IP, deviceIp);
        mBound = getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        sharedFilesAdapter = new SharedFilesAdapter(getActivity(), sharedFiles);
        // Registers for the onEventMainThread handlers below; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Restarts the polling loop that onPause stopped, and refreshes the list and send button
        // at once.
        refreshHandler.sendEmptyMessage(0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mBound) {
            // Unbinds whenever the bind was made, connected or not yet. After onServiceDisconnected,
            // mBound is false and no unbind happens.
            getActivity().unbindService(mConnection);
        }
    }

    /**
     * Adds a received file to the list. The old poll message is removed before a new one is sent
     * so that only one 500 ms chain runs; without it each event would start another chain.
     */
    public void onEventMainThread(FileReceivedEvent fileReceivedEvent) {
        if (fileReceivedEvent != null && fileReceivedEvent.getSharedFile() != null) {
            sharedFiles.add(fileReceivedEvent.getSharedFile());
            if (isResumed) {
                refreshHandler.removeMessages(0);
                refreshHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * A user cancel: drops the file from the list and, if bound, asks the service to stop its
     * transfer, then redraws.
     */
    public void onEventMainThread(CancelTransferEvent cancelTransferEvent) {
        if (cancelTransferEvent != null && cancelTransferEvent.getSharedFile() != null) {
            sharedFiles.remove(cancelTransferEvent.getSharedFile());
            if (fileTransferService != null) {
                fileTransferService.cancelTransfer(cancelTransferEvent.getSharedFile());
            }
            if (isResumed) {
                refreshHandler.removeMessages(0);
                refreshHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Only removes the file from the list and redraws; unlike CancelTransferEvent it makes no call
     * to the service.
     */
    public void onEventMainThread(TransferCancelledEvent transferCancelledEvent) {
        if (transferCancelledEvent != null && transferCancelledEvent.getSharedFile() != null) {
            sharedFiles.remove(transferCancelledEvent.getSharedFile());
            if (isResumed) {
                refreshHandler.removeMessages(0);
                refreshHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        // Stops polling while not visible; a message already being handled can still post one
        // more, which onResume then replaces.
        refreshHandler.removeMessages(0);
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            FileTransferService.ServiceBinder binder = (FileTransferService.ServiceBinder) service;
            fileTransferService = binder.getService();
            mBound = true;
            // Replays every file currently in the list into the service, covering picks made
            // before the binding finished, then updates the send button now that a sending count
            // is available.
            for (SharedFile sharedFile : sharedFiles) {
                fileTransferService.addFileForSharing(sharedFile);
            }
            refreshSendBtn();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ConnectDevicesFragment.DeviceActionListener) {
            deviceActionListener = (ConnectDevicesFragment.DeviceActionListener) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_file_sharing, container, false);

        ImageView deviceImg = (ImageView) rootView.findViewById(R.id.device_img);

        deviceName = (TextView) rootView.findViewById(R.id.device_name);

        fileStatusConatiner = (LinearLayout) rootView.findViewById(R.id.file_status_conatiner);

        fileStatusListview = (ListView) rootView.findViewById(R.id.file_status_listview);

        btnConatiner = (LinearLayout) rootView.findViewById(R.id.send_file_conatiner);

        Button disconnectBtn = (Button) rootView.findViewById(R.id.disconnect_btn);
        Button sendBtn = (Button) rootView.findViewById(R.id.send_btn);

        // Moves the icon from startLocation to the horizontal centre, e.g. a 1080 px wide display
        // and a 160 px icon give (1080 - 160) / 2 = 460 px, using integer division.
        ObjectAnimator translateX = ObjectAnimator.ofFloat(deviceImg, View.X,
                startLocation.x, (getActivity().getWindowManager().getDefaultDisplay().getWidth() - getResources().getDimensionPixelSize(R.dimen.device_icon_size)) / 2);

        translateX.setDuration(ANIMATION_TIME);
        // Vertical target is the top padding, so the icon ends at the top of the screen.
        ObjectAnimator translateY = ObjectAnimator.ofFloat(deviceImg, View.Y, startLocation.y, getResources().getDimensionPixelSize(R.dimen.medium_padding));
        translateY.setDuration(ANIMATION_TIME);

        // Both scales grow from 0.625 to full size while the icon moves, so it starts smaller than
        // its final size.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(deviceImg, View.SCALE_X, 0.625f, 1f);
        scaleX.setDuration(ANIMATION_TIME);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(deviceImg, View.SCALE_Y, 0.625f, 1f);
        scaleY.setDuration(ANIMATION_TIME);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateX, translateY, scaleX, scaleY);
        // Hides the list, buttons and name while the icon moves and shows them when it ends; the
        // cancel and repeat callbacks change nothing.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                fileStatusConatiner.setVisibility(View.GONE);
                btnConatiner.setVisibility(View.GONE);
                deviceName.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                fileStatusConatiner.setVisibility(View.VISIBLE);
                btnConatiner.setVisibility(View.VISIBLE);
                deviceName.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.start();

        deviceName.setText(wifiP2pDevice.deviceName);

        fileStatusListview.setAdapter(sharedFilesAdapter);

        disconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTurnOffWifiSharingDialog();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 of this array opens the photo picker and index 1 the file picker,
                // matching the branches in the click handler below.
                final CharSequence[] items = {getResources().getString(R.string.photo_gallery_text), getResources().getString(R.string.file_manager_text)};

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.pick_from_text)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (i == 0) {
                                    startPhotoPicker();
                                } else if (i == 1) {
                                    startFilePicker();
                                }
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.SHARE_FILES, AnalyticsConstants.SEND_FILE, null);
            }
        });

        return rootView;
    }

    private void showTurnOffWifiSharingDialog() {
        // The dialog is built once and reused on later clicks; setCancelable(false) means back or
        // an outside tap cannot close it, only the two buttons.
        if (turnOffWifiSharingDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setMessage(R.string.remove_connections_text)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Disconnecting is left to the host activity's cancelDisconnect; the
                            // analytics event is sent only when that listener exists.
                            if (deviceActionListener != null) {
                                deviceActionListener.cancelDisconnect();
                                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.SHARE_FILES, AnalyticsConstants.DISCONNECT, null);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            turnOffWifiSharingDialog = builder.create();
        }

        // Guards against a second show() when the button is tapped while the dialog is already
        // open.
        if (!turnOffWifiSharingDialog.isShowing()) {
            turnOffWifiSharingDialog.show();
        }
    }

    /**
     * Does nothing until both the view and the service exist. With a sending count below 10 the
     * container and button are enabled at full opacity; at 10 or more both are disabled and dimmed
     * to half alpha.
     */
    private void refreshSendBtn() {
        if (btnConatiner != null && fileTransferService != null) {
            if (fileTransferService.getFileSendingCount() < MAX_ALLOWED_FILES) {
                btnConatiner.setEnabled(true);
                btnConatiner.findViewById(R.id.send_btn).setEnabled(true);
                btnConatiner.setAlpha(1f);
            } else {
                btnConatiner.setEnabled(false);
                btnConatiner.findViewById(R.id.send_btn).setEnabled(false);
                btnConatiner.setAlpha(0.5f);
            }
        }
    }

    private void startPhotoPicker() {
        // Remaining picks allowed, e.g. 3 files sending gives 10 - 3 = 7; with no service bound
        // the full 10 is offered.
        int requestedQuantity = MAX_ALLOWED_FILES - (fileTransferService != null ? fileTransferService.getFileSendingCount() : 0);
        Intent i = new Intent(getActivity(), FilePickerActivity.class);
        i.putExtra(FilePickerActivity.EXTRA_PHOTOS_ONLY, true);
        i.putExtra(FilePickerActivity.EXTRA_MAX_ALLOWED_COUNT, requestedQuantity);
        i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
        // Request code 233 must match the case in onActivityResult.
        startActivityForResult(i, 233);
        AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.SHARE_FILES, AnalyticsConstants.PICK_PHOTO, null);
    }

    /**
     * Opens the general picker at the external storage root with multiple selection allowed and
     * folder creation turned off, under request code 200.
     */
    private void startFilePicker() {
        Intent i = new Intent(getActivity(), FilePickerActivity.class);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
        i.putExtra("nononsense.intent.MODE", 0);
        i.putExtra(FilePickerActivity.EXTRA_MAX_ALLOWED_COUNT, MAX_ALLOWED_FILES - (fileTransferService != null ? fileTransferService.getFileSendingCount() : 0));
        i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());

        startActivityForResult(i, 200);
        AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.SHARE_FILES, AnalyticsConstants.PICK_FILE, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK skips parsing, but the send button is still refreshed
        // below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // photos chosen in a photo picker
                case 233:
                    if (data != null) {
                        ArrayList<String> photos = data.getStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED_PHOTOS);
                        if (photos != null && photos.size() > 0) {
                            for (String photoPath : photos) {
                                // Splits the last path segment into name and extension, e.g.
                                // "/sdcard/Pictures/cat.jpg" gives nameStart 17 and dotIndex 20,
                                // so name "cat" and extension "jpg".
                                int nameStart = photoPath.lastIndexOf("/") + 1;
                                int dotIndex = photoPath.lastIndexOf(".");
                                // A dot before the last slash or no dot at all means no extension:
                                // for "/sdcard/a.b/file" dotIndex 9 is below nameStart 12, so the
                                // name is "file" and the extension is empty.
                                if (dotIndex < nameStart) {
                                    dotIndex = photoPath.length();
                                }
                                SharedFile sharedFile = new SharedFile();
                                sharedFile.setFileName(photoPath.substring(nameStart, dotIndex));
                                // Math.min keeps the start index at most the string length when
                                // dotIndex was moved to the end, so substring returns "" instead
                                // of throwing.
                                sharedFile.setFileExtension(photoPath.substring(Math.min(dotIndex + 1, photoPath.length())));
                                sharedFile.setFilePath(Uri.parse(photoPath).getPath());
                                sharedFile.setFileType(SharedFile.FileType.IMAGE);
                                sharedFile.setFileStatus(SharedFile.FileStatus.WAITING);
                                sharedFile.setTransferPercent(0);
                                // The list is not redrawn here; the change shows on the next
                                // refresh-handler message, such as the one onResume sends.
                                sharedFiles.add(sharedFile);
                                if (fileTransferService != null) {
                                    Log.d("FileTransfer", "file added");
                                    fileTransferService.addFileForSharing(sharedFile);
                                }
                            }
                            AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.SHARE_FILES, AnalyticsConstants.PHOTOS_PICKED, photos.size() + "");
                        }
                    }
                    break;
                case 200:
                    if (data != null) {
                        // Reads the multiple-selection flag from the result intent itself, not
                        // from the request extras.
                        boolean allowMultiple = data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                        if (allowMultiple) {
                            ArrayList<Uri> list = new ArrayList<Uri>();
                            // On API 16 and later the picked items come as ClipData URIs; older
                            // versions read the path strings from FilePickerActivity.EXTRA_PATHS.
                            if (Build.VERSION.SDK_INT >= 16) {
                                ClipData clip = data.getClipData();
                                if (clip != null) {
                                    for (int i = 0; i < clip.getItemCount(); i++) {
                                        Uri uri = clip.getItemAt(i).getUri();
                                        list.add(uri);
                                    }
                                }
                            } else {
                                ArrayList<String> paths = data.getStringArrayListExtra(FilePickerActivity.EXTRA_PATHS);
                                if (paths != null) {
                                    for (String path : paths) {
                                        Uri uri = Uri.parse(path);
                                        list.add(uri);
                                    }
                                }
                            }
                            if (list.size() > 0) {
                                for (Uri uri : list) {
                                    // Uses the same name and extension split as the photo branch,
                                    // but on the URI path, and marks each file as DOC_FILE.
                                    String filePath = uri.getPath();
                                    int nameStart = filePath.lastIndexOf("/") + 1;
                                    int dotIndex = filePath.lastIndexOf(".");
                                    if (dotIndex < nameStart) {
                                        dotIndex = filePath.length();
                                    }
                                    SharedFile sharedFile = new SharedFile();
                                    sharedFile.setFileName(filePath.substring(nameStart, dotIndex));
                                    sharedFile.setFileExtension(filePath.substring(Math.min(dotIndex + 1, filePath.length())));
                                    sharedFile.setFilePath(filePath);
                                    sharedFile.setFileType(SharedFile.FileType.DOC_FILE);
                                    sharedFile.setFileStatus(SharedFile.FileStatus.WAITING);
                                    sharedFile.setTransferPercent(0);
                                    sharedFiles.add(sharedFile);
                                    if (fileTransferService != null) {
                                        fileTransferService.addFileForSharing(sharedFile);
                                    }
                                }
                                AnalyticsHelper.getInstance().trackEvent(AnalyticsConstants.SHARE_FILES, AnalyticsConstants.FILES_PICKED, list.size() + "");
                            }
                        } else {
                            Uri uri = data.getData();
                        }
                    }
                    break;
            }
        }
        // Runs after every result, even a cancelled pick, so the button reflects the service's
        // current sending count.
        refreshSendBtn();
    }

}

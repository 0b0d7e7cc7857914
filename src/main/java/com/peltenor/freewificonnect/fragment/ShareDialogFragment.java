/*
 * Dialog that asks for a Wi-Fi password and shares the network. On the positive button it stores
 * the password on the WifiModel and saves the model to the local database in the background. When
 * coordinates exist, it then resolves the address with UpdateAddressAsyncTask. When that yields a
 * country plus a sub-admin area or locality, it uploads the model with UploadWifiAsyncTask. Each
 * step starts from the previous task's onPostExecute, so the steps run strictly in sequence.
 */
package com.peltenor.freewificonnect.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.asynctask.UpdateAddressAsyncTask;
import com.peltenor.freewificonnect.asynctask.UploadWifiAsyncTask;
import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogFragment extends DialogFragment {

    private EditText mEtPassword = null;
    /**
     * Set only through setWifiModel and not kept in the arguments bundle; the share handler does
     * nothing further when it is null.
     */
    private WifiModel mWifiModel = null;

    public void setWifiModel(WifiModel wifiModel) {
        this.mWifiModel = wifiModel;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.share_alert_title);

        // Built in code as the dialog's only content view; its text is read when the share button
        // is pressed.
        mEtPassword = new EditText(getActivity());
        mEtPassword.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        builder.setView(mEtPassword);

        builder.setPositiveButton(R.string.btn_title_share_wifi, mOnShareClickListener);
        builder.setNegativeButton(android.R.string.cancel, null);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public static ShareDialogFragment newInstance(WifiModel wifiModel) {
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        shareDialogFragment.setWifiModel(wifiModel);
        return shareDialogFragment;
    }

    private DialogInterface.OnClickListener mOnShareClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // An empty password stops here with an error toast, and nothing is saved.
            if (mEtPassword.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), R.string.err_password_empty, Toast.LENGTH_LONG).show();
                return;
            }

            if (mWifiModel != null) {
                mWifiModel.setPassword(mEtPassword.getText().toString());
                // Cleared before the insert, so the saved row carries the not-uploaded flag.
                mWifiModel.setUploadedOnServer(false);

                //Save Wifi in DB & upload to server
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        mWifiModel.insert();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // The address lookup needs both coordinates; without them the model stays
                        // saved locally and is not uploaded.
                        if (mWifiModel.getLongitude() != null && mWifiModel.getLatitude() != null) {
                            final ArrayList<WifiModel> shareList = new ArrayList<>();
                            shareList.add(mWifiModel);

                            new UpdateAddressAsyncTask(shareList) {
                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    // Uploads only when the lookup produced a country and at least
                                    // one of sub-admin area or locality; for example, a country
                                    // plus a locality with no sub-admin area is enough.
                                    if (mWifiModel.getCountryName() != null &&
                                            (mWifiModel.getSubAdminArea() != null || mWifiModel.getLocalityName() != null)) {
                                        List<WifiModel> shareList = new ArrayList<>();
                                        shareList.add(mWifiModel);
                                        new UploadWifiAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shareList);
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };
}

/*
 * Shows an alert dialog with a one-line text field and OK and Cancel buttons; subclasses decide
 * which names are acceptable through validateName. When OK is pressed, the listener, if one is
 * set, receives the field text. The OK button can only be fetched once the dialog is shown, so its
 * initial state and the text watcher are set up in the show listener.
 */
package com.peltenor.freewificonnect.fragment.filetransfer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

/**
 * Dialog asking for a name; OK is enabled only while validateName accepts the text.
 */
public abstract class NewItemFragment extends DialogFragment {

    public interface OnNewFolderListener {
        void onNewFolder(String name);
    }

    /**
     * May be null, in which case OK just closes the dialog.
     */
    private OnNewFolderListener mListener;

    public void setListener(@Nullable OnNewFolderListener listener) {
        mListener = listener;
    }

    /**
     * Called with the field text when the dialog shows and after every edit; returning false
     * disables OK.
     */
    protected abstract boolean validateName(@Nullable String name);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText nameEdit = new EditText(getActivity());
        nameEdit.setSingleLine(true);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(nameEdit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (mListener != null) {
                            // The text is passed exactly as typed, without trimming.
                            mListener.onNewFolder(nameEdit.getText().toString());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns null before the dialog is shown, which is why this runs in
                // onShow.
                final Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Sets the starting state, including for an empty field, because the watcher only
                // fires on later changes.
                okButton.setEnabled(validateName(nameEdit.getText().toString()));
                nameEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        okButton.setEnabled(validateName(s.toString()));
                    }
                });
            }
        });
        return dialog;
    }
}

/*
 * Shows the new-item dialog for naming a folder, accepting a name only when Utils.isValidFileName
 * approves it.
 */
package com.peltenor.freewificonnect.fragment.filetransfer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.peltenor.freewificonnect.helper.filetransfer.Utils;

public class NewFolderFragment extends NewItemFragment {
    private static final String TAG = "new_folder_fragment";

    /**
     * Passes the listener through setListener before showing, under the fixed
     * "new_folder_fragment" tag; the listener may be null.
     */
    public static void showDialog(@NonNull FragmentManager fm,
                                  @Nullable OnNewFolderListener onNewFolderListener) {
        final NewItemFragment fragment = new NewFolderFragment();

        fragment.setListener(onNewFolderListener);
        fragment.show(fm, TAG);
    }

    @Override
    protected boolean validateName(@Nullable String name) {
        return Utils.isValidFileName(name);
    }
}

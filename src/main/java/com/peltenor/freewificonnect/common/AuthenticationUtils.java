/*
 * Keeps one process-wide sign-in helper, built by init, which reads the stored User once to decide
 * the account type. Only a Google account gets a GoogleApiClient, created and connected during
 * construction. logInBackground asks Google for a silent sign-in, and logout signs out through the
 * same client. A completed sign-out clears stored users, shows a toast and posts a sticky
 * SIGNED_OUT so late subscribers still see it. init must run before getInstance, which otherwise
 * returns null.
 */
package com.peltenor.freewificonnect.common;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.dao.User;
import com.peltenor.freewificonnect.events.AuthStatus;

import de.greenrobot.event.EventBus;
import com.peltenor.freewificonnect.constansts.AppConstants;

public class AuthenticationUtils {

    private static AuthenticationUtils instance = null;
    private final static String TAG = AuthenticationUtils.class.getName();
    private Context context = null;
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Stays 0 when there is no stored user or type; it is set only in the constructor, so a later
     * sign-in is not seen until init runs again.
     */
    private int userType = 0;

    /**
     * Each call replaces the instance and re-reads the stored user.
     */
    public static void init(Context context) {
        instance = new AuthenticationUtils(context);
    }

    public static AuthenticationUtils getInstance() {
        return instance;
    }

    private AuthenticationUtils(Context context) {
        this.context = context;

        User user = User.load();
        if (user != null && user.getType() != null) {
            userType = user.getType();
        }

        // Only the Google type creates a client; any other type leaves mGoogleApiClient null.
        switch (userType) {
            case AppConstants.USER_TYPE_GOOGLE:
                initGoogleClient();
                break;
        }

    }

    /**
     * Initialize google sign in api
     */
    private void initGoogleClient() {
        // Asks for the email scope on top of the default sign-in.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // connect is started here, which is why logout checks isConnected before using the client.
        mGoogleApiClient.connect();
    }

    /**
     * Silently signs the user in in the background using previously stored authentication details
     */
    public void logInBackground() {
        switch (userType) {
            case AppConstants.USER_TYPE_GOOGLE:
                // silentSignIn reuses stored credentials without showing any UI.
                OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
                if (opr.isDone()) {
                    // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
                    // and the GoogleSignInResult will be available instantly.
                    Log.d(TAG, "Got cached sign-in");
                    GoogleSignInResult result = opr.get();
                } else {
                    opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                        @Override
                        public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
                            Log.d(TAG, "refresh sign-in");
                        }
                    });
                }
                break;
        }
    }

    public void logout() {
        switch (userType) {
            case AppConstants.USER_TYPE_GOOGLE:
                // If the client is not connected yet, nothing happens: the user stays stored and
                // no event is posted.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(@NonNull Status status) {
                                    // Runs for any sign-out status, so local user data is removed
                                    // even when the status reports failure.
                                    User.deleteAll();
                                    Toast.makeText(context, R.string.toast_message_logged_out, Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().postSticky(AuthStatus.SIGNED_OUT);
                                }
                            });
                }
                break;
            case AppConstants.USER_TYPE_FB:
                if (false) {
                    User.deleteAll();
                    Toast.makeText(context, R.string.toast_message_logged_out, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().postSticky(AuthStatus.SIGNED_OUT);
                }
                break;
        }
    }
}

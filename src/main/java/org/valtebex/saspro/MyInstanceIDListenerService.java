/*
 * Responds to Firebase instance ID token refreshes by asking for the current token; the value
 * returned by getToken is discarded in this method.
 */
package org.valtebex.saspro;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.valtebex.saspro.util.AppDelegate;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "MyInstanceIDLS";
    AppDelegate appDelegate = AppDelegate.getInstance();
    Context context;

    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
    }
}

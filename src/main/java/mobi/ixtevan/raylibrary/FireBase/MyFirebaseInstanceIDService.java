/*
 * Reacts to a refreshed Firebase push token by logging it and, when a user is logged in,
 * registering it with the backend through a silent petition whose success sets the
 * registered-for-push flag. The send is posted to the main looper, so the petition is built and
 * run on the main thread rather than on the thread that delivered the callback.
 */
package mobi.ixtevan.raylibrary.FireBase;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.utils.S;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {

        //Getting registration token
        final String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Displaying token on logcat
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        Handler handler = new Handler(Looper.getMainLooper());

        //calling the method store token and passing token
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendRegistrationToServer(refreshedToken);
            }
        });
    }

    private void sendRegistrationToServer(String token) {
        //Logic to send the token to the server
        if (S.prefs.isLoggedIn(getApplicationContext())) {

            FooPetition petition = Petition.registerToken(getApplicationContext(), token)
                    .setPetitionListener(new PetitionListener(null) {
                        @Override
                        public void onSuccessful(final Object object, boolean isOnline) {
                            // Only a successful reply sets the flag; a failed request leaves it
                            // unchanged.
                            S.prefs.setRegisteredForPush(true);
                        }
                    });
            petition.setSilent(true);
            petition.run();

        }
    }
}

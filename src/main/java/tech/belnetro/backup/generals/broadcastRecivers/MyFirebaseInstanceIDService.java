/*
 * Whenever Firebase issues a new instance ID token, subscribes the device to the "general" and
 * "inActive" topics and stores the token in BackupPreferences.
 */
package tech.belnetro.backup.generals.broadcastRecivers;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import tech.belnetro.backup.generals.database.BackupPreferences;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

  @Override
  public void onTokenRefresh() {
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();

    FirebaseMessaging.getInstance().subscribeToTopic("general");
    FirebaseMessaging.getInstance().subscribeToTopic("inActive");

    // The sent flag is cleared so the stored token counts as not yet sent to the server, because
    // the refreshed value may differ from any token sent earlier.
    BackupPreferences.getInstance(getApplicationContext()).setSendFcmTokenToServer(false);
    BackupPreferences.getInstance(getApplicationContext()).setFcmToken(refreshedToken);
  }
}

package tech.belnetro.backup.generals.broadcastRecivers;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.a_2;

import tech.belnetro.backup.generals.database.BackupPreferences;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

  @Override
  public void a() {
    String refreshedToken = FirebaseInstanceId.a().d();

    a_2.a().a("general");
    a_2.a().a("inActive");

    // Reset so the new token counts as not yet sent to the server.
    BackupPreferences.getInstance(getApplicationContext()).setSendFcmTokenToServer(false);
    BackupPreferences.getInstance(getApplicationContext()).setFcmToken(refreshedToken);
  }
}

// Stand-in for the JPush SDK's push service (a push service, which is not rebuilt here): the app
// only stops it on logout and exit; it keeps no connection.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

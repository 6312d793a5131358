/*
 * Passes the application to the SDK's initApplication when the process starts, before any activity
 * is created.
 */
package soltalin.tmgp.tencent.com.myapplication;

import android.app.Application;

import com.jalbetra.out.pg.JALBETRA;

public class TApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        JALBETRA.initApplication(this);
    }
}

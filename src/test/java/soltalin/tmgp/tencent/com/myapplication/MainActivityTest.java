/*
 * Tests how MainActivity starts: it asks for two permissions when they are missing, and it opens
 * LoginActivity once they are granted or when the image is tapped. It also tests how the activity
 * reacts to CallBackManager results. No server is started, and intents are read from the
 * activity's Robolectric shadow.
 */
package soltalin.tmgp.tencent.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalbetra.out.pg.manager.CallBackManager;
import com.jalbetra.out.pg.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startWithoutPermissionsAsksForThemAndGrantOpensLogin() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // The app's own package is always granted what it declares: drop the two from its request.
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};

        // Lacking the two permissions, the activity asks for them with request code 8 before it
        // opens anything.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(8, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        // Robolectric records the permission request as a started intent with this action; taking
        // it here also clears it from the queue for the checks below.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());

        activity.onRequestPermissionsResult(8, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // With one permission denied nothing is started, while both granted open the login screen.
        assertNull(shadow.getNextStartedActivity());
        activity.onRequestPermissionsResult(8, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertStartedLogin(shadow.getNextStartedActivity());
    }

    @Test
    public void tappingTheImageOpensLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // With the permissions the manifest declares granted, the login screen opens at launch and
        // no permissions are asked for.
        assertStartedLogin(shadow.getNextStartedActivity());
        assertNull(shadow.getLastRequestedPermission());

        // Tapping the image opens the login screen again.
        activity.findViewById(R.id.img_main).performClick();
        assertStartedLogin(shadow.getNextStartedActivity());
    }

    @Test
    public void callbackToastsKnownCodesAndFinishesOn400() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Code 200 shows a toast and keeps the activity open, while 400 finishes it.
        CallBackManager.makeCallBack(200, "order");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        CallBackManager.makeCallBack(400);
        assertTrue(activity.isFinishing());
    }

    private static void assertStartedLogin(Intent intent) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }
}

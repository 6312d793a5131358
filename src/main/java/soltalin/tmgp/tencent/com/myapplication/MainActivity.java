/*
 * Demo activity that wires up an SDK. It registers a callback that turns SDK message codes into
 * short toasts, closes the activity on code 400, and on code 100 checks two runtime permissions
 * before starting login. The activity then passes itself and an id string to initMainActivity, and
 * tapping the main image also starts login. Permission results are forwarded to PermissionUtils,
 * which calls back mPermissionGrant, and only the multi-permission code there leads to login.
 */
package soltalin.tmgp.tencent.com.myapplication;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalbetra.out.pg.JALBETRA;
import com.jalbetra.out.pg.manager.GMCallback;
import com.jalbetra.out.pg.util.PermissionUtils;

public class MainActivity extends Activity {

    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is set before initMainActivity runs. Codes not listed in the switch fall
        // through with no action, since there is no default branch.
        JALBETRA.setCallBack(new GMCallback() {
            @Override
            public void onCallBack(Message msg) {
                switch (msg.what) {
                    case 110:
                        toast("登录成功");
                        break;
                    case 112:
                        toast("登录失败");
                        break;
                    case 115:
                        toast("登出成功");
                        break;
                    case 111:
                        toast("退出登录");
                        break;
                    case 400:
                        // Code 400 ends this activity instead of showing a toast.
                        finish();
                        break;
                    case 200:
                        toast("支付成功");
                        break;
                    case 201:
                        toast("用户退出支付");
                        break;
                    case 202:
                        toast("支付失败");
                        break;
                    case 100:
                        // Request permissions before logging in if they are missing
                        if (getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                getPackageName())!=PackageManager.PERMISSION_GRANTED||
                                getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE,
                                        getPackageName())!=PackageManager.PERMISSION_GRANTED){
                            // If either permission is not granted, the request goes through
                            // PermissionUtils using the activity returned by the SDK, and login is
                            // left to mPermissionGrant once the result arrives.
                            PermissionUtils.requestMultiPermissions(JALBETRA.getActivity(),
                                    mPermissionGrant);
                        }else{
                            JALBETRA.getInstance().dologin();
                        }

                        break;
                }
            }
        });
        JALBETRA.initMainActivity(this, "1636");
        setContentView(R.layout.demo_activity);
        imageView = findViewById(R.id.img_main);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image calls login directly, without the permission check done for
                // code 100.
                JALBETRA.getInstance().dologin();
            }
        });
    }
    /**
     * One listener is shared by the request in code 100 and by onRequestPermissionsResult. Only
     * CODE_MULTI_PERMISSION triggers login, and other request codes do nothing.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case PermissionUtils.CODE_MULTI_PERMISSION:
                    JALBETRA.getInstance().dologin();
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is handed to PermissionUtils together with the same grant listener, which
        // decides whether login proceeds. The log line below runs whatever the outcome.
        PermissionUtils.requestPermissionsResult(JALBETRA.getActivity(), requestCode, permissions, grantResults,
                mPermissionGrant);
        Log.e("JALBETRA","授权完成~~");
    }

    private void toast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Builds parameter maps for the SDK's server actions, posts them asynchronously with HttpInvoker
 * and turns each reply into HttpRequestCallback calls. The three login methods share one shape. On
 * a true status the fast and token logins store a User in Config and on disk, and a true new_user
 * flag starts a login-type lookup that reports a registration event to AppsFlyer. Rejections also
 * send message 112 through UserControl. Order, game-info and role calls, and the login-type
 * lookup, read the token from Config's current user, so a login must have succeeded first.
 */
package com.jalbetra.out.pg.manager;

import com.appsflyer.AppsFlyerLib;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;
import com.jalbetra.out.pg.JALBETRA;
import com.jalbetra.out.pg.UserControl;
import com.jalbetra.out.pg.base.Config;
import com.jalbetra.out.pg.listenner.HttpRequestCallback;
import com.jalbetra.out.pg.model.Game;
import com.jalbetra.out.pg.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GmHttpManager {
    private static final String TAG = GmHttpManager.class.getName();

    //fast login
    public static void doFastLogin(final HttpRequestCallback callback) {
        // Fast login identifies the player by device number alone; the fixed promote value goes
        // with every action except the purchase report and the login-type lookup.
        Map<String, String> pmap = new HashMap<>();
        pmap.put("action", "user.fastlogin");
        pmap.put("device_no", Config.getDeviceNo());
        pmap.put("game_id", Config.getInstance().getGameId());
        pmap.put("promote", "17");
        UCommUtil.testMapInfo(pmap);
        SDKLog.d(TAG, "url:" + "https://m.sdkhost.example/api/index.php" + " action:" + pmap.get("action"));

        // postAsync returns at once, so doFastLogin finishes before any reply arrives and the
        // callback fires later from this listener.
        new HttpInvoker().postAsync("https://m.sdkhost.example/api/index.php", pmap, new HttpInvoker.OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {

                    // A reply equal to this fixed failure text gets onFail with an empty message
                    // and no UserControl message; a null reply would throw here and take the catch
                    // path instead.
                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                        return;
                    }
                    JSONObject jsonobject = new JSONObject(result);
                    // getBoolean and getString throw when a key is missing or mistyped, so a reply
                    // without token, sid, uid, nickname or new_user ends in the catch block; a
                    // missing new_user fails only after the User is already stored.
                    if (jsonobject.getBoolean("status")) {
                        User u = new User();
                        u.setToken(jsonobject.getString("token"));
                        u.setSid(jsonobject.getString("sid"));
                        u.setUid(jsonobject.getString("uid"));
                        u.setNickname(jsonobject.getString("nickname"));
                        // The user must be in Config before doGetLoginType runs, because that
                        // request reads its token from Config's current user.
                        Config.getInstance().setmUser(u);
                        FileUserInfoManager.getInstance().saveUser(u);
                        // The lookup runs in the background and does not hold back onSuccess.
                        if (jsonobject.getBoolean("new_user"))
                            doGetLoginType();
                        callback.onSuccess(result);
                    } else {
                        // On a false status the caller and UserControl are both told of the
                        // failure, the same pair the catch block uses for parse errors.
                        SDKLog.d(TAG, "result：" + result);
                        callback.onFail("");
                        UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                    }


                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                    callback.onFail("");
                    UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                }
            }
        });
    }


    //token  login
    public static void doTokenLogin(String token, final HttpRequestCallback callback) {
        // Same flow as doFastLogin, except that the server identifies the player by a previously
        // issued token instead of the device number.
        Map<String, String> pmap = new HashMap<>();
        pmap.put("action", "user.login_by_token");
        pmap.put("token", token);
        pmap.put("game_id", Config.getInstance().getGameId());
        pmap.put("promote", "17");
        UCommUtil.testMapInfo(pmap);
        SDKLog.d(TAG, "url:" + "https://m.sdkhost.example/api/index.php" + " action:" + pmap.get("action"));
        new HttpInvoker().postAsync("https://m.sdkhost.example/api/index.php", pmap, new HttpInvoker.OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {

                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                        return;
                    }
                    JSONObject jsonobject = new JSONObject(result);
                    if (jsonobject.getBoolean("status")) {
                        User u = new User();
                        u.setToken(jsonobject.getString("token"));
                        u.setSid(jsonobject.getString("sid"));
                        u.setUid(jsonobject.getString("uid"));
                        u.setNickname(jsonobject.getString("nickname"));
                        Config.getInstance().setmUser(u);
                        FileUserInfoManager.getInstance().saveUser(u);

                        if (jsonobject.getBoolean("new_user"))
                            doGetLoginType();
                        callback.onSuccess(result);
                    } else {
                        SDKLog.d(TAG, "result：" + result);
                        callback.onFail("");
                        UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                    }


                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                    callback.onFail("");
                    UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                }
            }
        });
    }


    //facebook  login
    public static void doFacebookLogin(final HttpRequestCallback callback) {
        // The Facebook access token, id and app id held in Config are packed into one JSON string
        // and sent as open_data.
        Map<String, String> pmap = new HashMap<>();
        pmap.put("action", "user.connect");
        pmap.put("open_code", "facebook");

        JSONObject j = new JSONObject();
        // Config must already hold this face user: only JSONException is caught, so a null there
        // throws out of doFacebookLogin before any request.
        try {
            j.put("access_token", Config.getInstance().getmFaceUser().getToken());
            j.put("id", Config.getInstance().getmFaceUser().getUid());
            j.put("app_id", Config.getInstance().getmFaceUser().getAppid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pmap.put("open_data", j.toString());
        pmap.put("game_id", Config.getInstance().getGameId());
        pmap.put("promote", "17");
        UCommUtil.testMapInfo(pmap);
        SDKLog.d(TAG, "url:" + "https://m.sdkhost.example/api/index.php" + " action:" + pmap.get("action"));
        new HttpInvoker().postAsync("https://m.sdkhost.example/api/index.php", pmap, new HttpInvoker.OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {

                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                        return;
                    }
                    JSONObject jsonobject = new JSONObject(result);
                    // No User is built from this reply; onSuccess gets the raw JSON first, and a
                    // new_user flag then starts doGetLoginType, which needs a user already stored
                    // in Config.
                    if (jsonobject.getBoolean("status")) {
                        callback.onSuccess(result);

                        if (jsonobject.getBoolean("new_user"))
                            doGetLoginType();

                    } else {
                        SDKLog.d(TAG, "result：" + result);
                        callback.onFail("");
                        UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                    }


                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                    callback.onFail("");
                    UserControl.sendMsg(112, "ACTION_LOGIN_FAILED");
                }
            }
        });
    }

    //create order
    public static void doCreatOrder(String itemName, String coins, String developerinfo, final HttpRequestCallback callback) {
        // Config must already hold the logged-in user, whose token is read while the map is built;
        // coins and developerinfo are sent unchanged.
        Map<String, String> pmap = new HashMap<>();
        pmap.put("action", "order.create");
        pmap.put("token", Config.getInstance().getmUser().getToken());
        pmap.put("coins", coins);
        pmap.put("developerinfo", developerinfo);
        pmap.put("game_id", Config.getInstance().getGameId());
        pmap.put("item_name", itemName);
        pmap.put("promote", "17");
        UCommUtil.testMapInfo(pmap);
        SDKLog.d(TAG, "url:" + "https://m.sdkhost.example/api/index.php" + " action:" + pmap.get("action"));
        new HttpInvoker().postAsync("https://m.sdkhost.example/api/index.php", pmap, new HttpInvoker.OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {
                    // An empty reply ends the listener without any callback, and the fixed failure
                    // text is not checked here, so that text fails JSON parsing and reaches the
                    // catch.
                    if (result.isEmpty()) return;
                    SDKLog.d(TAG, "result：" + result);
                    JSONObject jsonobject = new JSONObject(result);
                    if (jsonobject.getBoolean("status")) {
                        callback.onSuccess(result);
                    } else {
                        // A false status passes the server's errortext to onFail; if errortext is
                        // missing, getString throws and the catch runs instead.
                        callback.onFail(jsonobject.getString("errortext"));
                    }
                } catch (Exception e) {
                    // Parse errors show a toast on the activity from JALBETRA.getActivity() and
                    // are logged, but call neither onSuccess nor onFail, so the caller is not
                    // notified.
                    ToastHelper.toast(JALBETRA.getActivity(), "创建订单失败~");
                    SDKLog.e(TAG, "activite error...", e);
                }
            }
        });
    }


    //getgame  url
    public static void doGetGameURL(final HttpRequestCallback callback) {
        // The game id goes under the key id here, and the token must come from a user already
        // stored in Config.
        Map<String, String> pmap = new HashMap<>();
        pmap.put("action", "game.info");
        pmap.put("id", Config.getInstance().getGameId());
        pmap.put("token", Config.getInstance().getmUser().getToken());
        pmap.put("promote", "17");
        UCommUtil.testMapInfo(pmap);
        SDKLog.d(TAG, "url:" + "https://m.sdkhost.example/api/index.php" + " action:" + pmap.get("action"));
        new HttpInvoker().postAsync("https://m.sdkhost.example/api/index.php", pmap, new HttpInvoker.OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {

                    SDKLog.d(TAG, "doGetGameURL result：" + result);
                    if (result.equals("网络请求数据失败")) {
                        callback.onFail("");
                        return;
                    }
                    JSONObject jsonobject = new JSONObject(result);
                    if (jsonobject.getBoolean("status")) {
                        // Download URL, icon and name are cached in Config as a Game before
                        // onSuccess, so the callback can read them from there.
                        Game g = new Game();
                        g.setDown_url(jsonobject.getString("down_url"));
                        g.setGame_icon(jsonobject.getString("game_icon"));
                        g.setGame_name(jsonobject.getString("game_name"));
                        Config.getInstance().setmGame(g);
                        callback.onSuccess(result);
                    } else {
                        // A false status and a parse error both give onFail an empty message;
                        // unlike the logins, no UserControl message is sent.
                        callback.onFail("");
                    }
                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                    callback.onFail("");
                }
            }
        });
    }


    //report a successful purchase to the given url
    public static void doPostPaySucc(String url, int responseCode, String purchaseData, String dataSignature, final HttpRequestCallback callback) {
        // The purchase response code, data and signature go to the URL the caller passes, not the
        // fixed API endpoint, and without game id, token or promote value.
        Map<String, String> pmap = new HashMap<>();
        // Appending an empty string turns the int into its decimal text, so 0 is sent as "0".
        pmap.put("RESPONSE_CODE", responseCode + "");
        pmap.put("INAPP_PURCHASE_DATA", purchaseData);
        pmap.put("INAPP_DATA_SIGNATURE", dataSignature);
        UCommUtil.testMapInfo(pmap);
        SDKLog.d(TAG, "url:" + url);
        new HttpInvoker().postAsync(url, pmap, new HttpInvoker.OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                // Success requires this exact text character for character, so a reply with extra
                // spaces or another key order goes to onFail with the raw reply; there is no try
                // block, so a null reply throws out of the listener.
                if (result.equals("{\"status\":true,\"message\":\"success\"}")) {
                    // The caller gets the word success, not the server's reply.
                    callback.onSuccess("success");
                } else {
                    callback.onFail(result);
                }
            }
        });
    }

    //update role info
    public static void doUpadateRole(String status, String game_level, String role_name, String server_id) {
        // Takes no callback and returns before the reply; the token comes from Config's current
        // user, so a login must have succeeded first.
        Map<String, String> pmap = new HashMap<>();
        pmap.put("action", "system.update_role");
        pmap.put("game_id", Config.getInstance().getGameId());
        pmap.put("token", Config.getInstance().getmUser().getToken());
        pmap.put("status", status);
        pmap.put("game_level", game_level);
        pmap.put("role_name", role_name);
        pmap.put("server_id", server_id);
        pmap.put("promote", "17");

        UCommUtil.testMapInfo(pmap);
        SDKLog.d(TAG, "url:" + "https://m.sdkhost.example/api/index.php" + " action:" + pmap.get("action"));
        new HttpInvoker().postAsync("https://m.sdkhost.example/api/index.php", pmap, new HttpInvoker.OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                // Neither the reply nor a parse error reaches any caller; a reply without a
                // boolean status shows up only as an error in the SDK log.
                try {

                    SDKLog.d(TAG, "doGetGameURL result：" + result);
                    JSONObject jsonobject = new JSONObject(result);
                    jsonobject.getBoolean("status");


                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                }
            }
        });
    }

    /**
     * Records the af_complete_registration event with the server-reported login type as its
     * registration method, against the activity from JALBETRA.getActivity().
     */
    private static void doAppflyerRegist(String type) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        String eventName = "af_complete_registration";
        eventValue.put("af_registration_method", type);
        AppsFlyerLib.getInstance().trackEvent(JALBETRA.getActivity(), eventName, eventValue);
    }

    /**
     * Called only after a login reply flags a new user; it sends Config's current token and the
     * device number, with no promote value and no request log line.
     */
    private static void doGetLoginType() {
        Map<String, String> pmap = new HashMap<>();
        pmap.put("action", "user.get_login_type");
        pmap.put("game_id", Config.getInstance().getGameId());
        pmap.put("token", Config.getInstance().getmUser().getToken());
        pmap.put("device_no", Config.getDeviceNo());
        new HttpInvoker().postAsync("https://m.sdkhost.example/api/index.php", pmap, new HttpInvoker.OnResponsetListener() {

            @Override
            public void OnResponse(String result) {
                try {

                    SDKLog.d(TAG, "doGetLoginType result：" + result);
                    JSONObject jsonobject = new JSONObject(result);
                    // Only a true status records the registration; a false status or unparseable
                    // reply leaves nothing but log lines.
                    if (jsonobject.getBoolean("status")) {
                        doAppflyerRegist(jsonobject.getString("login_type"));
                    }


                } catch (Exception e) {
                    SDKLog.e(TAG, "activite error...", e);
                }
            }
        });
    }


}

/*
 * Wraps the SDK's HTTP calls to the account API, whose base address comes from
 * SDKConfig.GetDomain().ApiDomain, plus one upload to a tracking endpoint. bindGameAccount,
 * isBindAccount and trackHyenaChargeUpload block on OkHttp's synchronous execute(), so callers
 * must run them off the UI thread, as ErolabsManager does with new threads. queryUserCoins and
 * doGetGkUserByToken instead hand the request to SDKHttpRequestThread and report from its
 * onHttpResponse callback. Every API reply is read as JSON whose integer "result" is 0 on success.
 * Other codes, parse errors and I/O errors go to the caller's failure callback, with "-1" as the
 * error type for local failures.
 */
package com.ff.sdk_g18;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ErolabsHttpRequest {

    /**
     * The runtime class name, used as the Android log tag.
     */
    private final String TAG = this.getClass().getName();

    /**
     * Created lazily by getInstance(). It holds no per-request state, because every method builds
     * its own client and request.
     */
    private static ErolabsHttpRequest instance=null;
    /**
     * Posts a form body to accountBindGame, authorised by userInfo.token, and blocks the calling
     * thread until the reply arrives.
     */
    public void bindGameAccount(String game_id,String game_account,UserInfo userInfo,IGameAccountBindCallback callback){
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        String formatVal = "game_id=%s&game_account=%s&platform=EROLABS";
        String tempVal = String.format(formatVal,game_id,userInfo.user_id);

        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, tempVal);
        // The endpoint is built from the configured API domain, so SDKConfig must be initialised
        // before this runs.
        String urlVal = String.format("%s/accountBindGame",SDKConfig.GetDomain().ApiDomain);
        Request request = new Request.Builder()
                .url(urlVal)
                .method("POST", body)
                .addHeader("Authorization", userInfo.token)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
        try {
            // execute() blocks here; a network failure lands in the outer catch as onFailed("-1",
            // message).
            Response response = client.newCall(request).execute();
            String data = response.body().string();

            if(!data.isEmpty()){
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int result = jsonObject.getInt("result");
                    if (result==0){
                        callback.onSuccess();
                        F.d("gameAccountBind data:"+data);
                    }else if(402==result){
                        F.d("gameAccountBind data:"+data);
                    }
                    if (result!=0){
                        callback.onFailed(""+result,"accountBindGame failed");
                    }
                } catch (JSONException e) {
                    callback.onFailed("-1",e.getMessage());
                }
            }


        } catch (IOException e) {
            callback.onFailed("-1",e.getMessage());
        }

    }
    /**
     * Lazy singleton: the first caller creates the shared instance.
     */
    public static ErolabsHttpRequest getInstance() {
        if(instance==null)
            instance=new ErolabsHttpRequest();
        return instance;
    }
    /**
     * Result of doGetGkUserByToken; onLoginSuccess receives a UserInfo filled with user_id and
     * account.
     */
    protected interface IGetUserIdCallback{
        void onLoginSuccess(UserInfo userInfo);
        void onLoginFailed(String errType,String errorMsg);
    }
    public interface IGameAccountBindCallback{
        void onSuccess();
        void onFailed(String errType,String errorMsg);
    }
    /**
     * Used by isBindAccount; onSuccess gets the raw JSON text, so the caller reads fields such as
     * is_bound itself.
     */
    public interface HttpCallback{
        void onSuccess(String data);
        void onFailed(String errType,String errorMsg);
    }
    /**
     * Fetches the user's coin balance asynchronously; paycallback may be null, in which case the
     * result is only logged.
     */
    protected void queryUserCoins(Context context, IGetUserCoinsCallback paycallback){
        F.d("MsgQueryAndPay:");

        Map<String, String> headers = new HashMap<>();
        UserInfo userInfo = ErolabsManager.getInstance().getUserInfo();
        String tokenVal = "";
        // A guest who has bound an account uses the stored bind-account token; every other user
        // sends the manager's login token.
        if(userInfo.isGuest() && userInfo.isGuestBind()){
            tokenVal = userInfo.getBindAccountToken(context);
        }else
        {
            tokenVal = ErolabsManager.getInstance().getToken();
        }
        headers.put("Authorization",tokenVal);
        headers.put("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");
        String urlVal = String.format("%s/getUserCoins",SDKConfig.GetDomain().ApiDomain);

        SDKHttpRequestThread requestThread = new SDKHttpRequestThread(urlVal, null, new SDKHttpRequestThread.SDKHttpRequestThreadEvent() {
            @Override
            public void onHttpResponse(String data) {
                F.d("getUserCoins data:" + data);
                if (data!=null && !data.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.getInt("result");
                        if(result==0){
                            // On result 0 the integer "coins" is passed on; a missing "coins"
                            // field throws JSONException and ends as onFailed("-1", ...).
                            int coins = jsonObject.getInt("coins");
                            if(paycallback!=null)
                                paycallback.onSuccess(coins);
                        }else if(paycallback!=null){
                            // The server's "reason" is forwarded when present, otherwise the fixed
                            // text.
                            paycallback.onFailed(""+result,jsonObject.optString("reason","getUserCoins failed"));
                        }

                    } catch (JSONException  e) {
                        F.d("getUserCoins error:" +e.getMessage());
                        if(paycallback!=null)
                            paycallback.onFailed("-1",e.getMessage());
                    }

                }else if(paycallback!=null){
                    // A null or empty body is reported as onFailed("-1", "getUserCoins failed").
                    paycallback.onFailed("-1","getUserCoins failed");
                }

            }
        },false);
        requestThread.pushHeaders(headers);
        requestThread.start();
    }
    /**
     * Asks checkBindGameStatus whether the token's account is bound to game_id, blocking until the
     * reply; here an empty body is also reported through onFailed.
     */
    public void isBindAccount(String token,String game_id,HttpCallback callback){
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        String tempVal = String.format("game_id=%s&platform=EROLABS",game_id);
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, tempVal);
        String urlVal = String.format("%s/checkBindGameStatus",SDKConfig.GetDomain().ApiDomain);
        Request request = new Request.Builder()
                .url(urlVal)
                .method("POST", body)
                .addHeader("Authorization", token)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
        try {
            Response response = client.newCall(request).execute();
            String data = response.body().string();
            F.d("isBindAccount data:"+data);
            if(!data.isEmpty()){
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int result = jsonObject.getInt("result");
                    if (result==0){
                        // On result 0 the whole body is handed on; only "result" is checked here.
                        callback.onSuccess(data);
                    }else{
                        callback.onFailed(""+result,"checkBindGameStatus failed");
                    }
                } catch (JSONException e) {
                    callback.onFailed("-1",e.getMessage());
                }
            }else{
                callback.onFailed("-1","checkBindGameStatus failed");
            }


        } catch (IOException e) {
            callback.onFailed("-1",e.getMessage());
        }


    }
    /**
     * Resolves a login token to a user through getUserInfo, sending the token as the Authorization
     * header and an empty parameter map.
     */
    public void doGetGkUserByToken(String  tokenVal,IGetUserIdCallback callback){
        UserInfo _userInfo = new UserInfo();
        // Logs only whether a non-empty token was given, never the token itself.
        Log.d(TAG,"tokenVal received:"+(tokenVal!=null && !tokenVal.isEmpty()));

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization",tokenVal);
        Map<String, String > data = new HashMap<>();
        String urlVal = String.format("%s/getUserInfo?%s",SDKConfig.GetDomain().ApiDomain,
                SystemUtils.parseUrlParams(data));

        Log.d(TAG,"urlVal:"+ urlVal);

        SDKHttpRequestThread requestThread = new SDKHttpRequestThread(urlVal, null, new SDKHttpRequestThread.SDKHttpRequestThreadEvent() {
            @Override
            public void onHttpResponse(String data) {
                F.d("get userid:" + data);
                if (data!=null && !data.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);

                        int result = jsonObject.getInt("result");
                        // Success needs both result 0 and a "user_info" entry; missing user_id or
                        // account fields become empty strings rather than errors.
                        if(result==0 && jsonObject.has("user_info")){
                            JSONObject json_user_info = (JSONObject) jsonObject.get("user_info");
                            //user_id: (string) 用户id
                            _userInfo.user_id = json_user_info.has("user_id") ? json_user_info.getString("user_id") : "";
                            _userInfo.account = json_user_info.has("account") ? json_user_info.getString("account") : "";
                            boolean isGuest= _userInfo.isGuest();
                            F.d("mUserInfo.user_id:"+_userInfo.user_id + " isGuest:"+isGuest);
                            if(callback!=null)
                                callback.onLoginSuccess(_userInfo);
                        }else{
                            if(callback!=null){
                                // Failure replies forward the server's "reason", or "Server format
                                // error" without one; the error type is always "-1", not the
                                // server's result code.
                                String reasonVal = jsonObject.has("reason") ? jsonObject.getString("reason") : "Server format error";
                                callback.onLoginFailed("-1",reasonVal);
                            }
                        }

                    } catch (JSONException  e) {
                        if(callback!=null){
                            callback.onLoginFailed("-1",e.getMessage());
                        }
                    }
                } else {
                    if(callback!=null){
                        callback.onLoginFailed("-1","get user info failed");
                    }
                }
            }
        },false);

        requestThread.pushHeaders(headers);
        requestThread.start();
    }

    /**
     * Balance callback used by queryUserCoins and by ErolabsManager.showPay.
     */
    protected interface IGetUserCoinsCallback{
        void onSuccess(int coins);
        void onFailed(String errType,String errorMsg);
    }

    /**
     * Uploads a charge event as JSON to the tracking service.
     */
    public void trackHyenaChargeUpload(String Appkey,String Action,String UserId,String PlatformUserId,String OrderId,int Amount,String CurrencyCode,String Product){
        // The JSON text is built by hand: each string field goes through JSONObject.quote, which
        // adds the surrounding quotes and escapes special characters, while amount is written as a
        // bare integer, so Amount 500 gives "amount": 500.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();

        MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
        String tempVal = "{\n" +
                "  \"appKey\": "+JSONObject.quote(Appkey)+",\n" +
                "  \"action\": "+JSONObject.quote(Action)+",\n" +
                "  \"userId\": "+JSONObject.quote(UserId)+",\n" +
                "  \"platformUserId\": "+JSONObject.quote(PlatformUserId)+",\n" +
                "  \"orderId\": "+JSONObject.quote(OrderId)+",\n" +
                "  \"amount\": "+Amount+",\n" +
                "  \"currencyCode\": "+JSONObject.quote(CurrencyCode)+",\n" +
                "  \"product\": "+JSONObject.quote(Product)+"\n" +
                "}";

        RequestBody body = RequestBody.create(mediaType, tempVal);
        String urlVal = "https://trace.example/api/trace/request";
        Request request = new Request.Builder()
                .url(urlVal)
                .method("POST", body)
                .addHeader("Content-Type", "application/json; charset=UTF-8")
                .build();
        try {
            // Blocks on the network; an IOException is rethrown unchecked, so the calling thread
            // sees a RuntimeException instead of any callback.
            Response response = client.newCall(request).execute();
            String data = response.body().string();
            Log.d("ffsdk","upload json:"+tempVal);
            Log.d("ffsdk","HyenaChargeUpload data:"+data);
            if(!data.isEmpty()){
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The reply is parsed only to read "result". Its value and any JSONException
                    // are ignored, so this method reports nothing back to the caller.
                    jsonObject.getInt("result");
                } catch (JSONException ignored) {

                }
            }


        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

}

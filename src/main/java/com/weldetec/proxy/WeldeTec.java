/*
 * Implements the DoBase channel operations with dialogs instead of a real account or payment
 * service. Login asks for a puid and stores it as the UserInfo uid. Logout, account switch and
 * payment let the tester pick the outcome that is sent through callback. A confirmed payment is
 * followed by a signed POST to the pay_service upload endpoint, and its JSON reply decides the
 * final PAY result.
 */
package com.weldetec.proxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.weldetec.DoBase;
import com.weldetec.domain.UserInfo;
import com.weldetec.enumer.Callback;
import com.weldetec.enumer.ResultStatus;
import com.weldetec.interfaces.DoResponse;
import com.weldetec.utils.Signature;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeldeTec extends DoBase {

    /**
     * Order id from the latest payWithDoParam call, which onPaySuccess reads when it signs and
     * posts the payment. A second payment started before the first is confirmed overwrites it.
     */
    private String orderId;

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialisation makes that creation happen only once.
     */
    private static class SingletonHolder {

        private static final WeldeTec INSTANCE = new WeldeTec();
    }

    private WeldeTec() { }

    public static WeldeTec getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Before initialisation no dialog is shown and LOGIN reports ERROR_INIT_FAILURE at once. After
     * initialisation the result arrives only when the user closes the puid dialog.
     */
    public void login(int loginType) {
        if (initialized) {
            //登录模拟
            PuidLoginDialog tDialog = new PuidLoginDialog(currentActivity);
            tDialog.callLogin(new PuidLoginDialog.PuidLoginResult() {

                @Override
                public void onPuidLoginSuccess(String pPuid) {
                    UserInfo.getInstance().setUid(pPuid);
                    callback(Callback.LOGIN, ResultStatus.FINISHED);
                }

                @Override
                public void onPuidLoginCancel() {
                    callback(Callback.LOGIN, ResultStatus.ERROR_LOGIN_FAILURE);
                }
            });
        } else {
            callback(Callback.LOGIN, ResultStatus.ERROR_INIT_FAILURE);
        }
    }

    public void logout() {
        // Because the dialog is not cancelable, the tester must choose either success or failure
        // for LOGOUT.
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setMessage("BASE注销测试")
                .setCancelable(false)
                .setPositiveButton("注销成功", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        callback(Callback.LOGOUT, ResultStatus.FINISHED);
                    }
                })
                .setNegativeButton("注销失败", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        callback(Callback.LOGOUT, ResultStatus.ERROR_LOGOUT_FAILURE);
                    }
                });
        builder.create().show();
    }

    public void switchAccount() {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setMessage("BASE切换帐号测试")
                .setCancelable(false)
                .setPositiveButton("弹出登录", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // login(0) only shows the puid dialog, so SWITCH_ACCOUNT reports
                        // FINISHED_SWITCH_LOGIN before the user answers. The LOGIN outcome follows
                        // separately.
                        login(0);
                        callback(Callback.SWITCH_ACCOUNT, ResultStatus.FINISHED_SWITCH_LOGIN);
                    }
                })
                .setNegativeButton("不弹登录", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        callback(Callback.SWITCH_ACCOUNT, ResultStatus.FINISHED_SWITCH_EXISTS_LOGIN);
                    }
                })
                .setNeutralButton("切换失败", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        callback(Callback.SWITCH_ACCOUNT, ResultStatus.ERROR_SWITCH_ACCOUNT_FAILURE);
                    }
                });
        builder.create().show();
    }

    /**
     * Completes INIT with FINISHED whatever the result payload holds.
     */
    protected void initialized(JSONObject result) {
        callback(Callback.INIT, ResultStatus.FINISHED);
    }

    /**
     * The dialog is not cancelable, so one of its two buttons must end it, and that button decides
     * the PAY result.
     */
    protected void payWithDoParam(JSONObject doParam) {
        orderId = doParam.optString("order");
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setMessage("BASE支付测试")
                .setCancelable(false)
                .setPositiveButton("支付成功", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        onPaySuccess();
                    }
                })
                .setNegativeButton("支付失败", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        callback(Callback.PAY, ResultStatus.ERROR_PAY_FAILURE);
                    }
                });
        builder.create().show();
    }

    private void onPaySuccess() {
        // Signs, in this order, the channel, the app id, a null slot, the order id, flag 0 and the
        // app key. The posted map below repeats all of these except the null slot and the key, and
        // sends the flag as "0".
        String tSign = Signature.newSignature(new Object[]{channel(),
                configure.getAppId(),
                null,
                orderId,
                0,
                configure.getAppKey()}).toString();
        Map<String, String> param = new HashMap<>();
        param.put("channelId", channel());
        param.put("appId", String.valueOf(configure.getAppId()));
        param.put("porder", orderId);
        param.put("flag", "0");
        param.put("sign", tSign);

        DoResponse<JSONObject> response = new DoResponse<JSONObject>() {

            @Override
            public void exception(Exception ex) {
                // Any exception passed here ends the payment as ERROR_PAY_FAILURE, the same result
                // as pressing the failure button.
                callback(Callback.PAY, ResultStatus.ERROR_PAY_FAILURE);
            }

            @Override
            public void success(JSONObject result) {
                // The raw JSON reply is shown to the tester before it is interpreted.
                Toast.makeText(currentActivity, result.toString(), Toast.LENGTH_LONG).show();

                // Any reply that carries a "code" field counts as a failure, whatever that field
                // holds. A reply without one counts as paid and gives FINISHED.
                if (result.has("code")) {
                    callback(Callback.PAY, ResultStatus.ERROR_PAY_FAILURE);
                } else {
                    callback(Callback.PAY, ResultStatus.FINISHED);
                }
            }
        };
        jsonObjectRequest(url() + "/pay_service/upload_async", "do_method_post", param, response);
    }

    /**
     * Returns the uid that the last successful login stored in UserInfo.
     */
    public String token() {
        return UserInfo.getInstance().getUid();
    }
}

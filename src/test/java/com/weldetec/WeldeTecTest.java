/*
 * Drives WeldeTec as a game would, under Robolectric. Each test inits on a fresh activity with a
 * listener that records "JOB STATUS" strings, so results[0] is INIT FINISHED. The tests then open
 * the SDK's dialogs and press their buttons by label. press, puidField and awaitResult are shared
 * with Example. The pay test starts PayService on port 8765 and polls until its background
 * callback lands.
 */
package com.weldetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.weldetec.proxy.DoApplication;
import com.weldetec.proxy.WeldeTec;
import com.weldetec.utils.Signature;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PayService;

@RunWith(RobolectricTestRunner.class)
public class WeldeTecTest {

    private final List<String> results = new ArrayList<>();
    private final WeldeTec sdk = WeldeTec.getInstance();

    @Before
    public void initAsGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(game, (callback, status) -> results.add(callback + " " + status));
    }

    /** Presses the latest dialog's button that shows the given text, as a player would. */
    static void press(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && text.contentEquals(button.getText())) {
                button.performClick();
                // Idling runs what the click posted, such as the dismissal, the listener callback
                // or the next dialog, before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static EditText puidField() {
        // Assumes the latest dialog's custom view is the EditText itself; any other view makes the
        // cast fail.
        return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    /** Runs the main looper until the background request has reported. */
    static void awaitResult(List<String> results, int count) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms, about five seconds. On timeout it returns quietly, and
        // the caller's assertion reports the miss. Sleeping lets the request thread finish, and
        // idling delivers its main.post.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void appStartsAsDoApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DoApplication);
    }

    @Test
    public void initReadsConfigurationAndFinishes() {
        assertEquals(List.of("INIT FINISHED"), results);
        assertTrue(sdk.initialized);
    }

    @Test
    public void loginStoresPuidAndPrefillsNextDialog() {
        sdk.login(0);
        puidField().setText("player1");
        press("确定");
        // Index 0 holds INIT FINISHED, so the first login result is at index 1; the token is the
        // accepted puid.
        assertEquals("LOGIN FINISHED", results.get(1));
        assertEquals("player1", sdk.token());

        // The accepted puid prefills this dialog. A blank entry is rejected with a toast, and the
        // dialog after it opens empty.
        sdk.login(0);
        assertEquals("player1", puidField().getText().toString());
        puidField().setText("  ");
        press("确定");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("LOGIN ERROR_LOGIN_FAILURE", results.get(2));

        sdk.login(0);
        assertEquals("", puidField().getText().toString());
        press("取消");
        // Back is pressed on the dialog directly, so the looper is idled by hand. Both cancel and
        // back report LOGIN ERROR_LOGIN_FAILURE, at indices 3 and 4.
        sdk.login(0);
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("LOGIN ERROR_LOGIN_FAILURE", "LOGIN ERROR_LOGIN_FAILURE"), results.subList(3, 5));
    }

    @Test
    public void loginBeforeInitFails() {
        // Undoes setup's init, so login reports ERROR_INIT_FAILURE instead of opening a dialog.
        sdk.initialized = false;
        sdk.login(0);
        assertEquals("LOGIN ERROR_INIT_FAILURE", results.get(1));
    }

    @Test
    public void logoutReportsEachButton() {
        sdk.logout();
        press("注销成功");
        sdk.logout();
        press("注销失败");
        assertEquals(List.of("INIT FINISHED", "LOGOUT FINISHED", "LOGOUT ERROR_LOGOUT_FAILURE"), results);
    }

    @Test
    public void switchAccountReportsEachButton() {
        // 弹出登录 reports FINISHED_SWITCH_LOGIN and opens the puid dialog. Cancelling that dialog
        // adds its own LOGIN failure, which is why five results are expected.
        sdk.switchAccount();
        press("弹出登录");
        assertEquals("请输入Puid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press("取消");
        sdk.switchAccount();
        press("不弹登录");
        sdk.switchAccount();
        press("切换失败");
        assertEquals(List.of("INIT FINISHED", "SWITCH_ACCOUNT FINISHED_SWITCH_LOGIN", "LOGIN ERROR_LOGIN_FAILURE",
                "SWITCH_ACCOUNT FINISHED_SWITCH_EXISTS_LOGIN", "SWITCH_ACCOUNT ERROR_SWITCH_ACCOUNT_FAILURE"), results);
    }

    @Test
    public void payUploadsSignedOrderToPayService() throws Exception {
        // No server is running yet; 支付失败 reports failure without awaiting any request.
        sdk.pay(new JSONObject().put("order", "A1001"));
        press("支付失败");
        assertEquals("PAY ERROR_PAY_FAILURE", results.get(1));

        HttpServer server = PayService.start(8765);
        try {
            // The unpaid reply carries a code, which gives PAY ERROR_PAY_FAILURE. The toast shows
            // the JSON reply, whose porder echoes the order that was sent.
            sdk.pay(new JSONObject().put("order", "A1001"));
            press("支付成功");
            awaitResult(results, 3);
            assertEquals("PAY ERROR_PAY_FAILURE", results.get(2));
            assertEquals("A1001", new JSONObject(ShadowToast.getTextOfLatestToast()).getString("porder"));

            // With paid set, the reply has no code field, and the result is PAY FINISHED.
            PayService.paid = true;
            sdk.pay(new JSONObject().put("order", "A1002"));
            press("支付成功");
            awaitResult(results, 4);
            assertEquals("PAY FINISHED", results.get(3));
        } finally {
            // Resets the shared static flag and frees the port even if an assertion failed, so
            // later tests see an unpaid, stopped service.
            PayService.paid = false;
            server.stop(0);
        }

        // With the server stopped, the connection fails, and that exception arrives on the main
        // thread as PAY ERROR_PAY_FAILURE.
        sdk.pay(new JSONObject().put("order", "A1003"));
        press("支付成功");
        awaitResult(results, 5);
        assertEquals("PAY ERROR_PAY_FAILURE", results.get(4));
    }

    /**
     * The null is skipped, and 10001L and 0 append as decimal text.
     */
    @Test
    public void signatureIsMd5OfJoinedValuesSkippingNull() {
        // echo -n "weldetec10001A10010test-app-key" | md5sum
        assertEquals("bae82e304b6a377deba3158480958094",
                Signature.newSignature(new Object[]{"weldetec", 10001L, null, "A1001", 0, "test-app-key"}).toString());
    }
}

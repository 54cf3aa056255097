/*
 * Plays the game's side of the flow under Robolectric. It inits WeldeTec with a listener that
 * prints each result, logs in by typing a puid and pressing the dialog's 确定 button, prints the
 * token, then pays an order and presses 支付成功. The payment waits for the background request to
 * report. If nothing answers at the configured url, the run ends in PAY ERROR_PAY_FAILURE, as
 * WeldeTecTest shows.
 */
package com.weldetec;

import static com.weldetec.WeldeTecTest.awaitResult;
import static com.weldetec.WeldeTecTest.press;
import static com.weldetec.WeldeTecTest.puidField;

import android.app.Activity;

import com.weldetec.proxy.WeldeTec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's part, run by: mvn test -Dtest=Example -Dpuid=player1 -Dorder=A1001
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    private final List<String> results = new ArrayList<>();

    @Test
    public void playGame() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WeldeTec sdk = WeldeTec.getInstance();
        sdk.init(game, (callback, status) -> {
            results.add(callback + " " + status);
            System.out.println("callback: " + callback + " " + status);
        });

        sdk.login(0);
        puidField().setText(System.getProperty("puid", "player1"));
        press("确定");
        printToast();
        System.out.println("token: " + sdk.token());

        sdk.pay(new JSONObject().put("order", System.getProperty("order", "A1001")));
        // Counted before the press, so that awaitResult waits for exactly the one callback the
        // payment adds.
        int payResult = results.size() + 1;
        press("支付成功");
        awaitResult(results, payResult);
        printToast();
    }

    private static void printToast() {
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}

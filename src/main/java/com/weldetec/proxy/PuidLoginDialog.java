/*
 * Prompts for a puid in an input dialog that is pre-filled with the value last saved in the
 * private "puid" preferences file, and reports the outcome to a PuidLoginResult listener.
 * Confirming trims and saves the text, even when it is blank, and reports success only for a
 * non-empty value. dismiss() reports a cancel only while the confirmed text is empty. Callers
 * construct the dialog, then call callLogin, which shows it and registers the listener.
 */
package com.weldetec.proxy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

public class PuidLoginDialog {

    /**
     * Last confirmed entry. It stays empty until the positive button is pressed, which is why
     * dismiss() treats a back press, a cancel or a blank entry as a failed login.
     */
    String puidStr = "";
    Context context = null;
    Dialog dialog = null;

    PuidLoginResult mLoginResultListen;

    protected static final String DEFAULT_PUID = "";

    public PuidLoginDialog(Context context) {
        this.context = context;
        final EditText edit = new EditText(context);
        edit.setText(getPuid());
        dialog = new AlertDialog.Builder(context).setTitle("请输入Puid")
                .setIcon(android.R.drawable.ic_dialog_info).setView(edit).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        puidStr = edit.getText().toString().trim();
                        storePuid(puidStr);
                        // A blank entry is still stored above, so the next dialog opens empty.
                        // Success is not reported for it, and dismiss() below reports the cancel
                        // instead.
                        if (puidStr.length() > 0) {
                            if (mLoginResultListen != null) {
                                mLoginResultListen.onPuidLoginSuccess(puidStr);
                            }
                        }
                        dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener, the click only closes the dialog through
                        // AlertDialog's default button handling, so no toast or cancel callback
                        // happens.
                        if (mLoginResultListen != null) {
                            dismiss();
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dismiss();
                    }
                }).create();
    }

    /**
     * 存储puid
     */
    private void storePuid(String puid) {
        // commit writes synchronously.
        SharedPreferences sp = context.getSharedPreferences("puid", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("puid", puid);
        editor.commit();
    }

    private String getPuid() {
        SharedPreferences sp = context.getSharedPreferences("puid", Context.MODE_PRIVATE);
        return sp.getString("puid", DEFAULT_PUID);
    }

    public void dismiss() {
        // With a non-empty entry this does nothing, because the AlertDialog has already closed
        // itself after the button click.
        if (puidStr.length() <= 0) {
            dialog.dismiss();
            Toast.makeText(context, "账号不能为空", Toast.LENGTH_SHORT).show();
            if (mLoginResultListen != null) {
                mLoginResultListen.onPuidLoginCancel();
            }

        }

    }

    public void callLogin(PuidLoginResult pResult) {
        this.dialog.show();
        mLoginResultListen = pResult;
    }

    public interface PuidLoginResult {
        void onPuidLoginSuccess(String pPuid);
        void onPuidLoginCancel();
    }

}

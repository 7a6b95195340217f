/*
 * Builds the app's custom message dialogs on the activity given at construction, plus a static
 * text-entry prompt. Each showDialog variant gets a title-less dialog with a transparent window
 * background from createDialog, sets its text and wires the buttons. The close flag makes the OK
 * button also finish the activity. onDestory drops the activity reference, so no showDialog call
 * may follow it.
 */
package com.syrarix.fingerprint_factorytest.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrarix.fingerprint_factorytest.R;

public class DialogUtil {

    private static final String TAG = "DialogUtil";
    private Activity mActivity;

    public DialogUtil(Activity act) {

        mActivity = act;
    }

    /**
     * Shared by every showDialog variant; the colour 0 is fully transparent, so only the layout's
     * own drawing is visible.
     */
    private Dialog createDialog(int layoutId) {
        Log.d(TAG, "createDialog()...");
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(layoutId);
        Log.d(TAG, "createDialog()...end");
        return dialog;
    }

    /**
     * Single-button message; the button only dismisses, and with close set it also finishes the
     * activity.
     */
    public void showDialog(String text, final boolean close) {
        final Dialog dialog = createDialog(R.layout.dialog_layout);
        TextView dialog_text = dialog.findViewById(R.id.dialog_text);
        Button btn = dialog.findViewById(R.id.dialog_button);
        dialog_text.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (close) {
                    mActivity.finish();
                }

            }
        });
        dialog.show();
    }

    /**
     * Single-button message with a callback. onOK runs from the button with the clicked view, and
     * also from the dismiss listener with a null view, including when the button's own dismiss
     * triggers that listener, so the callback must accept null.
     */
    public void showDialog(String text, final View.OnClickListener onOK, final boolean close) {
        final Dialog dialog = createDialog(R.layout.dialog_layout);
        TextView dialog_text = dialog.findViewById(R.id.dialog_text);
        Button btn = dialog.findViewById(R.id.dialog_button);
        dialog_text.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onOK.onClick(v);
                if (close) {
                    mActivity.finish();
                }

            }
        });
        // Runs on every dismissal, such as the back key, so onOK is reached even if the button is
        // never pressed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                onOK.onClick(null);

            }
        });
        dialog.show();
    }

    /**
     * Two-button confirmation: OK dismisses and then calls onOK with the button's view, while
     * Cancel only dismisses and calls nothing.
     */
    public void showDialog(String text, final View.OnClickListener onOK) {
        final Dialog dialog = createDialog(R.layout.dialog_cancel_layout);
        TextView dialog_text = dialog.findViewById(R.id.dialog_cancel_text);
        Button btnOK = dialog.findViewById(R.id.dialog_ok);
        Button btnCancel = dialog.findViewById(R.id.dialog_cancel);
        dialog_text.setText(text);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onOK.onClick(v);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Clears the activity reference so the helper no longer holds the activity once it is
     * destroyed.
     */
    public void onDestory() {
        Log.d(TAG, "onDestory()...");
        mActivity = null;
    }

    public interface OnEditDialogListener {
        void onEditComplete(String input);

    }

    /**
     * Shows a system alert with an EditText whose input type comes from editType, e.g. an
     * InputType constant. OK passes the typed text, possibly empty, to the listener, and Cancel
     * passes null, so null means the user declined. A null listener is allowed.
     */
    public static void alertEdit(Context context, String title, int editType, OnEditDialogListener listener) {
        final EditText editText = new EditText(context);
        editText.setInputType(editType);
        new AlertDialog.Builder(context).setTitle(title)
                .setIcon(android.R.drawable.sym_def_app_icon)
                .setView(editText)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onEditComplete(editText.getText().toString());
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onEditComplete(null);
                        }
                    }
                })
                .show();
    }
}

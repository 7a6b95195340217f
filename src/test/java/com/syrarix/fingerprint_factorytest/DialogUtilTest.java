/*
 * Checks the dialogs built by DialogUtil on a live MainActivity, finding each one through
 * Robolectric's latest-dialog shadows and clicking its buttons. The one-button message closes its
 * screen, the OK/cancel dialog calls back only on OK, and the edit dialog passes either the typed
 * text or null.
 */
package com.syrarix.fingerprint_factorytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.syrarix.fingerprint_factorytest.utils.DialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {
    @Test
    public void oneButtonDialogClosesItsScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The true flag makes the single button finish the activity as well as dismiss the dialog.
        new DialogUtil(activity).showDialog("sensor missing", true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("sensor missing", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        dialog.findViewById(R.id.dialog_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okCancelDialogCallsBackOnlyOnOk() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        List<Object> clicks = new ArrayList<>();
        DialogUtil util = new DialogUtil(activity);
        // The same instance shows a second dialog after the first is cancelled, and
        // getLatestDialog returns the newest one.
        util.showDialog("erase?", clicks::add);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(clicks.isEmpty());
        util.showDialog("erase?", clicks::add);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(1, clicks.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editDialogGivesTheTextOnOkAndNullOnCancel() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        List<String> inputs = new ArrayList<>();
        DialogUtil.alertEdit(activity, "module", InputType.TYPE_CLASS_TEXT, inputs::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("M42");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The callback is only seen after the main looper is idled, so each click is followed by
        // idle().
        shadowOf(Looper.getMainLooper()).idle();
        DialogUtil.alertEdit(activity, "module", InputType.TYPE_CLASS_TEXT, inputs::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("M42", inputs.get(0));
        // Cancel delivers null, which the list records as the second entry.
        assertNull(inputs.get(1));
    }
}

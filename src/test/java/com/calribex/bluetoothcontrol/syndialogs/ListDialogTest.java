/*
 * Uses the singleton list dialog twice on one activity. Cancelling dismisses it without calling
 * the listener; picking a row then dismisses it and hands the listener the item itself.
 */
package com.calribex.bluetoothcontrol.syndialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.calribex.bluetoothcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListDialogTest {

    @Test
    public void cancelClosesWithoutPickAndPickHandsTheItemOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> picked = new ArrayList<>();
        ListDialog.getInstance().CreateListDialog(activity, List.of("A", "B"), picked::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The cancel view closes the dialog without reaching the listener, so picked stays empty.
        dialog.findViewById(R.id.aar_iv_dialoglist_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(picked.isEmpty());

        ListDialog.getInstance().CreateListDialog(activity, List.of("A", "B"), picked::add);
        dialog = ShadowDialog.getLatestDialog();
        // Position 1 is "B"; the listener gets the item rather than the index, which the activity
        // relies on when it casts it to an address.
        shadowOf((ListView) dialog.findViewById(R.id.aar_lv_dialoglist_content)).performItemClick(1);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("B"), picked);
    }
}

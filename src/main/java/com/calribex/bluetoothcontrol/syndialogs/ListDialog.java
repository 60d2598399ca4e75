/*
 * Builds and shows a modal list dialog: it inflates a layout, fills its ListView through
 * DialogListAdapter, and hands the tapped element to a ListDialogListen callback before closing.
 * Callers reach the class through getInstance, which lazily creates one shared object with
 * double-checked locking. The object keeps no other state, so each CreateListDialog call builds
 * its own independent Dialog.
 */
package com.calribex.bluetoothcontrol.syndialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calribex.bluetoothcontrol.R;
import com.calribex.bluetoothcontrol.adapter.DialogListAdapter;

import java.util.List;

public class ListDialog {

    /**
     * Declared volatile so that a thread which sees a non-null value in the unlocked first check
     * also sees a fully constructed object.
     */
    private static volatile ListDialog instance = null;
    public static ListDialog getInstance() {
        if (instance == null) {
            synchronized (ListDialog.class) {
                if (instance == null) {
                    instance = new ListDialog();
                }
            }
        }
        return instance;
    }

    public interface ListDialogListen {
        /**
         * Receives the element taken from the list at the tapped position, not the numeric index.
         */
        void getItemPostion(Object pos);
    }

    public Dialog getDialog(Context context, View view) {
        // Wraps the given view in a Dialog styled with MyLoadDialog, so every list dialog shares
        // that theme.
        Dialog dialog = new Dialog(context, R.style.MyLoadDialog);
        dialog.setContentView(view);
        return dialog;
    }

    public void CreateListDialog(final Context mContext, final List<?> listContents, final ListDialogListen listener) {
        // With a null context nothing is inflated or shown, and the listener is never called.
        if (mContext != null) {
            View mView = LayoutInflater.from(mContext).inflate(R.layout.aar_dialog_list, null);
            final Dialog mDialog = getDialog(mContext, mView);
            // The back key cannot close the dialog, so it closes only through an item tap or the
            // cancel icon.
            mDialog.setCancelable(false);
            Window dialogWindow = mDialog.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            // Sizes are in pixels and are written into the attribute object that getAttributes
            // returns.
            p.width = 800;
            p.height = 600;

            final ListView lv_content = mView.findViewById(R.id.aar_lv_dialoglist_content);
            ImageView iv_cancel = mView.findViewById(R.id.aar_iv_dialoglist_cancel);

            DialogListAdapter dialogAdapter = new DialogListAdapter(mContext, (List<Object>) listContents);
            lv_content.setAdapter(dialogAdapter);
            lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        // The position indexes the caller's list directly, so tapping the third
                        // row delivers listContents.get(2).
                        listener.getItemPostion(listContents.get(position));
                    }
                    // The dialog closes after a tap even when no listener was given.
                    mDialog.dismiss();
                }
            });
            iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels without calling the listener, so the caller is never told that no
                    // item was chosen.
                    mDialog.cancel();
                }
            });
            mDialog.show();
        }
    }
}

/*
 * Shows each list item as one text row, using the item's toString().
 */
package com.calribex.bluetoothcontrol.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** 每项一行文字 */
public class DialogListAdapter extends ArrayAdapter<Object> {

    public DialogListAdapter(Context context, List<Object> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}

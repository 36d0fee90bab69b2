/*
 * A list row that inflates its layout into itself and shows a device's name and MAC address in two
 * text views.
 */
package com.callarel.thermometer.page.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callarel.thermometer.R;

public class DevConnItemView extends RelativeLayout
{
    private TextView nameView;
    private TextView macView;

    public DevConnItemView(Context context)
    {
        this(context, null);
    }

    public DevConnItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DevConnItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors end here. The layout is inflated with this view as root, so the two
     * text views are children of the row itself.
     */
    public DevConnItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context, R.layout.view_devconn_item, this);
        nameView = findViewById(R.id.view_devconn_item_name);
        macView = findViewById(R.id.view_devconn_item_sn);
    }

    public void setData(String tempSN, String mac)
    {
        // The name is upper-cased and every 'E' is removed, e.g. "rn-e21" becomes "RN-21". A null
        // tempSN would throw here.
        nameView.setText(tempSN.toUpperCase().replace("E", ""));
        macView.setText(mac);
    }
}

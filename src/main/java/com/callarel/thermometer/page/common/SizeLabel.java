/*
 * Tag handler for Html.fromHtml that gives text inside custom size tags one fixed text size. The
 * opening tag records where the tagged text starts in the output. The closing tag spans from that
 * point to the current end, using an absolute size converted from dp to pixels.
 */
package com.callarel.thermometer.page.common;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermometer.ThermometerApp;

import org.xml.sax.XMLReader;

public class SizeLabel implements Html.TagHandler
{
    private int startIndex = 0;
    private int stopIndex = 0;
    /**
     * Size in dp, fixed per instance; no attribute on the tag is read.
     */
    private int size;

    public SizeLabel(int size)
    {
        this.size = size;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output,
                          XMLReader xmlReader)
    {
        // Tag names match in any case; all other tags are ignored.
        if (tag.toLowerCase().equals("size"))
        {
            if (opening)
            {                                   // 开始标签
                startIndex = output.length();   // 保记下开始标记的位置
            }
            else
            {                                       // 结束标签
                stopIndex = output.length();         // 保记下结束标记的位置
                // Example: if the output is "Temp: " (6 chars) at the opening tag and "36.5" is
                // added before the closing tag, the span covers [6, 10). Only one start is stored,
                // so each closing tag spans back to the most recent opening tag.
                output.setSpan(new AbsoluteSizeSpan(UiUtils.dip2px(ThermometerApp.get(), size)), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}

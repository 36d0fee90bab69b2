/*
 * Dialog that asks for a temperature sampling interval of 1, 2, 3, 4, 5 or 10 minutes and then
 * opens a measuring page with it. Six radio buttons share this dialog as their checked listener,
 * which keeps only one of them checked at a time. On confirm, the checked button's id is mapped to
 * minutes and a MeasurePageView is built with that value and shown through the ThermometerFeature;
 * only then does the base confirm run. With nothing checked, a toast is shown instead and the base
 * confirm is skipped.
 */
package com.callarel.thermometer.page.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.callarel.thermcore.BaseDialog;
import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.app.feature.ManagedContext;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerFeature;
import com.callarel.thermometer.page.home.MeasurePageView;

public class RecordTypeSelectionDialog extends BaseDialog implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Holds the six interval buttons, which onCheckedChanged handles as one exclusive group.
     */
    private RadioButton[] radioButtons;

    public RecordTypeSelectionDialog(Context context)
    {
        super(context);
        setTitle(context.getString(R.string.measure_record_unit));
        setConfirmViewAttr(context.getString(R.string.measure_start), Color.WHITE, context.getDrawable(R.drawable.drawable_btn));
        setCancelViewAttr(context.getString(R.string.general_cancel), Color.BLACK, context.getDrawable(R.drawable.drawable_btn2));
        setMainContentView(LayoutInflater.from(context).inflate(R.layout.dialog_recordtype_selection, null));
        // The order here does not matter. The switch in onConfirm maps ids to minutes, so a new
        // button must be added in both places.
        radioButtons = new RadioButton[]{
                findViewById(R.id.one),
                findViewById(R.id.two),
                findViewById(R.id.three),
                findViewById(R.id.four),
                findViewById(R.id.five),
                findViewById(R.id.ten)
        };
        bindRadioBtnsEvent();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Only checks matter. Unchecking the other buttons re-enters this listener with isChecked
        // false, and that call does nothing. Example: checking 'three' unchecks the other five and
        // marks only 'three' as selected.
        if (isChecked)
        {
            int selectId = buttonView.getId();
            for (RadioButton rb : radioButtons)
            {
                if (rb.getId() != selectId)
                {
                    rb.setChecked(false);
                    // Selected state follows checked state, so state-based drawables can style the
                    // chosen button.
                    rb.setSelected(false);
                }
                else
                {
                    rb.setSelected(true);
                }
            }
        }
    }

    @Override
    protected void onConfirm()
    {
        RadioButton checkedRadioBtn = findcheckedRadioBtn();
        if (checkedRadioBtn == null)
        {
            // super.onConfirm is not called on this path, so the base confirm handling is skipped
            // and the user can still pick an interval.
            UiUtils.showToastText(getContext(), "您还未选择温度采集间隔～");
        }
        else
        {
            // Starts at 10, so an id not covered by the switch falls back to a 10-minute interval.
            int minutes = 10;
            switch (checkedRadioBtn.getId())
            {
                case R.id.one:
                    minutes = 1;
                    break;
                case R.id.two:
                    minutes = 2;
                    break;
                case R.id.three:
                    minutes = 3;
                    break;
                case R.id.four:
                    minutes = 4;
                    break;
                case R.id.five:
                    minutes = 5;
                    break;
                case R.id.ten:
                    minutes = 10;
                    break;
            }
            ManagedContext mc = ManagedContext.of(getContext());
            ThermometerFeature thermometerEarFeature = mc.queryFeature(ThermometerFeature.class);
            // E.g. the 'two' button gives MeasurePageView(context, 2).
            MeasurePageView measurePageView = new MeasurePageView(getContext(), minutes);
            thermometerEarFeature.showPage(measurePageView);
            super.onConfirm();
        }
    }

    private void bindRadioBtnsEvent()
    {
        for (RadioButton rb : radioButtons)
        {
            rb.setOnCheckedChangeListener(this);
        }
    }

    private RadioButton findcheckedRadioBtn()
    {
        // Returns the first checked button in array order, or null when none is checked.
        for (RadioButton rb : radioButtons)
        {
            if (rb.isChecked())
            {
                return rb;
            }
        }
        return null;
    }
}

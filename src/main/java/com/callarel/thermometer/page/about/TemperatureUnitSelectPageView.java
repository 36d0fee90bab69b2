/*
 * Picker page for the temperature display unit, built like the measure-type picker. Two radio
 * buttons use their view selected state to hold the choice. The constructor selects the button
 * that matches the app's current unit. Checking a button unchecks and deselects the other. On back
 * the selected button's id is saved as the unit, and if nothing is selected a toast is shown and
 * the back press is kept.
 */
package com.callarel.thermometer.page.about;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.callarel.thermcore.app.common.UiUtils;
import com.callarel.thermcore.app.ui.view.PageView;
import com.callarel.thermometer.R;
import com.callarel.thermometer.ThermometerApp;

public class TemperatureUnitSelectPageView extends PageView implements CompoundButton.OnCheckedChangeListener {

    private RadioButton[] radioButtons;

    public TemperatureUnitSelectPageView(Context context) {
        super(context);
        setPageTitle(context.getString(R.string.temperature_uinit));
        setPageContentView(LayoutInflater.from(context).inflate(R.layout.view_temperatureunit_page, null));
        radioButtons = new RadioButton[]{findViewById(R.id.sheshidu),
                findViewById(R.id.huashidu)};
        // Only the selected state is set, so neither button starts out checked and the saved value
        // comes from isSelected.
        RadioButton button = ThermometerApp.get().isSheTemperatureUnit() ? radioButtons[0] : radioButtons[1];
        button.setSelected(true);
        bindRadioBtnsEvent();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener fires again for the button being unchecked, with isChecked false, and this
        // guard skips that call.
        if (isChecked) {
            for (RadioButton radioButton:radioButtons) {
                if (radioButton.getId() != buttonView.getId()) {
                    radioButton.setChecked(false);
                    radioButton.setSelected(false);
                } else {
                    radioButton.setSelected(true);
                }
            }
        }
    }

    @Override
    public boolean onBack() {
        RadioButton button = findcheckedRadioBtn();
        // With nothing selected the unit is not changed and the page stays open.
        if (button == null) {
            UiUtils.showToastText(getContext(), "您还未选择温度显示单位～");
            return true; // 消耗掉
        }
        // Stores true when the sheshidu button is selected and false for huashidu.
        ThermometerApp.get().setTemperatureUnit(button.getId() == R.id.sheshidu);
        return super.onBack();
    }

    private void bindRadioBtnsEvent() {
        for (RadioButton radioButton: radioButtons) {
            radioButton.setOnCheckedChangeListener(this);
        }
    }

    private RadioButton findcheckedRadioBtn() {
        for (RadioButton radioButton: radioButtons) {
            // Returns the first selected button in array order, sheshidu first.
            if (radioButton.isSelected()) {
                return radioButton;
            }
        }
        return null;
    }
}

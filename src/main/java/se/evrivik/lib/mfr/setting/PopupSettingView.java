/*
 * Shows a setting as a summary row that opens a full-screen popup holding the setting's own view.
 * attach must run before setSummary, since it creates the summary view.
 */
package se.evrivik.lib.mfr.setting;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;

public class PopupSettingView {
    private TextView summaryView;

    public void attach(LayoutInflater inflater, ViewGroup parentView, Setting.SettingView view) {
        summaryView = (TextView) inflater.inflate(ResourceIdsTertiary.layoutSettingPopupSummary, parentView, false);
        parentView.addView(summaryView);
        final View dialogView = inflater.inflate(ResourceIdsTertiary.layoutSettingPopup, parentView, false);
        // The setting view binds into the popup's content container, not into parentView, so only
        // the summary row sits in the page.
        view.bindView(inflater, (ViewGroup) dialogView.findViewById(ResourceIdsPrimary.settingPopupContent));
        final View closeButton = dialogView.findViewById(ResourceIdsPrimary.settingPopupClose);

        final PopupWindow popup = new PopupWindow(dialogView);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup takes input while it is open.
        popup.setFocusable(true);


        summaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown centred in the window of the clicked summary row; the close button
                // dismisses it.
                popup.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }
    
    public void setSummary(String summary) {
        summaryView.setText(summary);
    }
}

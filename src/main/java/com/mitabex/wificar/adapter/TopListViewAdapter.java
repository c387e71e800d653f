/*
 * Maps each tab name in the item list to an image view. getView starts from the icon map entry for
 * that name and swaps in a state icon when the matching flag or power level is set. The setters
 * only store the flags, the level and the list, and they neither notify nor redraw. A change shows
 * on the next getView pass, such as after notifyDataSetChanged.
 */
package com.mitabex.wificar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mitabex.wificar.R;

import java.util.List;
import java.util.Map;

/**
 * The top bar: one icon a tab, from the icon map, with the on state of control mode, gravity,
 * split screen and light control and the low power level shown by their own icons.
 */
public class TopListViewAdapter extends BaseAdapter {
    private final Context context;
    private final Map<String, Integer> iconMap;
    private List<String> itemList;
    private boolean controlMode, weightMode, vrMode, voiceControl;
    /**
     * Starts at 14; only the value 4 changes the power tab's icon.
     */
    private int currPower = 14;

    public TopListViewAdapter(Context context, List<String> itemList, Map<String, Integer> iconMap) {
        this.context = context;
        this.itemList = itemList;
        this.iconMap = iconMap;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the view the list hands back; every view this adapter creates is an ImageView, so
        // the cast holds.
        ImageView view = convertView == null ? new ImageView(context) : (ImageView) convertView;
        String item = itemList.get(position);
        // Tabs are matched by their display string, so the item list must hold the same strings as
        // the R.string tab names. Every item needs an iconMap entry unless a branch below replaces
        // it, since icon is unboxed by setImageResource.
        Integer icon = iconMap.get(item);
        // The branches are tried in order and at most one applies, so each flag changes only its
        // own tab.
        if (controlMode && item.equals(context.getString(R.string.tab_control_mode))) {
            icon = R.drawable.drawable_control_model_on;
        } else if (currPower == 4 && item.equals(context.getString(R.string.tab_power))) {
            icon = R.drawable.drawable_power_icon;
        } else if (weightMode && item.equals(context.getString(R.string.tab_gravity_sensor))) {
            icon = R.drawable.drawable_gravity_yellow;
        } else if (vrMode && item.equals(context.getString(R.string.tab_VR_mode))) {
            // The VR tab takes the turn-back tab's icon from the map, so that map entry must exist
            // while vrMode is on.
            icon = iconMap.get(context.getString(R.string.tab_turn_back));
        } else if (voiceControl && item.equals(context.getString(R.string.tab_light_control))) {
            icon = R.drawable.drawable_voice_control_on;
        }
        view.setImageResource(icon);
        // The tab name also serves as the view's content description.
        view.setContentDescription(item);
        return view;
    }

    public void setItemList(List<String> itemList) {
        this.itemList = itemList;
    }

    public boolean isControlMode() {
        return controlMode;
    }

    public void setControlMode(boolean controlMode) {
        this.controlMode = controlMode;
    }

    public void setWeightMode(boolean weightMode) {
        this.weightMode = weightMode;
    }

    public void setVRMode(boolean vrMode) {
        this.vrMode = vrMode;
    }

    public boolean isVoiceControl() {
        return voiceControl;
    }

    public void setVoiceControl(boolean voiceControl) {
        this.voiceControl = voiceControl;
    }

    public void setCurrPower(int currPower) {
        this.currPower = currPower;
    }
}

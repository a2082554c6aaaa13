/*
 * Holds the views of one device row: card, check box, and the name, address, signal, state, value
 * and extra texts. The constructor only passes the view to BaseViewHolder, so whoever creates it
 * has to assign each field before binding.
 */
package app.sensor.callbacks;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import app.recycler.BaseViewHolder;

/**
 * 设备列表的 ViewHolder 类。
 *
 * 持有列表项的 UI 组件引用。
 */
public final class DeviceViewHolder extends BaseViewHolder {

    public MaterialCardView card;     // 卡片视图
    public CheckBox checkBox;         // 选择复选框
    public TextView nameText;         // 设备名称
    public TextView addressText;       // 设备地址
    public TextView signalText;       // 信号强度
    public TextView stateText;        // 连接状态
    public TextView valueText;        // 传感器数值
    public TextView extraText;        // 额外信息

    public DeviceViewHolder(View view) {
        super(view);
    }
}

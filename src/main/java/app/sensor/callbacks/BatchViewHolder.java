/*
 * Holds the views of one batch history row; BatchHistoryAdapter assigns every field in
 * onCreateViewHolder and reads them on each bind.
 */
package app.sensor.callbacks;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

import app.recycler.BaseViewHolder;

/**
 * 测量批次历史列表的 ViewHolder 类。
 *
 * 持有列表项的 UI 组件引用，用于在 onBindViewHolder 中更新视图。
 */
public final class BatchViewHolder extends BaseViewHolder {

    public MaterialCardView card;       // 卡片视图
    public CheckBox checkBox;           // 选择复选框
    public TextView indexText;        // 批次序号
    public TextView dateTimeText;     // 日期和时间
    public TextView operatorText;     // 操作员

    /**
     * Eight value slots, one per sensor column, while dividers has seven entries, one between each
     * pair of adjacent slots.
     */
    public TextView[] sensorValueViews; // 传感器数值显示

    public View[] dividers;             // 分隔线

    public BatchViewHolder(View view) {
        super(view);
    }
}

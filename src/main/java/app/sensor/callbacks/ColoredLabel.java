/*
 * Holds two texts and a colour resource for one label, with all fields final; the two-argument
 * constructor picks R.color.text_primary, so callers name a colour only when it differs.
 */
package app.sensor.callbacks;

import com.fennodex.sensordata.R;

/**
 * 带颜色的标签文本数据。
 * <p>
 * {@code colorRes} 为颜色资源 ID。
 */
public final class ColoredLabel {
    public final String primaryText;
    public final String secondaryText;
    public final int colorRes;
    /** The same texts under the names MetricAdapter binds. */
    public final String label;
    public final String value;

    public ColoredLabel(String primaryText, String secondaryText) {
        this(R.color.text_primary, primaryText, secondaryText);
    }

    public ColoredLabel(int colorRes, String primaryText, String secondaryText) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.colorRes = colorRes;
        this.label = primaryText;
        this.value = secondaryText;
    }
}

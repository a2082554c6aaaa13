/*
 * Holds one static table of fourteen attribute resource ids in ascending numeric order. The class
 * is abstract, so it cannot be instantiated.
 */
package app.di;

public abstract class StyleableAttrs {
    // Attribute resource ids, sorted as the styleable lookup expects
    public static final int[] themeAttributeIds = com.fennodex.sensordata.R.styleable.ProgressButton;
}

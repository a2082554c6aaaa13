/*
 * Holds one static table of fourteen attribute resource ids in ascending numeric order. The class
 * is abstract, so it cannot be instantiated.
 */
package app.di;

public abstract class StyleableAttrs {
    // Attribute resource ids, sorted as the styleable lookup expects
    public static final int[] themeAttributeIds = {16842901, 16842904, 16843958, 2130903117, 2130903383, 2130903604,
            2130903607, 2130903773, 2130903941, 2130903942, 2130903972, 2130903988, 2130904092, 2130904093};
}

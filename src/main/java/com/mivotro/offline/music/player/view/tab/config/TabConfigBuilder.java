/*
 * Holds the settings of one tab in a mutable object, and each setter returns it for chaining.
 * Nothing is checked here, so an unset field keeps its Java default: null strings, 0 for text size
 * and indicator, and not selected.
 */
package com.mivotro.offline.music.player.view.tab.config;

/**
 * The look of one tab of TabManager: title, text size (sp), selected and normal text colours
 * ("#aarrggbb" or "#rrggbb"), the indicator drawable shown under the selected tab, and whether the
 * tab starts selected. build() hands the builder itself to TabManager.addTab; copy() starts the
 * next tab from the same values.
 */
public class TabConfigBuilder implements Cloneable {

    private String title;
    private float textSize;
    private String selectedColor;
    private String normalColor;
    private int indicator;
    private boolean selected;

    public TabConfigBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public TabConfigBuilder setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public TabConfigBuilder setSelectedColor(String selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    public TabConfigBuilder setNormalColor(String normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    public TabConfigBuilder setIndicator(int indicator) {
        this.indicator = indicator;
        return this;
    }

    public TabConfigBuilder setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    /**
     * Returns this same object, not a snapshot, so a setter called after build still changes the
     * tab that was handed on. Use copy() to start another tab.
     */
    public TabConfigBuilder build() {
        return this;
    }

    /**
     * Object.clone copies field by field, and every field is a primitive or an immutable String,
     * so the copy shares nothing changeable with this one. The class implements Cloneable, so
     * Object.clone does not throw the declared exception here.
     */
    public TabConfigBuilder copy() throws CloneNotSupportedException {
        return (TabConfigBuilder) clone();
    }

    public String getTitle() {
        return title;
    }

    public float getTextSize() {
        return textSize;
    }

    public String getSelectedColor() {
        return selectedColor;
    }

    public String getNormalColor() {
        return normalColor;
    }

    public int getIndicator() {
        return indicator;
    }

    public boolean isSelected() {
        return selected;
    }
}

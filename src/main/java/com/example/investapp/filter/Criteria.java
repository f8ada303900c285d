package com.example.investapp.filter;

/**
 * One option of a sort or filter list: the label shown and whether it is the selected one.
 */
public abstract class Criteria {

    protected String name;
    protected boolean isSelected;

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}

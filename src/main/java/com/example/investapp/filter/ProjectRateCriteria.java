package com.example.investapp.filter;

/**
 * A rating option: 1 to 5 stars, 0 for "判断保留", -1 for any rating.
 */
public class ProjectRateCriteria extends Criteria {

    private int rate;


    public ProjectRateCriteria(String name, boolean isSelected, int rate) {
        this.name = name;
        this.isSelected = isSelected;
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }
}

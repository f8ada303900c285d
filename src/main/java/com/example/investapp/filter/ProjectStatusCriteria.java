/*
 * Pairs a named, selectable option with one project status. When the option is selected,
 * ProjectFilter.filter keeps only projects whose status equals it.
 */
package com.example.investapp.filter;

import com.example.investapp.entity.Project;

public class ProjectStatusCriteria extends Criteria {

    private Project.ProjectStatus projectStatus;


    /**
     * name and isSelected are inherited fields; the status can be swapped later through the
     * setter.
     */
    public ProjectStatusCriteria(String name,boolean isSelected,Project.ProjectStatus ps){
        this.name = name;
        this.isSelected = isSelected;
        this.projectStatus = ps;
    }

    public Project.ProjectStatus getProjectStatus() {
        return projectStatus;
    }

    public void setProjectStatus(Project.ProjectStatus projectStatus) {
        this.projectStatus = projectStatus;
    }
}

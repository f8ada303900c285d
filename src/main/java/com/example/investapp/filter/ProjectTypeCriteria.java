package com.example.investapp.filter;

import com.example.investapp.entity.Project;

/**
 * An industry option; a null type stands for "all industries".
 */
public class ProjectTypeCriteria extends Criteria {

    private Project.ProjectType projectType;


    public ProjectTypeCriteria(String name, boolean isSelected, Project.ProjectType pt) {
        this.name = name;
        this.isSelected = isSelected;
        this.projectType = pt;
    }

    public Project.ProjectType getProjectType() {
        return projectType;
    }
}

/*
 * Holds the project criteria picked in the UI and applies them to a project list. The three typed
 * fields are stored and returned through setters and getters. filter reads only list: a project is
 * kept only if it matches every selected criterion whose kind is type, status or rating.
 */
package com.example.investapp.filter;

import com.example.investapp.entity.Project;

import java.util.ArrayList;
import java.util.List;

public class ProjectFilter{

    ProjectTypeCriteria projectTypeCriteria;
    ProjectRateCriteria projectRateCriteria;
    ProjectStatusCriteria projectStatusCriteria;




    /**
     * Starts empty. addCriteria appends to it, so repeated calls can hold duplicates, and setList
     * replaces the whole reference.
     */
    List<Criteria> list = new ArrayList<>();








    public void setProjectTypeCriteria(ProjectTypeCriteria projectTypeCriteria) {
        this.projectTypeCriteria = projectTypeCriteria;
    }

    public void setProjectRateCriteria(ProjectRateCriteria projectRateCriteria) {
        this.projectRateCriteria = projectRateCriteria;
    }

    public void setProjectStatusCriteria(ProjectStatusCriteria projectStatusCriteria) {
        this.projectStatusCriteria = projectStatusCriteria;
    }

    public List<Criteria> getList() {
        return list;
    }

    public void setList(List<Criteria> list) {
        this.list = list;
    }

    /**
     * Appends every entry. A criterion added twice is checked twice and gives the same verdict
     * both times.
     */
    public void addCriteria(List<Criteria> list){
        this.list.addAll(list);
    }

    public ProjectTypeCriteria getProjectTypeCriteria() {
        return projectTypeCriteria;
    }

    public ProjectRateCriteria getProjectRateCriteria() {
        return projectRateCriteria;
    }

    public ProjectStatusCriteria getProjectStatusCriteria() {
        return projectStatusCriteria;
    }

    /**
     * Builds and returns a new list and leaves source as it was. Unselected criteria and other
     * Criteria subclasses are skipped, so with nothing selected every project passes. Two selected
     * type criteria A and B reject everything, because a type-A project fails B.
     */
    public List<Project> filter(List<Project> source){
        List<Project> result = new ArrayList<>();
        for (Project p : source){

            boolean meet = true;

            // No early exit: every criterion is checked even after meet has turned false.
            for (Criteria c : list){
                if (c.isSelected){
                    if (c instanceof ProjectTypeCriteria){

                        if (p.getType() != ((ProjectTypeCriteria) c).getProjectType())
                            meet = false;

                    }else if (c instanceof ProjectStatusCriteria){
                        if (p.getStatus() != ((ProjectStatusCriteria) c).getProjectStatus())
                            meet = false;
                    }else if (c instanceof ProjectRateCriteria){
                        if (p.getRating() != ((ProjectRateCriteria) c).getRate())
                            meet = false;
                    }
                }
            }
            // meet is still true only when no selected criterion rejected the project.
            if (meet)
                result.add(p);
        }
        return result;

    }




}

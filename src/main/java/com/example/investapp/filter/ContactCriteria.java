/*
 * Pairs a sort option's label and selection flag, both inherited from Criteria, with the contact
 * count it sorts by. ContactsFragment maps each type to a comparator.
 */
package com.example.investapp.filter;

public class ContactCriteria extends Criteria {
    /**
     * Each constant names one count to sort contacts by, largest first: launched, involved,
     * completed or invited projects.
     */
    public enum ContactCriteriaType {
        launchMax,involveMax,completeMax,inviteMax
    }


    private ContactCriteriaType contactCriteriaType;


    public ContactCriteria(String name, boolean isSelected, ContactCriteriaType cct) {
        this.name = name;
        this.isSelected = isSelected;
        this.contactCriteriaType =cct;
    }


    public ContactCriteriaType getContactCriteriaType() {
        return contactCriteriaType;
    }

    public void setContactCriteriaType(ContactCriteriaType contactCriteriaType) {
        this.contactCriteriaType = contactCriteriaType;
    }




}

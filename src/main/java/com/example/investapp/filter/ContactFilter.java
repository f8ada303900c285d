/*
 * Holds one contact sort criterion behind a getter and setter; no ordering logic lives here.
 */
package com.example.investapp.filter;

public class ContactFilter {

    ContactCriteria contactCriteria;


    public ContactCriteria getContactCriteria() {
        return contactCriteria;
    }

    public void setContactCriteria(ContactCriteria contactCriteria) {
        this.contactCriteria = contactCriteria;
    }



}

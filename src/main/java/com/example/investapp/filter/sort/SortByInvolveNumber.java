/*
 * Orders contacts by involved-project count, largest first. Equal counts return 0, so they keep
 * their relative order.
 */
package com.example.investapp.filter.sort;

import com.example.investapp.entity.Contact;

import java.util.Comparator;

public class SortByInvolveNumber implements Comparator<Contact> {
    @Override
    public int compare(Contact lhs, Contact rhs) {
        return rhs.getNumberOfInvolve()-lhs.getNumberOfInvolve();
    }
}

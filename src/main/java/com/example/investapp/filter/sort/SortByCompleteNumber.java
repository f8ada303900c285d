/*
 * Orders contacts by completed-project count, largest first. For lhs 2 and rhs 5 it returns 3, so
 * rhs sorts ahead.
 */
package com.example.investapp.filter.sort;

import com.example.investapp.entity.Contact;

import java.util.Comparator;

public class SortByCompleteNumber implements Comparator<Contact> {
    @Override
    public int compare(Contact lhs, Contact rhs) {

        return rhs.getNumberOfComplete()-lhs.getNumberOfComplete();
    }
}

/*
 * Orders contacts by launched-project count, largest first. For lhs 7 and rhs 3 it returns -4, so
 * lhs stays first.
 */
package com.example.investapp.filter.sort;

import com.example.investapp.entity.Contact;

import java.util.Comparator;

public class SortByLaunchNumber implements Comparator<Contact> {
    @Override
    public int compare(Contact lhs, Contact rhs) {
        return rhs.getNumberOfLaunch()-lhs.getNumberOfLaunch();
    }
}

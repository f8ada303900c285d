/*
 * Orders contacts by invite count, largest first. Subtracting lhs from rhs reverses the natural
 * ascending order.
 */
package com.example.investapp.filter.sort;

import com.example.investapp.entity.Contact;

import java.util.Comparator;

public class SortByInviteNumber implements Comparator<Contact> {
    @Override
    public int compare(Contact lhs, Contact rhs) {
        return rhs.getNumberOfInvite()-lhs.getNumberOfInvite();
    }
}

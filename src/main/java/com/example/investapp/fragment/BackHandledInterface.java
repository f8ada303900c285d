/*
 * Callback through which a host is handed the currently selected BackHandledFragment.
 */
package com.example.investapp.fragment;

public interface BackHandledInterface {
    public abstract void  setSelectedFragment(BackHandledFragment selectedFragment);
}

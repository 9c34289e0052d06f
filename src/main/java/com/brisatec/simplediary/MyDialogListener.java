/*
 * Callback for a dialog's positive action, which carries a memo and flag, and its negative action.
 */
package com.brisatec.simplediary;

public interface MyDialogListener {
    void onPositiveClicked(String memo, int flag);
    void onNegativeClicked();
}

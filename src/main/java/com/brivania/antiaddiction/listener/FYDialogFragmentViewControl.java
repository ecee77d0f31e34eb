/*
 * Callback contract that asks an implementer to close the dialog identified by a string tag.
 */
package com.brivania.antiaddiction.listener;

public interface FYDialogFragmentViewControl {
    public void closeDialog(String tag);
}

/*
 * Subclass of FYBigPopDialog that adds no members or behavior of its own.
 */
package com.brivania.antiaddiction.dialog;

import com.brivania.core.widget.FYBigPopDialog;

public class FYANAntiPayDialog extends FYBigPopDialog {
}

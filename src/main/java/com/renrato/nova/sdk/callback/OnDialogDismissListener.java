/*
 * Single-method callback, usable as a lambda, for when a dialog closes.
 */
package com.renrato.nova.sdk.callback;

@FunctionalInterface
public interface OnDialogDismissListener {
    // dialog关闭
    void onDismiss();
}

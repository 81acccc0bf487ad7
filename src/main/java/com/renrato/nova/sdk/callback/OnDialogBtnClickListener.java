/*
 * Callback for a dialog button click, receiving the clicked view and a name string.
 */
package com.renrato.nova.sdk.callback;

import android.view.View;

public interface OnDialogBtnClickListener {
    // 按钮点击事件 view 按钮
    void onClickButton(View view, String name);
}

/*
 * Shows a screen titled 收款账户 ("payment account") with an account input and a submit button, and
 * registers itself as both the input's text watcher and the button's click listener.
 */
package com.sollelia.jifengqiang.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sollelia.jifengqiang.R;
import com.sollelia.jifengqiang.ui.base.BaseActivity;

/**
 * Implements TextWatcher so that edits to the account field are reported to this activity's own
 * callbacks.
 */
public class MyAccountActivity extends BaseActivity implements TextWatcher {
    private EditText accountEditText;
    private Button submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    protected void initViews() {
        titleBarView.setTitle("收款账户");
        titleBarView.setBackVisible(true);
        // The field is looked up before the watcher is attached; the button goes to the shared
        // onClick.
        accountEditText = viewHelper.getView(R.id.activity_account_edit);
        accountEditText.addTextChangedListener(this);
        submitButton = viewHelper.getView(R.id.activity_account_btn);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_account_btn:

                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

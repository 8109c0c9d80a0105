/*
 * Reformats a phone number field as it is typed, into groups of 3, 4 and 4 characters separated by
 * spaces, and puts the cursor back where the edit happened. onTextChanged rebuilds the string and
 * calls setText only when the result differs. That call fires the watcher again, and the second
 * pass finds the text already formatted and stops.
 */
package com.sollelia.jifengqiang.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 手机号码输入框的格式化工具 手机格式为：138 5555 5555
 */

public class PhoneTextWatcher implements TextWatcher {

	private EditText editText;

    public PhoneTextWatcher(EditText editText){
        this.editText=editText;
    }

	@Override
	public  void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public  void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null || s.length() == 0) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Spaces are kept only at index 3 and 8, the separator slots; any other space is
            // dropped.
            if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                continue;
            } else {
                sb.append(s.charAt(i));
                // Example: with "1385" typed, the builder reaches "1385" at length 4. Its last
                // character is not a space, so one is inserted before it, giving "138 5".
                if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                    sb.insert(sb.length() - 1, ' ');
                }
            }
        }
        if (!sb.toString().equals(s.toString())) {
            // Example: typing "5" after "138" gives start 3 and before 0. sb is "138 5" with a
            // space at index 3, so the index becomes 3 + 1 + 1 = 5, after the new digit.
            int index = start + 1;
            if (sb.charAt(start) == ' ') {
                if (before == 0) {
                    index++;
                } else {
                    index--;
                }
            } else {
                if (before == 1) {
                    index--;
                }
            }
            // setText re-enters this method; the equality check above ends that second pass.
            editText.setText(sb.toString());
            editText.setSelection(index);
        }
	}

	@Override
	public  void afterTextChanged(Editable s) {

	}
}

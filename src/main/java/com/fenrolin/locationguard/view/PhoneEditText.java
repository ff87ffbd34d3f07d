/*
 * Regroups the field's text on every edit by stripping its spaces and inserting new ones. It then
 * puts the cursor back behind the same count of non-space characters it had before.
 */
package com.fenrolin.locationguard.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Phone number field that groups the digits 3-4-4 with spaces while typing ("138 0013 8000");
 * getPhoneText() gives the digits without the spaces.
 */
public class PhoneEditText extends EditText {
    /**
     * True while the watcher rewrites the text; the replace call fires afterTextChanged again, and
     * this flag makes that nested call return at once.
     */
    private boolean formatting;

    public PhoneEditText(Context context) {
        super(context);
        init();
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) return;
                String text = s.toString();
                String grouped = group(text.replace(" ", ""));
                // Text that is already grouped is left alone, cursor included.
                if (grouped.equals(text)) return;
                // keep the cursor behind the same number of digits as before
                int cursor = getSelectionEnd() < 0 ? text.length() : getSelectionEnd();
                // Only spaces are stripped, so any other character counts as a digit here and in
                // group.
                int digitsBefore = text.substring(0, Math.min(cursor, text.length())).replace(" ", "").length();
                formatting = true;
                s.replace(0, s.length(), grouped);
                formatting = false;
                int pos = 0;
                // Example: typing a fourth digit gives "1380" with the cursor at 4, so
                // digitsBefore is 4 and grouped is "138 0". The walk passes four non-spaces and
                // the space and ends at 5, the end of the text.
                for (int seen = 0; pos < grouped.length() && seen < digitsBefore; pos++) {
                    if (grouped.charAt(pos) != ' ') seen++;
                }
                setSelection(pos);
            }
        });
    }

    private static String group(String digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before the 4th and the 8th characters and none after, so 12 digits give
            // "138 0013 80001".
            if (i == 3 || i == 7) sb.append(' ');
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /**
     * The typed number without the grouping spaces.
     */
    public String getPhoneText() {
        return getText().toString().replace(" ", "");
    }
}

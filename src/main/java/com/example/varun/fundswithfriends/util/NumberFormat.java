package com.example.varun.fundswithfriends.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an amount field to money: digits after the point are cut to two.
 */
public class NumberFormat implements TextWatcher {
    private final EditText field;

    public NumberFormat(EditText field) {
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        int point = s.toString().indexOf('.');
        if (point >= 0 && s.length() - point > 3) {
            // Deleting from the editable calls this watcher again, now with two decimals.
            s.delete(point + 3, s.length());
            field.setSelection(s.length());
        }
    }
}

package com.example.varun.fundswithfriends.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.example.varun.fundswithfriends.R;
import com.example.varun.fundswithfriends.friend.Friend;

import java.util.ArrayList;

/**
 * One row per friend: the name and an amount field that sets the friend's payment amount.
 */
public class MyCustomAdapter extends ArrayAdapter<Friend> {

    public MyCustomAdapter(Context context, ArrayList<Friend> friends) {
        super(context, R.layout.friend_amount_row, friends);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Friend friend = getItem(position);
        // A new row each time, so an amount field never carries another friend's watcher.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.friend_amount_row, parent, false);
        ((TextView) row.findViewById(R.id.friend_name)).setText(friend.getDisplay_Name());
        EditText amount = (EditText) row.findViewById(R.id.friend_amount);
        if (friend.getPaymentAmount() != 0)
            amount.setText(String.valueOf(friend.getPaymentAmount()));
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                float value = 0;
                try {
                    value = Float.parseFloat(s.toString());
                } catch (NumberFormatException e) {
                    // an empty field or a lone point counts as no amount
                }
                friend.setPaymentAmount(value);
            }
        });
        return row;
    }
}

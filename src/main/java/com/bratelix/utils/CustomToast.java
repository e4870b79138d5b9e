/*
 * Shows a short toast whose view is inflated from the custom_toast layout, with the message set in
 * its tv_toast text view; if the context gives no inflater, nothing is shown.
 */
package com.bratelix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelix.R;

public class CustomToast {

    @SuppressLint("InflateParams")
    public void ShowCustomToast(String message, Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // A null parent is passed because the toast owns the view, so the root element's
            // layout params are not applied.
            View custom_view = inflater.inflate(R.layout.custom_toast,null);
            TextView tvToast = custom_view.findViewById(R.id.tv_toast);
            tvToast.setText(message);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(custom_view);
            toast.show();
        }
    }
}

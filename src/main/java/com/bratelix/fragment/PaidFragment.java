/*
 * Lists paid fee records handed to the fragment as a JSON array string in the "array" argument,
 * one row per record through FeesAdapter. The string is wrapped into an object under the key
 * "Student List" so org.json can parse it. Each element becomes a Fees object, and the finished
 * list is attached to the RecyclerView. Missing arguments or a missing "array" value show the
 * no-data panel with a warning icon instead.
 */
package com.bratelix.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelix.R;
import com.bratelix.adapter.FeesAdapter;
import com.bratelix.model.Fees;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaidFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_paid, container, false);

        LinearLayout lvNoDataFound = v.findViewById(R.id.lvNoDataFound);
        ImageView ivNoWifi = v.findViewById(R.id.ivNoWifi);
        TextView tvNoDataFound = v.findViewById(R.id.tvNoDataFound);
        TextView buttonTryAgain = v.findViewById(R.id.buttonTryAgain);

        RecyclerView rvPaid = v.findViewById(R.id.rvPaid);
        // The retry button is hidden in every case; nothing in this fragment fetches data that
        // could be retried.
        buttonTryAgain.setVisibility(View.GONE);

        if (getArguments() != null) {

            if(getArguments().getString("array") != null){
                String array = getArguments().getString("array");
                if (array != null) {
                    // Wrapping turns a JSON array string such as [{...}] into { "Student
                    // List":[{...}]}, an object that JSONObject can parse.
                    String response = "{ \"Student List\":"
                            .concat(array)
                            .concat("}");
                    try {
                        List<Fees> listPaidFees = new ArrayList<>();
                        JSONArray jsonArray;
                        JSONObject jsonObj = new JSONObject(response);
                        // optJSONArray yields null when the value is not an array; the length call
                        // in the loop then throws, and the catch below handles it.
                        jsonArray = jsonObj.optJSONArray("Student List");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            Fees fees = new Fees();

                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                            // getString throws when any of these five keys is missing, which
                            // aborts the whole loop. No rows are shown then, and because only the
                            // catch runs, the no-data panel stays hidden too.
                            fees.setFeesAmount(jsonObject.getString("Fees_Amount"));
                            fees.setFeesDate(jsonObject.getString("Fees_Date"));
                            fees.setFeesType(jsonObject.getString("Fees_Type"));
                            fees.setPaymentMode(jsonObject.getString("PaymentMode"));
                            fees.setRemarks(jsonObject.getString("Remarks"));

                            listPaidFees.add(fees);
                        }
                        rvPaid.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        FeesAdapter adapter = new FeesAdapter(getActivity(), listPaidFees);
                        rvPaid.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                lvNoDataFound.setVisibility(View.VISIBLE);
                ivNoWifi.setImageResource(R.drawable.warning);
                tvNoDataFound.setText(getString(R.string.no_paid_fees_found));
            }
        }
        else {
            lvNoDataFound.setVisibility(View.VISIBLE);
            ivNoWifi.setImageResource(R.drawable.warning);
            tvNoDataFound.setText(getString(R.string.no_paid_fees_found));
        }
        return v;
    }
}

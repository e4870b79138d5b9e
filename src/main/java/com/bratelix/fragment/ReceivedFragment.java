/*
 * Lists received fee records passed in as a JSON array string under the "array" argument,
 * rendering each one as a row through FeesAdapter. The array text is embedded in an object keyed
 * "Student List", parsed with org.json, and mapped element by element into Fees objects before the
 * adapter is attached. When the arguments or the "array" value are absent, the no-data panel
 * appears with a warning icon and the no-paid-fees message.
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

public class ReceivedFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_received, container, false);

        RecyclerView rvReceived = v.findViewById(R.id.rvReceived);
        LinearLayout lvNoDataFound = v.findViewById(R.id.lvNoDataFound);
        ImageView ivNoWifi = v.findViewById(R.id.ivNoWifi);
        TextView tvNoDataFound = v.findViewById(R.id.tvNoDataFound);
        TextView buttonTryAgain = v.findViewById(R.id.buttonTryAgain);
        // Retry stays hidden whatever the outcome, since the records come only from the arguments.
        buttonTryAgain.setVisibility(View.GONE);

        if (getArguments() != null) {

            if(getArguments().getString("array") != null){
                String array = getArguments().getString("array");
                if (array != null) {
                    // The wrapper makes an array string like [{...}] into { "Student
                    // List":[{...}]}, which JSONObject can read.
                    String response = "{ \"Student List\":"
                            .concat(array)
                            .concat("}");
                    try {
                        List<Fees> listReceivedFees = new ArrayList<>();
                        JSONArray jsonArray;
                        JSONObject jsonObj = new JSONObject(response);
                        // If the value is not a JSON array this is null, and the length call then
                        // throws into the catch below.
                        jsonArray = jsonObj.optJSONArray("Student List");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            Fees fees = new Fees();

                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                            // A record lacking any of these five keys makes getString throw,
                            // dropping every record. Only the stack trace is printed, so the list
                            // stays empty and the no-data panel is not shown either.
                            fees.setFeesAmount(jsonObject.getString("Fees_Amount"));
                            fees.setFeesDate(jsonObject.getString("Fees_Date"));
                            fees.setFeesType(jsonObject.getString("Fees_Type"));
                            fees.setPaymentMode(jsonObject.getString("PaymentMode"));
                            fees.setRemarks(jsonObject.getString("Remarks"));

                            listReceivedFees.add(fees);
                        }
                        rvReceived.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        FeesAdapter adapter = new FeesAdapter(getActivity(), listReceivedFees);
                        rvReceived.setAdapter(adapter);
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

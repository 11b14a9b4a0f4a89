/*
 * Shows one product's details. The id passed in the "id" argument is looked up through
 * TempDataHandler.getProductByCode, and the Name, Company, Booth, Contact and Website fields fill
 * the text views. The button opens a fixed web address in an external viewer.
 */
package com.brisabex.iScanBex18.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brisabex.iScanBex18.R;
import com.brisabex.iScanBex18.utilities.TempDataHandler;

import org.json.simple.JSONObject;

public class ProductDetailFragment extends BaseFragment  {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.detail_fragment, container, false);
		Button roundedDrawableButton = (Button) root.findViewById(R.id.btn);
		roundedDrawableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW with an http URI lets the system choose a browser to handle it.
				String url = "http://www.event.example";
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getActivity().startActivity(i);
			}
		});
		String pId = null;
		Bundle args = getArguments();
		if (args != null) {
			pId = args.getString("id");
		}
		// Without an id the layout is returned with its default texts, and the product lookup
		// below is skipped.
		if (pId == null) {
			return root;
		}
		JSONObject jsonObj = TempDataHandler.getInstance().getProductByCode(pId);
		TextView name = (TextView) root.findViewById(R.id.name);
        // Each field is read by key and cast to String; a key absent from the object gives null
        // from get.
        name.setText((String) jsonObj.get("Name"));
        TextView companyName = (TextView) root.findViewById(R.id.companyText);
        companyName.setText((String) jsonObj.get("Company"));
        TextView booth = (TextView) root.findViewById(R.id.BoothText);
        booth.setText((String) jsonObj.get("Booth"));
        TextView contact = (TextView) root.findViewById(R.id.contactText);
        contact.setText((String) jsonObj.get("Contact"));
        TextView webAddress = (TextView) root.findViewById(R.id.websiteText);
        webAddress.setText((String) jsonObj.get("Website"));
        return root;
	}
	
}

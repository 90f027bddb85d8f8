/*
 * Turns an EditText into a launcher: tapping it starts SearchActivity with the given type as the
 * "type" extra and request code 1. It starts through the fragment, so the result returns to that
 * fragment's onActivityResult and this class never fills the field.
 */
package lt.norvedex.hnitbaltic.mapslt.handlers;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import lt.norvedex.hnitbaltic.mapslt.SearchActivity;

public class SearchActivityHandler {

	EditText editText;
	Fragment fragment;
	String type;
	
	public SearchActivityHandler(EditText editText, Fragment fragment, String type) {
		this.editText = editText; 
		this.fragment = fragment;
		this.type = type;
		
		setClickListener(); 
	}
	
	public void setClickListener() {
		editText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(fragment.getActivity(), SearchActivity.class);
				intent.putExtra("type", type);
				fragment.startActivityForResult(intent, 1); 
			}
		});
	}
}

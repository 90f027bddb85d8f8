/*
 * Loads saved places from local storage into a list and shows the saved-places block only when at
 * least one exists. A tapped place is passed to the OnSavedPlaceSelected listener given at
 * construction. Scrolling the list past its first row hides the soft keyboard.
 */
package lt.norvedex.hnitbaltic.mapslt.handlers;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.R;
import lt.norvedex.hnitbaltic.mapslt.adapters.SavedPlacesListAdapter;
import lt.norvedex.hnitbaltic.mapslt.models.Place;
import lt.norvedex.hnitbaltic.mapslt.storage.DBAdapter;

public class SavedPlacesHandler {

	OnSavedPlaceSelected listener;
	Activity activity;
	SavedPlacesListAdapter storageListViewAdapter;
	View root_view, saved_places_block;

	/**
	 * Callback for a tapped saved place; the handler calls it only with a non-null place.
	 */
	public interface OnSavedPlaceSelected {

		public void onSavedPlaceSelected(Place place);
	}

	public SavedPlacesHandler(View root_view, Activity activity,
			OnSavedPlaceSelected listener) {

		this.root_view = root_view;
		this.activity = activity;
		this.saved_places_block = root_view.findViewById(R.id.saved_places_block);
		this.listener = listener;
		loadPlaces();
	}

	/* load saved places */
	public void loadPlaces() {

		// Each call builds a new adapter and re-reads all places, opening the database around a
		// single getAll query.
		final ListView storageListView = (ListView) root_view.findViewById(R.id.fav_places_temp_list);

		storageListViewAdapter = new SavedPlacesListAdapter();

		storageListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// A first visible row above 0 means the list has scrolled past its top, and the
				// keyboard is then hidden.
				if (firstVisibleItem > 0) {
					hideKeyboard();
				}
			}

		});

		/* retrieve data from local storage */
		DBAdapter db = new DBAdapter(activity);
		db.open();
		List<Place> savedDataList = db.getAll();
		db.close();

		// With no saved places, no adapter or click listener is set and the block is hidden.
		if (savedDataList.size() > 0) {
			storageListViewAdapter.setFavResults(savedDataList);
			storageListView.setAdapter(storageListViewAdapter);

			storageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					Place place = storageListViewAdapter.getSelected(position);
					if (place != null) {
						listener.onSavedPlaceSelected(place);
					}
				}
			});
			showSavedPlaces();
		} else {
			hideSavedPlaces();
		}
		
	}

	public void showSavedPlaces()  {
		saved_places_block.setVisibility(View.VISIBLE);
	}

	public void hideSavedPlaces() {
		saved_places_block.setVisibility(View.GONE);
	}

	/**
	 * Does nothing when no view has focus, because the window token comes from the focused view.
	 */
	public void hideKeyboard() {
		if (activity.getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), 0);
		}
	}
}

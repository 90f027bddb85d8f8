/*
 * Runs the side drawer menu: picking one of three basemap layers, a 2.5D toggle, a keep-screen-on
 * toggle, and buttons to report an issue or open the about page, all passed on to the host
 * activity through the Host interface. The drawer stays locked closed so it cannot be swiped open;
 * it is unlocked only while it is open and locked again when it closes. On the first resume ever
 * it opens once by itself and records that in shared preferences. selectUnselect restyles the
 * three basemap buttons so that only the chosen one is highlighted.
 */
package lt.norvedex.hnitbaltic.mapslt;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public class DrawerMenuFragment extends Fragment {

	/**
	 * Shared-preferences key for whether the drawer has already been shown to the user once.
	 */
	private static final String PREF_USER_LEARNED_DRAWER = "USER_LEARNED_DRAWER";

	private DrawerLayout drawerLayout;

	private View drawer;

	/**
	 * Loaded in onAttach and checked in onResume to decide whether to open the drawer
	 * automatically.
	 */
	private boolean userLearnedDrawer;

	private Host host;

	private boolean changeMode = true;
	boolean wasChecked24d = false;

	/**
	 * Kept as a field because the basemap listener reads its checked state when the layer changes.
	 */
	CheckBox map25d;
	
	/**
	 * Kept so that selectUnselect can reach the other two basemap buttons as well as the one
	 * tapped.
	 */
	private ViewGroup content;

	/**
	 * Callbacks the host activity must implement; onAttach fails if it does not.
	 */
	public interface Host {
		void onReportButtonPressed();

		void onAboutAppPressed();

		void onBasemapSelected(int basemapUrlId);

		MapFragment getMapFragment();

		void MakeScreenOnPressed();

		void MakeScreenOffPressed();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			host = (Host) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement DrawerMenuFragment.Host.");
		}

		// Read at attach time so the value is ready before onResume makes the first-run check.
		userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(PREF_USER_LEARNED_DRAWER, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		content = (ViewGroup) inflater.inflate(R.layout.fragment_drawer_menu, container, false);

		// set button listeners;
		View drawer_button_layer_vector = content.findViewById(R.id.drawer_button_layer_vector);

		View drawer_button_layer_ortophoto = content.findViewById(R.id.drawer_button_layer_ortophoto);
		View drawer_button_layer_hybrid = content.findViewById(R.id.drawer_button_layer_hybrid);

		// All three basemap buttons share one listener that branches on the view id.
		drawer_button_layer_vector.setOnClickListener(lstnr);
		drawer_button_layer_ortophoto.setOnClickListener(lstnr);
		drawer_button_layer_hybrid.setOnClickListener(lstnr);

		CheckBox screenOn = (CheckBox) content.findViewById(R.id.screen_always_on);
		map25d = (CheckBox) content.findViewById(R.id.map_25d);
		map25d.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The 2.5D view is switched on the map fragment reached through the host.
					host.getMapFragment().show25D();
				} else {
					host.getMapFragment().hide25D();
				}
			}
		});
		screenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					host.MakeScreenOnPressed();
				} else {
					host.MakeScreenOffPressed();
				}
			}
		});

		View reportButton = content.findViewById(R.id.drawer_button_report_issue);
		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				host.onReportButtonPressed();
				// Passing true also locks the drawer closed again right away.
				close(true);
			}
		});

		View aboutButton = content.findViewById(R.id.about_app);
		// findViewById returns null when the layout has no such view; only then is the about
		// listener skipped.
		if (aboutButton != null) {
			aboutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					host.onAboutAppPressed();
					close(true);
				}
			});
		}

		return content;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs here rather than in onCreateView because the root view must already be attached to
		// its parent. The parent must be a DrawerLayout, or the cast throws.
		drawer = getView();
		drawerLayout = (DrawerLayout) drawer.getParent();
		// Locked closed means a swipe cannot open the drawer; only open() can.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View view, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Unlocked while open so the user can swipe it shut; the lock is restored on
				// close.
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, drawer);
			}

			@Override
			public void onDrawerClosed(View view) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer);
			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opens the drawer on the first resume only, then saves the flag with apply(), which
		// writes to storage in the background.
		if (!userLearnedDrawer) {
			open(false);
			userLearnedDrawer = true;
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
		}
	}

	/**
	 * The parameter has no effect; the drawer opens the same way in both cases.
	 */
	public void open(boolean excluded) {
		drawerLayout.openDrawer(drawer);
	}

	/**
	 * With true, every drawer in the layout is locked closed at once; with false, the relock is
	 * left to onDrawerClosed.
	 */
	public void close(boolean excluded) {
		drawerLayout.closeDrawer(drawer);
		if (excluded) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	/**
	 * Any mode other than UNLOCKED counts as locked, including LOCKED_OPEN.
	 */
	public boolean isLocked() {
		return (drawerLayout.getDrawerLockMode(drawer) != DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	public boolean isOpen() {
		return drawerLayout.isDrawerOpen(drawer);
	}

	/**
	 * Each branch highlights the tapped button, passes the basemap's string resource id to the
	 * host, and adjusts 2.5D; the drawer is closed after every click, including unmatched ids.
	 */
	public View.OnClickListener lstnr = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.drawer_button_layer_vector:

				selectUnselect(R.id.drawer_button_layer_vector, v);

				host.onBasemapSelected(R.string.topo_url);

				// 2.5D is shown again only on the vector map. Example: with the box checked,
				// choosing ortho hides 2.5D but leaves the box checked, so going back to vector
				// shows it again.
				if (map25d.isChecked()) {
					host.getMapFragment().show25D();
				}

				break;

			case R.id.drawer_button_layer_ortophoto:
				selectUnselect(R.id.drawer_button_layer_ortophoto, v);
				host.onBasemapSelected(R.string.orto_url);

				if (map25d.isChecked()) {
					host.getMapFragment().hide25D();
				}
				break;
			case R.id.drawer_button_layer_hybrid:
				selectUnselect(R.id.drawer_button_layer_hybrid, v);

				host.onBasemapSelected(R.string.orto_overlay_url);

				if (map25d.isChecked()) {
					host.getMapFragment().hide25D();
				}
				break;
			default:
				break;
			}

			close(false);
		}
	};

	/**
	 * The tapped button gets its normal icon and highlight colours; the other two get their
	 * inverted icons, white text and a shared background. viewID must be one of the three layer
	 * ids, since tv is set only in those cases.
	 */
	public void selectUnselect(int viewID, View view) {

		ImageView iv;
		TextView tv = null;

		switch (viewID) {

		case R.id.drawer_button_layer_vector:

			iv = (ImageView) view.findViewById(R.id.vector_img);
			iv.setImageResource(R.drawable.vector_grayscale);
			tv = (TextView) view.findViewById(R.id.vector_string);

			View inact_button_layer_ortophoto = content.findViewById(R.id.drawer_button_layer_ortophoto);
			iv = (ImageView) inact_button_layer_ortophoto.findViewById(R.id.ortophoto_img);
			iv.setImageResource(R.drawable.orthophoto_grayscale_inv);
			TextView t = (TextView) inact_button_layer_ortophoto.findViewById(R.id.ortophoto_string);
			t.setTextColor(Color.parseColor("#ffffff"));

			View inact_button_layer_hybrid = content.findViewById(R.id.drawer_button_layer_hybrid);
			iv = (ImageView) inact_button_layer_hybrid.findViewById(R.id.hybrid_img);
			iv.setImageResource(R.drawable.hybrid_grayscale_inv);
			t = (TextView) inact_button_layer_hybrid.findViewById(R.id.hybrid_string);
			t.setTextColor(Color.parseColor("#ffffff"));

			inact_button_layer_ortophoto.setBackgroundColor(Color.parseColor("#2886a2"));
			inact_button_layer_hybrid.setBackgroundColor(Color.parseColor("#2886a2"));
			break;

		case R.id.drawer_button_layer_ortophoto:

			iv = (ImageView) view.findViewById(R.id.ortophoto_img);
			iv.setImageResource(R.drawable.orthophoto_grayscale);
			tv = (TextView) view.findViewById(R.id.ortophoto_string);

			// The locals declared in the first case are reused here, so
			// inact_button_layer_ortophoto holds the vector button in this case.
			inact_button_layer_ortophoto = content.findViewById(R.id.drawer_button_layer_vector);

			iv = (ImageView) inact_button_layer_ortophoto.findViewById(R.id.vector_img);
			iv.setImageResource(R.drawable.vector_grayscale_inv_croped);

			t = (TextView) inact_button_layer_ortophoto.findViewById(R.id.vector_string);
			t.setTextColor(Color.parseColor("#ffffff"));

			inact_button_layer_hybrid = content.findViewById(R.id.drawer_button_layer_hybrid);

			iv = (ImageView) inact_button_layer_hybrid.findViewById(R.id.hybrid_img);
			iv.setImageResource(R.drawable.hybrid_grayscale_inv);

			t = (TextView) inact_button_layer_hybrid.findViewById(R.id.hybrid_string);
			t.setTextColor(Color.parseColor("#ffffff"));

			inact_button_layer_ortophoto.setBackgroundColor(Color.parseColor("#2886a2"));
			inact_button_layer_hybrid.setBackgroundColor(Color.parseColor("#2886a2"));
			break;

		case R.id.drawer_button_layer_hybrid:

			iv = (ImageView) view.findViewById(R.id.hybrid_img);
			iv.setImageResource(R.drawable.hybrid_grayscale);
			tv = (TextView) view.findViewById(R.id.hybrid_string);

			inact_button_layer_ortophoto = content.findViewById(R.id.drawer_button_layer_vector);
			iv = (ImageView) inact_button_layer_ortophoto.findViewById(R.id.vector_img);
			iv.setImageResource(R.drawable.vector_grayscale_inv_croped);

			t = (TextView) inact_button_layer_ortophoto.findViewById(R.id.vector_string);
			t.setTextColor(Color.parseColor("#ffffff"));

			inact_button_layer_hybrid = content.findViewById(R.id.drawer_button_layer_ortophoto);
			iv = (ImageView) inact_button_layer_hybrid.findViewById(R.id.ortophoto_img);
			iv.setImageResource(R.drawable.orthophoto_grayscale_inv);

			t = (TextView) inact_button_layer_hybrid.findViewById(R.id.ortophoto_string);
			t.setTextColor(Color.parseColor("#ffffff"));

			inact_button_layer_ortophoto.setBackgroundColor(Color.parseColor("#2886a2"));
			inact_button_layer_hybrid.setBackgroundColor(Color.parseColor("#2886a2"));
			break;
		}
		// Applied after the switch, so it always restyles the tapped button, whichever case ran.
		tv.setTextColor(Color.parseColor("#0f6c88"));
		view.setBackgroundColor(Color.parseColor("#ffb900"));
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The host reference is dropped on detach, so the listeners must not fire after this
		// point.
		host = null;
	}
}

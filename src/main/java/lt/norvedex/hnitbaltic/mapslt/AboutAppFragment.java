/*
 * Shows a fixed, Lithuanian-language HTML page about the app in a WebView, with a back button that
 * hands control to the hosting MainActivity. The activity reference is captured in onAttach and
 * used later by the click listener, so this fragment can only be attached to a MainActivity.
 */
package lt.norvedex.hnitbaltic.mapslt;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

public class AboutAppFragment extends Fragment {

	private MainActivity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast is checked at attach time, so a wrong host activity fails as soon as the
			// fragment is attached, not later when the back button is tapped.
			this.activity = (MainActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement MailResponseFragment.Host interface.");
		}
	}

	private WebView webForm;
	private ImageButton goBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup contentView = (ViewGroup) inflater.inflate(
				R.layout.fragment_about, container, false);

		webForm = (WebView) contentView.findViewById(R.id.about_webview);
		// The page text holds Lithuanian letters and typographic quotes, so UTF-8 is set here and
		// again in the load call below to keep them from being garbled.
		webForm.getSettings().setDefaultTextEncodingName("utf-8");
		String summary = "<html><body>" 
				+ "<h2>Apie</h2>"
				+ "„Maps.lt“ – tai populiariausia lietuviška Internetinių žemėlapių svetainė, pateikianti tiksliausius ir naujausius duomenis Lietuvoje. "
				+ "<br/>„Maps.lt“ mobilioji programėlė suteikia tokias galimybes: "
				+ "<ul><li>Vietos žemėlapyje paieška (adresai, gatvės, įmonės ir kt.)</li>"
				+ "<li>Maršrutų paieška</li>"
				+ "<li>Žemėlapio tipai: vektorinis, ortofoto</ul> "
				
				+ "<br/>Maps.lt remiasi naujausiais skaitmeniniais žemėlapiais, kurių turinys nuolat atnaujinamas bei papildomas."
				+ "<br/> <br/>"
				+ "Interaktyvi žemėlapių svetainė ir mobiliosios aplikacijos sukurtos ArcGIS technologijos pagrindu (<a href=\"http://www.mapvendor.example/sprendimai/programine-iranga/esri-arcgis\">http://www.mapvendor.example/sprendimai/programine-iranga/esri-arcgis</a>, <a href=\"http://developers.arcgis.com\">http://developers.arcgis.com</a>)."

				+ "<br/><br/>Daugiau apie „Maps.lt“ paslaugas, technologijas galite sužinoti adresu "
				+ "<a href=\"http://www.mapsite.example\">www.mapsite.example</a>, elektroniniu paštu <a href=\"mailto:info@mapsite.example\">info@mapsite.example</a> arba telefonu +370 5 1234567."
				+ "</body></html>";
		// With a null base URL the HTML is loaded as inline data, with the MIME type and encoding
		// given explicitly.
		webForm.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);

		// Go back to list button handler
		goBack = (ImageButton) contentView.findViewById(R.id.go_back);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the captured MainActivity field rather than the Host interface, so
				// only MainActivity can serve as host.
				AboutAppFragment.this.activity.onBackButtonPressed();
			}
		});
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public interface Host {
		void onBackButtonPressed();
	}
}

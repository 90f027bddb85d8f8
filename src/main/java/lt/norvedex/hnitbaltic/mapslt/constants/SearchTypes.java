/*
 * Maps a search type string to the icon shown for it, either as a Drawable loaded through the
 * stored Context or as a raw resource id. ROUTE_A and ROUTE_B get start and end point icons.
 * NEAR_BY gets its own icon only from getDrawableResource, and every other string falls back to
 * the generic search icon. A null type throws, since each lookup calls equals on it.
 */
package lt.norvedex.hnitbaltic.mapslt.constants;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import lt.norvedex.hnitbaltic.mapslt.R;

/**
 * Class for search types
 */
public class SearchTypes {

    public static final String ROUTE_A = "route_a";
    public static final String ROUTE_B = "route_b";
    public static final String SEARCH = "search";
    public static final String NEAR_BY = "near_by";

    Context context;
    Drawable icon;

    public SearchTypes(Context context)
    {
        this.context = context;
    }

    /**
     * Only the two route types get their own icon here, and NEAR_BY gets the search icon. Each
     * branch goes through drawableByAPI, which also writes the icon field, so the field holds the
     * last Drawable loaded.
     */
    public Drawable getDrawable(String type)
    {
        icon = drawableByAPI(R.drawable.search2);
        if(type.equals(SearchTypes.ROUTE_A))
            icon = drawableByAPI(R.drawable.start_point);
        else if(type.equals(SearchTypes.ROUTE_B))
            icon = drawableByAPI(R.drawable.end_point);
        return icon;
    }

    public int getDrawableResource(String type)
    {
        int iconRes = R.drawable.search2;
        if(type.equals(SearchTypes.ROUTE_A))
            iconRes = R.drawable.start_point;
        else if(type.equals(SearchTypes.ROUTE_B))
            iconRes = R.drawable.end_point;
        else if(type.equals(SearchTypes.NEAR_BY))
            iconRes = R.drawable.nearby;

        return iconRes;
    }

    private Drawable drawableByAPI(int id)
    {
        // On Lollipop and later the two-argument getDrawable applies the Context's theme; older
        // platforms have only the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            icon = context.getResources().getDrawable(id, context.getTheme());
        else
            icon = context.getResources().getDrawable(id);

        return icon;
    }
}

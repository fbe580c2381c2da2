// Stand-in for mediarouter-v7's MediaRouteChooserDialog (not served here): lists the routes that match the selector and selects the one tapped.
package android.support.v7.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteChooserDialog extends AppCompatDialog {
    private final MediaRouter router;
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;
    private final List<MediaRouter.RouteInfo> routes = new ArrayList<>();
    private ArrayAdapter<MediaRouter.RouteInfo> adapter;

    public MediaRouteChooserDialog(Context context) {
        this(context, 0);
    }

    public MediaRouteChooserDialog(Context context, int theme) {
        super(context, theme);
        router = MediaRouter.getInstance(context);
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (selector == null) throw new IllegalArgumentException("selector must not be null");
        this.selector = selector;
        refreshRoutes();
    }

    public void refreshRoutes() {
        routes.clear();
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (!route.isDefault() && route.matchesSelector(selector)) routes.add(route);
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Cast to");
        ListView list = new ListView(getContext());
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, routes);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                routes.get(position).select();
                dismiss();
            }
        });
        setContentView(list);
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshRoutes();
    }
}

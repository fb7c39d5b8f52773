/*
 * Renders string labels as rows with a tick image, marking the row whose index equals the
 * auto-refresh value stored through WeatherUtils, so the list shows which entry was last saved.
 */
package upper.duper.widget.clock.weather.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import upper.duper.widget.clock.weather.R;
import upper.duper.widget.lib.WeatherUtils;

public class SelectionAdapter extends ArrayAdapter<String> {
    Context context;
    int resourceId;
    String[] items;

    public SelectionAdapter(Context context, int resourceId,
                            String[] items) {
        super(context, resourceId, items);
        this.context = context;
        this.resourceId = resourceId;
        this.items = items;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Requires an Activity context, or the cast throws ClassCastException; each call inflates
        // a fresh row.
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(resourceId, parent, false);
        TextView label = (TextView) view.findViewById(R.id.textGeneral);
        ImageView imageView = (ImageView) view.findViewById(R.id.ivSelected);
        label.setText(items[position]);
        // The stored int is treated as a list index. With 2 saved, only the third row shows the
        // tick; with nothing saved, the default 0 ticks the first row, and a value outside the
        // array's range ticks none.
        int selectedPos = WeatherUtils.getAutoRefreshDuration(view.getContext());
        if ( selectedPos == position ) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        return view;
    }
}

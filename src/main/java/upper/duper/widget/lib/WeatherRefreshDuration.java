/*
 * Shows a list screen of auto-refresh choices taken from the auto_refresh string array. onCreate
 * loads the array and hands it to the inner adapter, whose getView draws each row with a tick on
 * the entry whose index matches WeatherUtils.getAutoRefreshDuration. Nothing in this screen writes
 * that value, so the tick reflects whatever was saved before the list was drawn.
 */
package upper.duper.widget.lib;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import upper.duper.widget.clock.weather.R;

public class WeatherRefreshDuration extends ListActivity {

    String[] durations;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The array must be loaded before the adapter is built, since the adapter keeps this same
        // array reference for its rows.
        durations = getResources().getStringArray(R.array.auto_refresh);
        setListAdapter(new RefreshDurationAdapter(this, durations));
    }

    public class RefreshDurationAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] items;

        public RefreshDurationAdapter(Context context, String[] items) {
            super(context, R.layout.general_detail, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The inflater comes from the system service, so unlike the adapters in the adapter
            // package this one works with any Context.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.general_detail, parent, false);
            TextView label = (TextView) rowView.findViewById(R.id.textGeneral);
            ImageView imageView = (ImageView) rowView.findViewById(R.id.ivSelected);
            label.setText(items[position]);
            int selectedPos = WeatherUtils.getAutoRefreshDuration(rowView.getContext());
            if ( selectedPos == position ) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            return rowView;
        }
    }
}

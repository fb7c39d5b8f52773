/*
 * Renders a fixed list of string labels as rows, each with a text and a tick image. The tick is
 * shown on the first row only and hidden on every other row, whatever any stored setting holds.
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

public class DefaultSelectionAdapter extends ArrayAdapter<String> {
    Context context;
    int resourceId;
    String[] items;

    public DefaultSelectionAdapter(Context context, int resourceId,
                            String[] items) {
        super(context, resourceId, items);
        this.context = context;
        this.resourceId = resourceId;
        this.items = items;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast requires the adapter to be built with an Activity context, and any other
        // Context throws ClassCastException here. A new row is inflated on every call and
        // convertView is not reused.
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(resourceId, parent, false);
        TextView label = (TextView) view.findViewById(R.id.textGeneral);
        ImageView imageView = (ImageView) view.findViewById(R.id.ivSelected);
        label.setText(items[position]);
        // The first entry is always shown as selected
        if ( position == 0 ) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        return view;
    }
}

/*
 * Shows a list screen of nine built-in theme names, each row with the name, five preview
 * thumbnails and two status images. onCreate binds the static themeNames array to ThemeAdapter,
 * and getView picks the thumbnails by matching the row's name against a chain of case-insensitive
 * comparisons. Only the Bubble row shows the tick and hides the full banner; every other known
 * theme hides the tick and shows the banner. No preference is read, so the tick does not follow
 * any saved choice.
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

public class WeatherThemes extends ListActivity {

    /**
     * The order here fixes the row order. Each entry must match one of the names tested in
     * getView, ignoring case, or its row keeps the layout's default images.
     */
    static final String[] themeNames = new String[] { "Bubble", "Metal", "Horizon", "Sticker", "Spil", "Chameleon", "Sense5", "Shiny", "Climacons (Light)" };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ThemeAdapter(this, themeNames));
    }

    /**
     * Row adapter over the theme names; it holds the Context only to get a layout inflater, so any
     * Context works.
     */
    public class ThemeAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] themes;

        public ThemeAdapter(Context context, String[] themes) {
            super(context, R.layout.themes_detail, themes);
            this.context = context;
            this.themes = themes;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each call sets
            // all seven image views from scratch.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Get the layout
            View rowView = inflater.inflate(R.layout.themes_detail, parent, false);
            // Set theme name as text for TextView
            TextView tvTheme = (TextView) rowView.findViewById(R.id.tvThemes);
            tvTheme.setText(themes[position]);
            // The five thumbnail slots take the same five drawable suffixes in every branch, so a
            // theme's previews differ only by prefix: none for Bubble, then w1_ through w8_ in
            // list order.
            ImageView imageView1 = (ImageView) rowView.findViewById(R.id.ivThumbThemes1);
            ImageView imageView2 = (ImageView) rowView.findViewById(R.id.ivThumbThemes2);
            ImageView imageView3 = (ImageView) rowView.findViewById(R.id.ivThumbThemes3);
            ImageView imageView4 = (ImageView) rowView.findViewById(R.id.ivThumbThemes4);
            ImageView imageView5 = (ImageView) rowView.findViewById(R.id.ivThumbThemes5);
            // In each branch, tick and imageViewFB are toggled as a pair, one visible and the
            // other gone.
            ImageView tick = (ImageView) rowView.findViewById(R.id.ivSelected);
            ImageView imageViewFB = (ImageView) rowView.findViewById(R.id.ivFullBanner);

            // Bubble's thumbnails are the unprefixed drawables, the same ones
            // WeatherUtils.iconResources maps for its codes. It is also the only row whose tick is
            // shown.
            if (themes[position].equalsIgnoreCase("bubble")) {
                imageView1.setImageResource(R.drawable.w32);
                imageView2.setImageResource(R.drawable.w40);
                imageView3.setImageResource(R.drawable.w31);
                imageView4.setImageResource(R.drawable.w47);
                imageView5.setImageResource(R.drawable.w16);
                tick.setVisibility(View.VISIBLE);
                imageViewFB.setVisibility(View.GONE);
            } else if (themes[position].equalsIgnoreCase("metal")) {
                imageView1.setImageResource(R.drawable.w1_32);
                imageView2.setImageResource(R.drawable.w1_40);
                imageView3.setImageResource(R.drawable.w1_31);
                imageView4.setImageResource(R.drawable.w1_47);
                imageView5.setImageResource(R.drawable.w1_16);
                tick.setVisibility(View.GONE);
                imageViewFB.setVisibility(View.VISIBLE);
            } else if (themes[position].equalsIgnoreCase("horizon")) {
                imageView1.setImageResource(R.drawable.w2_32);
                imageView2.setImageResource(R.drawable.w2_40);
                imageView3.setImageResource(R.drawable.w2_31);
                imageView4.setImageResource(R.drawable.w2_47);
                imageView5.setImageResource(R.drawable.w2_16);
                tick.setVisibility(View.GONE);
                imageViewFB.setVisibility(View.VISIBLE);
            } else if (themes[position].equalsIgnoreCase("sticker")) {
                imageView1.setImageResource(R.drawable.w3_32);
                imageView2.setImageResource(R.drawable.w3_40);
                imageView3.setImageResource(R.drawable.w3_31);
                imageView4.setImageResource(R.drawable.w3_47);
                imageView5.setImageResource(R.drawable.w3_16);
                tick.setVisibility(View.GONE);
                imageViewFB.setVisibility(View.VISIBLE);
            } else if (themes[position].equalsIgnoreCase("spil")) {
                imageView1.setImageResource(R.drawable.w4_32);
                imageView2.setImageResource(R.drawable.w4_40);
                imageView3.setImageResource(R.drawable.w4_31);
                imageView4.setImageResource(R.drawable.w4_47);
                imageView5.setImageResource(R.drawable.w4_16);
                tick.setVisibility(View.GONE);
                imageViewFB.setVisibility(View.VISIBLE);
            } else if (themes[position].equalsIgnoreCase("chameleon")) {
                imageView1.setImageResource(R.drawable.w5_32);
                imageView2.setImageResource(R.drawable.w5_40);
                imageView3.setImageResource(R.drawable.w5_31);
                imageView4.setImageResource(R.drawable.w5_47);
                imageView5.setImageResource(R.drawable.w5_16);
                tick.setVisibility(View.GONE);
                imageViewFB.setVisibility(View.VISIBLE);
            } else if (themes[position].equalsIgnoreCase("sense5")) {
                imageView1.setImageResource(R.drawable.w6_32);
                imageView2.setImageResource(R.drawable.w6_40);
                imageView3.setImageResource(R.drawable.w6_31);
                imageView4.setImageResource(R.drawable.w6_47);
                imageView5.setImageResource(R.drawable.w6_16);
                tick.setVisibility(View.GONE);
                imageViewFB.setVisibility(View.VISIBLE);
            } else if (themes[position].equalsIgnoreCase("shiny")) {
                imageView1.setImageResource(R.drawable.w7_32);
                imageView2.setImageResource(R.drawable.w7_40);
                imageView3.setImageResource(R.drawable.w7_31);
                imageView4.setImageResource(R.drawable.w7_47);
                imageView5.setImageResource(R.drawable.w7_16);
                tick.setVisibility(View.GONE);
                imageViewFB.setVisibility(View.VISIBLE);
            } else if (themes[position].equalsIgnoreCase("climacons (light)")) {
                imageView1.setImageResource(R.drawable.w8_32);
                imageView2.setImageResource(R.drawable.w8_40);
                imageView3.setImageResource(R.drawable.w8_31);
                imageView4.setImageResource(R.drawable.w8_47);
                imageView5.setImageResource(R.drawable.w8_16);
                tick.setVisibility(View.GONE);
                imageViewFB.setVisibility(View.VISIBLE);
            }
            // If no branch matches, the row still gets its name text, but the thumbnails, tick and
            // banner stay as the layout defines them.
            return rowView;
        }
    }
}

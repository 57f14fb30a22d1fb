/*
 * Helpers that look up strings by resource name, load images through Glide and format money
 * strings with grouping.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ImageLoader {

    public static String getString(Context context, String name) {
        return context.getString(MResource.getIdByName(context, "string", name));
    }

    public static void load(String url, ImageView imageView, int type) {
        // Uses the application context, so the load is not tied to an activity's lifecycle.
        Glide.with(imageView.getContext().getApplicationContext()).load(url).into(imageView);
    }

    public static void loadImage(String url, ImageView imageView, int type) {
        load(url, imageView, type);
    }

    /** 100.0 -> 100, 1500.5 -> 1,500.5 */
    public static String formatMoney(String money) {
        // Parsing goes through BigDecimal, so null or non-numeric text throws. DecimalFormat's
        // default half-even rounding turns 0.125 into 0.12.
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(new BigDecimal(money));
    }
}

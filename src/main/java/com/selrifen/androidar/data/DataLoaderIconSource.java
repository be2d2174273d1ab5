package com.selrifen.androidar.data;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.selrifen.androidar.data.management.DataLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves category icons as drawables. On the first request for a category it loads "icon_" plus
 * the category plus ".png" through the data loader, then keeps the drawable in a per-instance map
 * so later calls for that category reuse it.
 */
public class DataLoaderIconSource implements IconSource {
	private DataLoader dataLoader;
	private Context context;
	private Map<String, Drawable> iconMap = new HashMap<String, Drawable>();

	public DataLoaderIconSource(Context context, DataLoader dataLoader) {
		this.dataLoader = dataLoader;
		this.context = context;
	}

	@Override
	public Drawable getIcon(String categorie) {
		Drawable ret;
		if (iconMap.containsKey(categorie)) {
			ret = iconMap.get(categorie);
		} else {
			InputStream is = this.dataLoader.getFile("icon_" + categorie
					+ ".png");
			// The finally block closes the stream whether or not the drawable is built, and a
			// failure to close is dropped.
			try {
				ret = new BitmapDrawable(context.getResources(), is);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
			if (ret != null)
				iconMap.put(categorie, ret);
		}

		return ret;
	}
}

package com.selrifen.outdoorar.api;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.selrifen.androidar.data.IconSource;
import com.selrifen.outdoorar.data.OADataManager;

import java.util.ArrayList;

/**
 * Map icons for the data manager's categories: a disc in a colour of its own for each category,
 * in the order the scenes first name them.
 */
public class OAIconSource implements IconSource {

	private static final int[] COLOURS = { Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA, Color.YELLOW,
			Color.CYAN };

	private OADataManager dataManager;

	public OAIconSource(OADataManager dataManager) {
		this.dataManager = dataManager;
	}

	@Override
	public Drawable getIcon(String category) {
		ArrayList<String> categories = new ArrayList<String>();
		for (OAScene scene : dataManager.getScenes()) {
			if (!categories.contains(scene.category))
				categories.add(scene.category);
		}
		int index = categories.indexOf(category);
		ShapeDrawable icon = new ShapeDrawable(new OvalShape());
		icon.getPaint().setColor(COLOURS[(index < 0 ? categories.size() : index) % COLOURS.length]);
		return icon;
	}
}

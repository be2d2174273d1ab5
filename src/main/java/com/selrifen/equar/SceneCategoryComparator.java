/*
 * Orders scenes by category with String.compareTo, so the order is case-sensitive.
 */
package com.selrifen.equar;

import com.selrifen.outdoorar.api.OAScene;

import java.util.Comparator;

class SceneCategoryComparator implements Comparator<OAScene>{

	@Override
	public int compare(OAScene object1, OAScene object2) {
		return object1.category.compareTo(object2.category);
	}

}

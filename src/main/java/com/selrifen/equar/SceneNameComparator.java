/*
 * Orders scenes by name with String.compareTo, so the order is case-sensitive.
 */
package com.selrifen.equar;

import com.selrifen.outdoorar.api.OAScene;

import java.util.Comparator;

class SceneNameComparator implements Comparator<OAScene>{

	@Override
	public int compare(OAScene object1, OAScene object2) {
		return object1.name.compareTo(object2.name);
	}

}

/*
 * Orders scenes by ascending id, using the sign of their difference.
 */
package com.selrifen.equar;

import com.selrifen.outdoorar.api.OAScene;

import java.util.Comparator;

class SceneIDComparator implements Comparator<OAScene>{

	@Override
	public int compare(OAScene object1, OAScene object2) {
		return (object1.id - object2.id);
	}

}

/*
 * Checks that a SceneFilter searching the id field returns only the scene whose id equals the
 * search term.
 */
package com.selrifen.androidar.data.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.management.SceneFilter.SceneField;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneFilterTest {

	@Test
	public void anIdSearchFindsThatSceneAlone() {
		SceneData bank = new SceneData();
		bank.id = 70001;
		SceneData park = new SceneData();
		park.id = 70002;
		SceneFilter filter = new SceneFilter(Arrays.asList(bank, park));
		filter.setSearchTerm(SceneField.SCENEFIELD_ID, "70002");
		assertEquals(Collections.singletonList(park), filter.getFilteredList());
		// 7000 begins both 70001 and 70002 yet matches neither, so an id search is not a prefix or
		// substring match.
		filter.setSearchTerm(SceneField.SCENEFIELD_ID, "7000");
		assertTrue(filter.getFilteredList().isEmpty());
	}
}

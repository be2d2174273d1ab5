package com.selrifen.androidar.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.selrifen.equar.StringHelper;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void averageFiltersAverageWhatWasAddedAndAnglesAcrossNorth() {
		AverageFilterFloat f = new AverageFilterFloat(4);
		f.addValue(2);
		f.addValue(4);
		assertEquals(3f, f.calculateAverage(), 1e-6);

		AverageFilterAngularFloat a = new AverageFilterAngularFloat(2);
		a.addValue(350);
		a.addValue(20);
		assertEquals(5f, a.calculateAverage(), 1e-3);
	}

	@Test
	public void serialisedObjectComesBack() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectSerialisation.serializeObject(new ArrayList<>(Arrays.asList("a", "b")), out);
		Object back = ObjectSerialisation.deserializeObject(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(Arrays.asList("a", "b"), back);
		assertEquals(null, ObjectSerialisation.deserializeObject(new ByteArrayInputStream(new byte[] {1, 2})));
	}

	@Test
	public void fileNamesLoseTheirFolders() {
		assertArrayEquals(new String[] {"clip.mp4", "a.mp3"},
				StringHelper.getFileNameArray(new String[] {"scene/media/3/video/clip.mp4", "a.mp3"}));
	}
}

/*
 * Small checks across the utils package: moving-average filters, a Java serialisation round trip,
 * StringHelper file names, and SceneXMLReader reading scene manifests from temporary XML files and
 * writing them back.
 */
package com.selrifen.androidar.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.equar.StringHelper;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void averageFiltersAverageWhatWasAddedAndAnglesAcrossNorth() {
		// The window holds 4 but only two values were added, and the average is over those two: (2
		// + 4) / 2 = 3.
		AverageFilterFloat f = new AverageFilterFloat(4);
		f.addValue(2);
		f.addValue(4);
		assertEquals(3f, f.calculateAverage(), 1e-6);

		AverageFilterAngularFloat a = new AverageFilterAngularFloat(2);
		a.addValue(350);
		a.addValue(20);
		// 350 counts as -10, so the mean of -10 and 20 is 5, not the plain mean of 185.
		assertEquals(5f, a.calculateAverage(), 1e-3);
	}

	@Test
	public void serialisedObjectComesBack() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectSerialisation.serializeObject(new ArrayList<>(Arrays.asList("a", "b")), out);
		Object back = ObjectSerialisation.deserializeObject(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(Arrays.asList("a", "b"), back);
		// Two bytes are not a serialisation stream; the call returns null instead of throwing.
		assertEquals(null, ObjectSerialisation.deserializeObject(new ByteArrayInputStream(new byte[] {1, 2})));
	}

	@Test
	public void fileNamesLoseTheirFolders() {
		assertArrayEquals(new String[] {"clip.mp4", "a.mp3"},
				StringHelper.getFileNameArray(new String[] {"scene/media/3/video/clip.mp4", "a.mp3"}));
	}

	/**
	 * The reader takes a file path, so the XML is written to a temporary file that is deleted when
	 * the JVM exits.
	 */
	private static String xmlFile(String xml) throws Exception {
		File file = File.createTempFile("scenes", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		return file.getPath();
	}

	@Test
	public void sceneTextWithEntitiesReadsBackWhole() throws Exception {
		// The escaped &amp; and &lt; come back as plain characters in the read text.
		SceneData scene = new SceneXMLReader(xmlFile("<scenes><scene><id>7</id><name>Fish &amp; Chips</name>"
				+ "<description>a &lt; b</description></scene></scenes>"), false).readManifest().get(0);
		assertEquals("Fish & Chips", scene.name);
		assertEquals("a < b", scene.description);
	}

	@Test
	public void savedScenesReadBackWithTheirModels() throws Exception {
		SceneXMLReader reader = new SceneXMLReader(xmlFile("<scenes><scene><id>7</id><name>Castle</name><creator>Bob &amp; Ann</creator><models><number>1</number>"
				+ "<model><name_model>castle01</name_model><id_model>3</id_model><type>2</type><transformation>"
				+ "<translation><X>1</X><Y>2</Y><Z>3</Z></translation><rotation><X>0</X><Y>90</Y><Z>0</Z></rotation>"
				+ "<scale><X>2</X><Y>2</Y><Z>2</Z></scale></transformation></model></models></scene></scenes>"), false);
		reader.readManifest();
		// An empty temporary file serves as the save target.
		String saved = xmlFile("");
		// saveData writes what readManifest loaded; reading it back checks that escaped text, the
		// model type and the transform survive the round trip.
		reader.saveData(saved);
		ArrayList<SceneData> back = new SceneXMLReader(saved, false).readManifest();
		assertEquals(1, back.size());
		assertEquals("Castle", back.get(0).name);
		assertEquals("Bob & Ann", back.get(0).creator);
		assertEquals("castle01", back.get(0).models.get(0).name);
		assertEquals(2, back.get(0).models.get(0).getModelType());
		Transform placed = back.get(0).models.get(0).getTransforms().get(0);
		// The rotation's Y of 90 and the translation's Z of 3 come back exactly.
		assertEquals(90f, placed.getRotation().getY(), 0f);
		assertEquals(3f, placed.getTranslation().getZ(), 0f);
	}
}

/*
 * Drives the raster, vector and layer browsers and the vector editor as Robolectric activities,
 * and also reads GeoVec, shapefile and geotile files directly. Test files are written under
 * Robolectric's external-storage directory into the folders named by the app's string resources,
 * so each browser finds them by its own scan. Shapefiles are built byte by byte by shapefile. The
 * helper rows compares a browser's rows in sorted order, and choose clicks a file by name and
 * returns the path the browser sent back.
 */
package com.selrifen.androidar.components.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.gis.imagery.tile.Geotile;
import com.selrifen.androidar.data.gis.imagery.tile.GeotileReader;
import com.selrifen.androidar.data.gis.imagery.wms.WMSLayer;
import com.selrifen.androidar.data.gis.imagery.wms.WMSLayerPacket;
import com.selrifen.androidar.data.gis.vector.GeoVec;
import com.selrifen.androidar.data.gis.vector.Shapefile;
import com.selrifen.androidar.data.gis.vector.VectorLayer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The map browser screens as a caller starts them, over files placed in the external-storage folders. */
@RunWith(RobolectricTestRunner.class)
public class MapBrowsersTest {

	/**
	 * Lowerleft has both values but topright lacks its longitude, which the file-reading test
	 * expects to come back as 0; the image source is a bare name looked up beside the XML file.
	 */
	private static final String GEOTILES = "<geotiles><name>1850 map</name><description>survey</description>"
			+ "<image source=\"sheet.png\"><lowerleft latitude=\"55.90\" longitude=\"-3.25\"/><topright latitude=\"55.96\"/></image></geotiles>";
	/**
	 * Holds one case per element: a red point with two coords, a linestring with an unknown colour
	 * whose second coord lacks its longitude, and a polygon with no colour at all.
	 */
	private static final String GEOVEC = "<geovec><name>Paths</name><description>walks</description>"
			+ "<point colour=\"#FF0000\"><coord latitude=\"55.5\" longitude=\"-3.5\"/><coord latitude=\"55.75\" longitude=\"-3.25\"/></point>"
			+ "<linestring colour=\"nosuchcolour\"><coord latitude=\"55.95\" longitude=\"-3.19\"/><coord latitude=\"55.96\"/><coord latitude=\"55.97\" longitude=\"-3.17\"/></linestring>"
			+ "<polygon><coord latitude=\"1\" longitude=\"1\"/><coord latitude=\"1\" longitude=\"2\"/><coord latitude=\"2\" longitude=\"2\"/></polygon></geovec>";

	/**
	 * The folder is joined to the storage path as a string, so it carries its own leading "/", as
	 * "/t" does; parent folders are made first so a name like "city/tiles.xml" lands in a
	 * subfolder.
	 */
	private static File write(String folder, String name, byte[] content) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory() + folder, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	/** A shapefile: its header, then one record per {shape type, parts, x y pairs}. */
	private static byte[] shapefile(int[] types, int[][] parts, double[][] points) {
		// 1000 bytes is enough for roads(), which fills 372: a 100-byte header plus records of
		// 140, 28 and 104 bytes; a bigger file would throw BufferOverflowException.
		ByteBuffer b = ByteBuffer.allocate(1000);
		// The header follows the shapefile layout: the file code and the file length (at byte 24)
		// are big-endian, then version 1000 and shape type 3 are little-endian, followed by the
		// bounding box, with the first record at byte 100.
		b.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
		b.putInt(0).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(3);
		// The box is min x, min y, max x, max y; the shapefile test reads it back as left -3.3 and
		// bottom 56.0, so the layer's bottom holds max y.
		b.putDouble(-3.3).putDouble(55.9).putDouble(-3.1).putDouble(56.0).position(100);
		for (int r = 0; r < types.length; r++) {
			// Content length counts 16-bit words. A point is a 4-byte type plus two doubles, 20
			// bytes or 10 words. A multi-part record is 44 bytes (type, 32-byte box and two
			// counts), or 22 words, plus 2 words per part index and 4 per double. For the first
			// road that is 22 + 2·2 + 4·10 = 66.
			int length = types[r] == 1 ? 10 : 22 + 2 * parts[r].length + 4 * points[r].length;
			b.order(ByteOrder.BIG_ENDIAN).putInt(r + 1).putInt(length).order(ByteOrder.LITTLE_ENDIAN).putInt(types[r]);
			if (types[r] == 1) {
				b.putDouble(points[r][0]).putDouble(points[r][1]);
				continue;
			}
			// The record's own bounding box is skipped and stays zero.
			b.position(b.position() + 32);
			// Points are stored as x, y pairs, so the point count is half the number of doubles.
			b.putInt(parts[r].length).putInt(points[r].length / 2);
			for (int p : parts[r]) {
				b.putInt(p);
			}
			for (double d : points[r]) {
				b.putDouble(d);
			}
		}
		// Only the bytes written are kept, so the file ends right after the last record.
		return Arrays.copyOf(b.array(), b.position());
	}

	/**
	 * Writes three records: a polyline whose parts start at points 0 and 2 (points 0–1 and points
	 * 2–4), a lone point at (-3.0, 55.0), and a one-part polygon. In each pair x is the longitude
	 * and y the latitude.
	 */
	private static byte[] roads() {
		return shapefile(new int[] {3, 1, 5}, new int[][] {{0, 2}, null, {0}},
				new double[][] {{-3.5, 55.5, -3.25, 55.75, -3.0, 56.0, -3.125, 55.25, -3.375, 55.125}, {-3.0, 55.0}, {1, 2, 3, 4, 5, 6}});
	}

	/** The rows' title and description, by title. */
	private static List<String> rows(ListActivity browser) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = browser.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, browser.getListView());
			rows.add(((TextView) row.findViewById(R.id.LayerTitle)).getText() + ": " + ((TextView) row.findViewById(R.id.LayerText)).getText());
		}
		// Sorting makes the comparison independent of the order in which the browser lists the
		// files.
		java.util.Collections.sort(rows);
		return rows;
	}

	/**
	 * Clicks every row whose File has the given name, then requires the browser to have finished
	 * with RESULT_OK. If no row matches, the finishing assertion fails.
	 */
	private static String choose(ListActivity browser, String name, String extra) {
		ListAdapter adapter = browser.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((File) adapter.getItem(i)).getName().equals(name)) {
				browser.getListView().performItemClick(null, i, i);
			}
		}
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		return shadowOf(browser).getResultIntent().getStringExtra(extra);
	}

	@Test
	public void theRasterBrowserListsTileSetsAndImagesAndReturnsTheChosenOne() throws Exception {
		// with no files it says so and finishes on OK
		RasterBrowser empty = Robolectric.setupActivity(RasterBrowser.class);
		// With nothing to list, the browser shows a dialog, and its positive button finishes the
		// activity once the looper has run.
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(empty.isFinishing());

		String folder = empty.getString(R.string.sdcard_path_raster);
		// tiles.xml sits in a subfolder, so its row shows that the scan goes below the top folder.
		// notes.txt gets no row. scan.tif begins with a TIFF header and is labelled as such.
		File tiles = write(folder, "city/tiles.xml", GEOTILES.getBytes("UTF-8"));
		write(folder, "broken.xml", "<geotiles><name>".getBytes("UTF-8"));
		write(folder, "scan.tif", new byte[] {'I', 'I', 42, 0});
		write(folder, "notes.txt", new byte[] {'x'});

		// A new browser is started because the first one scanned the folder while it was still
		// empty.
		RasterBrowser browser = Robolectric.buildActivity(RasterBrowser.class, new Intent()).setup().get();
		assertEquals(Arrays.asList("broken.xml: ", "scan.tif: (Geo)TIFF File", "tiles.xml: Geotile: 1850 map - survey"), rows(browser));
		assertEquals(tiles.getAbsolutePath(), choose(browser, "tiles.xml", "raster_filename"));
	}

	@Test
	public void theVectorBrowserListsGeoVecAndShapefilesAndReturnsTheChosenOne() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		String folder = host.getString(R.string.sdcard_path_vectorfiles);
		write(folder, "paths.xml", GEOVEC.getBytes("UTF-8"));
		write(folder, "broken.xml", "<geovec>".getBytes("UTF-8"));
		File roads = write(folder, "more/roads.shp", roads());

		VectorBrowser browser = Robolectric.buildActivity(VectorBrowser.class, new Intent()).setup().get();
		// Unparsable XML is labelled NonGeovec, and the shapefile row shows the version and shape
		// type taken from its header.
		assertEquals(Arrays.asList("broken.xml: NonGeovec XML Document", "paths.xml: Geovec: Paths - walks",
				"roads.shp: Shapefile: Version 1000, Shapetype Polyline"), rows(browser));
		assertEquals(roads.getAbsolutePath(), choose(browser, "roads.shp", "vector_filename"));
	}

	@Test
	public void aLayerPacketCarriedInAnIntentIsListedAndAnUnnamedLayerGivesNoName() {
		WMSLayer roads = new WMSLayer();
		roads.setName("roads");
		roads.setTitle("Roads");
		WMSLayer root = new WMSLayer();
		root.setTitle("Root");
		List<WMSLayer> layers = new ArrayList<WMSLayer>(Arrays.asList(roads, root));
		WMSLayerPacket packet = new WMSLayerPacket(layers);
		// The count of 2 below depends on the packet keeping its layers after the caller's list is
		// cleared.
		layers.clear();

		// through a parcel, as an Intent between activities travels
		Parcel parcel = Parcel.obtain();
		// Writing the whole Intent to a Parcel and reading it back runs the packet's parcel code
		// in both directions, so the browser gets a rebuilt packet rather than the same object.
		new Intent().putExtra("LayerList", packet).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		LayerBrowser browser = Robolectric.buildActivity(LayerBrowser.class, intent).setup().get();
		assertEquals(2, browser.getListAdapter().getCount());
		// Row 1 is the root layer, which has a title but no name, so the result carries the
		// "layer" key with a null value.
		browser.getListView().performItemClick(null, 1, 1);
		assertEquals(null, shadowOf(browser).getResultIntent().getStringExtra("layer"));
		assertTrue(shadowOf(browser).getResultIntent().hasExtra("layer"));

		// no extras: it finishes with an empty list
		LayerBrowser bare = Robolectric.buildActivity(LayerBrowser.class, new Intent()).setup().get();
		assertTrue(bare.isFinishing());
		assertEquals(0, bare.getListAdapter().getCount());
	}

	@Test
	public void theVectorEditorAddsAPointAndALineAtTheMapCentre() {
		VectorEditor editor = Robolectric.buildActivity(VectorEditor.class, new Intent()).setup().get();
		MapView map = (MapView) editor.findViewById(R.id.vector_editor_mapview);
		// A fixed 800×480 layout at zoom 14 gives the projection a known size, so whatever point
		// is at the map centre falls at x 400.
		map.layout(0, 0, 800, 480);
		map.getController().setZoom(14);
		GeoPoint castle = new GeoPoint(55948600, -3199700), station = new GeoPoint(55952000, -3189000);
		View add = editor.findViewById(R.id.vector_editor_add);

		// Each press of add places a vertex at the current map centre. The first press puts a
		// point at the castle. After the menu starts a new line string, the next two presses give
		// the line its ends at the castle and at the station.
		map.getController().setCenter(castle);
		add.performClick();
		shadowOf(editor).clickMenuItem(R.id.menu_vector_new_linestring);
		add.performClick();
		map.getController().setCenter(station);
		add.performClick();

		final List<String> lines = new ArrayList<String>();
		// This canvas records each drawLine call as rounded "x1,y1-x2,y2" and draws nothing.
		map.draw(new Canvas(android.graphics.Bitmap.createBitmap(800, 480, android.graphics.Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float x1, float y1, float x2, float y2, android.graphics.Paint paint) {
				lines.add(Math.round(x1) + "," + Math.round(y1) + "-" + Math.round(x2) + "," + Math.round(y2));
			}
		});
		Point c = map.getProjection().toPixels(castle, null), s = map.getProjection().toPixels(station, null);
		// The station was the last centre, so it sits at half the 800-pixel width.
		assertEquals(400, s.x);
		// the line from the castle to the station, then the point's cross at the castle (drawn in the shadow pass too)
		List<String> drawn = Arrays.asList(s.x + "," + s.y + "-" + c.x + "," + c.y,
				(c.x - 5) + "," + (c.y - 5) + "-" + (c.x + 5) + "," + (c.y + 5), (c.x - 5) + "," + (c.y + 5) + "-" + (c.x + 5) + "," + (c.y - 5));
		assertEquals(drawn, lines.subList(0, 3));
		// The same three lines appear a second time, from the second drawing pass.
		assertEquals(drawn, lines.subList(3, 6));
	}

	@Test
	public void geoVecShapefileAndGeotileFilesAreRead() throws Exception {
		Activity host = Robolectric.setupActivity(Activity.class);
		VectorLayer vec = new GeoVec(write("/t", "paths.xml", GEOVEC.getBytes("UTF-8")).getPath()).getVectorLayer();
		// each coord of a point is a point; a coord lacking a value is dropped; a bad colour is white, none transparent
		assertEquals(2, vec.colourPoints.size());
		assertEquals(Color.RED, vec.colourPoints.get(1).colour);
		assertEquals(55750000, vec.colourPoints.get(1).point.getLatitudeE6());
		assertEquals(2, vec.lineStrings.get(0).points.size());
		assertEquals(Color.WHITE, vec.lineStrings.get(0).colour);
		assertEquals(0, vec.polygons.get(0).colour);
		assertEquals(3, vec.polygons.get(0).points.size());
		// A missing file gives an empty layer rather than an exception.
		assertEquals(0, new GeoVec("/nosuch.xml").getVectorLayer().lineStrings.size());

		// a two-part line splits where the second part starts; a point record is skipped
		Shapefile shp = new Shapefile(write("/t", "roads.shp", roads()).getPath());
		VectorLayer layer = shp.getVectorLayer();
		// The bounds come from the file header, not from the records.
		assertEquals(-3.3f, layer.bounds.left, 1e-6);
		assertEquals(56.0f, layer.bounds.bottom, 1e-6);
		// The two-part polyline gives two line strings and the point record gives none. The
		// polygon goes to polygons, coloured blue, with latitudes 2, 4 and 6 taken from its y
		// values.
		assertEquals(2, layer.lineStrings.size());
		assertEquals(Arrays.asList(55500000, 55750000), latitudes(layer.lineStrings.get(0).points));
		assertEquals(Arrays.asList(56000000, 55250000, 55125000), latitudes(layer.lineStrings.get(1).points));
		// The last point of the second part is (-3.375, 55.125), so its longitude is -3375000
		// microdegrees.
		assertEquals(-3375000, layer.lineStrings.get(1).points.get(2).getLongitudeE6());
		assertEquals(Arrays.asList(2000000, 4000000, 6000000), latitudes(layer.polygons.get(0).points));
		assertEquals(Color.BLUE, layer.polygons.get(0).colour);
		// A 100-byte file of zeros has no valid header and describes itself as invalid.
		assertEquals("Invalid Shapefile", new Shapefile(write("/t", "bad.shp", new byte[100]).getPath()).toString());

		// tile images lie beside the XML; a missing corner value is 0
		List<Geotile> tiles = GeotileReader.parse(write("/t/set", "tiles.xml", GEOTILES.getBytes("UTF-8")).getPath());
		assertEquals(1, tiles.size());
		assertEquals("1850 map", tiles.get(0).getName());
		assertEquals(-3250000, tiles.get(0).getLowerLeft().getLongitudeE6());
		assertEquals(0, tiles.get(0).getTopRight().getLongitudeE6());
		// The image is copied in only after parsing, so getDrawable must read sheet.png from
		// beside tiles.xml at the time it is called; the copied picture is 32 pixels wide.
		Files.write(new File(Environment.getExternalStorageDirectory(), "t/set/sheet.png").toPath(),
				Files.readAllBytes(new File("src/main/res/drawable/nopic.png").toPath()));
		assertEquals(32, ((android.graphics.drawable.BitmapDrawable) tiles.get(0).getDrawable()).getBitmap().getWidth());
		host.finish();
	}

	/**
	 * Returns the latitudes in microdegrees, in point order.
	 */
	private static List<Integer> latitudes(List<GeoPoint> points) {
		List<Integer> latitudes = new ArrayList<Integer>();
		for (GeoPoint p : points) {
			latitudes.add(p.getLatitudeE6());
		}
		return latitudes;
	}
}

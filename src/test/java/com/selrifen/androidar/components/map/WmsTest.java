/*
 * Exercises choosing a WMS server, reading capabilities, choosing a layer and fetching a map. The
 * first test runs a local WMS server, started from the files in stubs/wms, on the port of the
 * app's default server string, so the client's requests to the default address reach it. The other
 * two tests feed capabilities from a string or from a temporary file and need no server.
 */
package com.selrifen.androidar.components.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.gis.imagery.wms.WMSCapabilityReader;
import com.selrifen.androidar.data.gis.imagery.wms.WMSClient;
import com.selrifen.androidar.data.gis.imagery.wms.WMSLayer;
import com.selrifen.androidar.data.gis.imagery.wms.WMSLayerPacket;
import com.selrifen.stubs.WmsServer;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The WMS classes against the WMS stand-in (MapServer), started here on the port the default server names. */
@RunWith(RobolectricTestRunner.class)
public class WmsTest {

	@Test
	public void aChosenServersLayerIsChosenAndDrawn() throws Exception {
		// a server added is kept for the next start; removed, the default is left and chosen
		ServerChooser adding = Robolectric.setupActivity(ServerChooser.class);
		adding.findViewById(R.id.ServerAddButton).performClick();
		// The add button opens a dialog whose view is the text field for the new server's address.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("http://127.0.0.1:1/other?");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A chooser started afresh lists the added server too, so the addition outlived the first
		// activity.
		ServerChooser chooser = Robolectric.setupActivity(ServerChooser.class);
		Spinner spinner = (Spinner) chooser.findViewById(R.id.ServerChooserSpinner);
		assertEquals(2, spinner.getCount());
		// Index 1 is the added server; removing it leaves only the default one, which the choose
		// button then returns as "server_name".
		spinner.setSelection(1);
		chooser.findViewById(R.id.ServerRemoveButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, spinner.getCount());
		chooser.findViewById(R.id.ServerChooseButton).performClick();
		String server = shadowOf(chooser).getResultIntent().getStringExtra("server_name");
		assertEquals(chooser.getString(R.string.web_path_default_wms_server), server);

		int port = URI.create(server).getPort();
		WmsServer wms = WmsServer.start(port, new File("stubs/wms"));
		try {
			WMSClient client = new WMSClient();
			assertTrue(client.loadCapabilities(server));
			// The server's capabilities hold three layers.
			assertEquals(3, client.getLayers().size());

			LayerBrowser browser = Robolectric.buildActivity(LayerBrowser.class,
					new Intent().putExtra("LayerList", new WMSLayerPacket(client.getLayers()))).setup().get();
			View row = browser.getListAdapter().getView(1, null, browser.getListView());
			assertEquals("Roads", ((TextView) row.findViewById(R.id.LayerTitle)).getText().toString());
			assertEquals("Main roads", ((TextView) row.findViewById(R.id.LayerText)).getText().toString());
			browser.getListView().performItemClick(row, 1, 1);
			String layer = shadowOf(browser).getResultIntent().getStringExtra("layer");
			assertEquals("roads", layer);

			assertTrue(client.useLayer(layer));
			// The corners are lower left and upper right in microdegrees, and 256×128 is the
			// requested image size.
			Bitmap map = client.getMap(new GeoPoint(55900000, -3300000), new GeoPoint(56000000, -3100000), 256, 128);
			// decoded at half size (inSampleSize 2)
			assertEquals(128, map.getWidth());
			assertEquals(64, map.getHeight());

			// an unknown layer is not used; a server that answers an error gives no layers
			assertFalse(client.useLayer("nosuch"));
			// A failed load also empties the client's layer list, which held three layers until
			// now.
			assertFalse(client.loadCapabilities("http://127.0.0.1:" + port + "/nosuch?"));
			assertTrue(client.getLayers().isEmpty());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			wms.stop();
		}
	}

	@Test
	public void capabilitiesGiveNestedLayersChildrenFirst() throws Exception {
		WMSCapabilityReader reader = new WMSCapabilityReader();
		XMLReader xml = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		xml.setContentHandler(reader);
		// Root wraps roads, and the reader lists the child before its parent. Only GetMap's Format
		// counts as an image format, so image/png from GetFeatureInfo is left out. The GetMap URL
		// is taken from the xlink:href of its OnlineResource.
		xml.parse(new InputSource(new StringReader("<WMT_MS_Capabilities version=\"1.1.1\" xmlns:xlink=\"http://www.w3.org/1999/xlink\"><Capability><Request>"
				+ "<GetMap><Format>image/jpeg</Format><DCPType><HTTP><Get><OnlineResource xlink:href=\"http://example.org/wms?\"/></Get></HTTP></DCPType></GetMap>"
				+ "<GetFeatureInfo><Format>image/png</Format></GetFeatureInfo></Request>"
				+ "<Layer><Title>Root</Title><Layer><Name>roads</Name><Title>Roads</Title><Style><Title>Bold</Title></Style></Layer></Layer></Capability></WMT_MS_Capabilities>")));
		List<WMSLayer> layers = reader.getLayers();
		assertEquals(2, layers.size());
		assertEquals("roads", layers.get(0).getName());
		assertEquals("Roads", layers.get(0).getTitle());
		assertNull(layers.get(1).getName());
		assertEquals("Root", layers.get(1).getTitle());
		assertEquals("[image/jpeg]", reader.getImageFormats().toString());
		assertEquals("http://example.org/wms?", reader.getGetMapUrl());
	}

	@Test
	public void aNamedLayerIsFoundAfterATitleOnlyOne() throws Exception {
		// capabilities from a file: URL; the query the client adds to it is no part of the file's path
		File capabilities = File.createTempFile("capabilities", ".xml");
		capabilities.deleteOnExit();
		Files.write(capabilities.toPath(), ("<WMT_MS_Capabilities version=\"1.1.1\"><Capability><Layer><Title>Root</Title>"
				+ "<Layer><Title>Group</Title><Layer><Name>parks</Name><Title>Parks</Title></Layer></Layer>"
				+ "<Layer><Name>roads</Name><Title>Roads</Title></Layer></Layer></Capability></WMT_MS_Capabilities>").getBytes("UTF-8"));
		WMSClient client = new WMSClient();
		// roads comes after a title-only Group layer that holds parks, yet useLayer still finds it
		// by name.
		assertTrue(client.loadCapabilities(capabilities.toURI() + "?"));
		assertTrue(client.useLayer("roads"));
	}
}

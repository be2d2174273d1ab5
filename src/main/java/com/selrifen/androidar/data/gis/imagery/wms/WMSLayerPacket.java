package com.selrifen.androidar.data.gis.imagery.wms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The layers of a WMS server in one Serializable object, so that they travel in an Intent (the
 * "LayerList" extra of LayerBrowser).
 */
public class WMSLayerPacket implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<WMSLayer> layers;

	public WMSLayerPacket(List<WMSLayer> layers) {
		this.layers = new ArrayList<WMSLayer>(layers);
	}
}

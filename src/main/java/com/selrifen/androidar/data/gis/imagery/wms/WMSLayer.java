package com.selrifen.androidar.data.gis.imagery.wms;

import java.io.Serializable;

/**
 * One Layer of a WMS capabilities document: its Name, Title and Abstract. The name stays null for
 * a layer that has only a Title, which can be shown but not requested.
 */
public class WMSLayer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String title;
	private String abstractText;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAbstract() {
		return abstractText;
	}

	public void setAbstract(String abstractText) {
		this.abstractText = abstractText;
	}
}

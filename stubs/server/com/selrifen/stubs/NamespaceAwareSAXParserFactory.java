/*
 * Stands for the Android host's SAX parser factory. On Android, SAXParserFactory.newInstance()
 * gives parsers that report namespaces (localName filled in), and every SAX handler of the library
 * matches on localName. The JVM's default factory is namespace-unaware, so under Robolectric those
 * handlers would see "" for every element. This factory is the JVM's own, with namespaces on by
 * default as on Android. Surefire selects it through the javax.xml.parsers.SAXParserFactory system
 * property (pom.xml); it is a test source, not part of the app.
 */
package com.selrifen.stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

	private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

	public NamespaceAwareSAXParserFactory() {
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		jvm.setNamespaceAware(isNamespaceAware());
		jvm.setValidating(isValidating());
		return jvm.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jvm.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jvm.getFeature(name);
	}
}

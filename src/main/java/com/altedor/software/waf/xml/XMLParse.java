package com.altedor.software.waf.xml;

import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Base of the readers of the XML definition files: loadDocument parses a file and sets root, its
 * top element; getElementTag finds an element by its ID attribute, named after the tag
 * (a "table" element by its "tableID", a "field" by its "fieldID").
 */
public class XMLParse {
	protected Element root;

	/** Parses the document; on a parse error root stays unset and the error is printed. */
	public void loadDocument(Reader reader) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Entity references are not expanded and external entities are not loaded, so parsing
			// reads no file or URL named inside the document.
			factory.setExpandEntityReferences(false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			root = factory.newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement();
		} catch (Exception e) {
			// On failure root keeps what it held before: null on the first load, the previous
			// document's root on a later one.
			e.printStackTrace(System.err);
		}
	}

	/** The first element below parent named tag whose attribute tag+"ID" is id, else null. */
	public Element getElementTag(Element parent, String tag, String id) {
		if (parent == null || id == null)
			return null;
		// getElementsByTagName searches all descendants in document order, not only direct
		// children.
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && id.equals(((Element) node).getAttribute(tag + "ID")))
				return (Element) node;
		}
		return null;
	}
}

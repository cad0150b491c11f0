/*
 * Replacement for GenParser's DocumentHolder (net.damango.pub.genparser), an outside
 * XML library that no package registry serves. The root element of a document:
 * parseXML fills it through the JDK's own javax.xml parser, toString writes it
 * back out as XML text without an XML declaration.
 */
package net.damango.pub.genparser;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentHolder extends Branch {

	public DocumentHolder() {
	}

	public DocumentHolder(String rootName) {
		_name = rootName;
	}

	public void parseXML(byte[] input) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(input)).getDocumentElement();
		_name = root.getTagName();
		fill(this, root);
	}

	private static void fill(Branch branch, Element element) {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			branch.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		NodeList nodes = element.getChildNodes();
		boolean has_elements = false;
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Branch child = new Branch();
				fill(child, (Element) nodes.item(i));
				branch.addBranch(((Element) nodes.item(i)).getTagName(), child);
				has_elements = true;
			}
		}
		if (!has_elements) {
			branch._text = element.getTextContent();
		}
	}

	@Override
	public String toString() {
		StringBuilder output = new StringBuilder();
		write(output, "");
		return output.toString();
	}
}

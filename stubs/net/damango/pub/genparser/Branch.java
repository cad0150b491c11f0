/*
 * Replacement for GenParser's Branch (net.damango.pub.genparser), an outside XML
 * library that no package registry serves. One XML element: its attributes, and
 * its child elements in the order in which they were added. A child made by
 * setInfo holds text only.
 */
package net.damango.pub.genparser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class Branch {

	protected String _name = null;
	protected String _text = null;
	protected Map<String, String> _attributes = new LinkedHashMap<String, String>();
	protected Vector<Branch> _children = new Vector<Branch>();

	public Branch() {
	}

	public void setAttribute(String name, String value) {
		_attributes.put(name, value);
	}

	public String getAttribute(String name) {
		return _attributes.get(name);
	}

	public void setInfo(String name, String text) {
		Branch info = new Branch();
		info._text = text;
		addBranch(name, info);
	}

	public String getInfo(String name) {
		Branch info = getBranch(name);
		return (info == null) ? null : info._text;
	}

	public void addBranch(String name, Branch branch) {
		branch._name = name;
		_children.add(branch);
	}

	public Branch getBranch(String name) {
		Branch[] found = getBranches(name);
		return (found.length == 0) ? null : found[0];
	}

	public Branch[] getBranches(String name) {
		Vector<Branch> output = new Vector<Branch>();
		for (Branch child : _children) {
			if (child._name.equals(name)) {
				output.add(child);
			}
		}
		return output.toArray(new Branch[0]);
	}

	protected void write(StringBuilder output, String pre) {
		output.append(pre).append('<').append(_name);
		for (Map.Entry<String, String> attribute : _attributes.entrySet()) {
			output.append(' ').append(attribute.getKey()).append("=\"")
				.append(escape(String.valueOf(attribute.getValue()))).append('"');
		}
		if (_text != null) {
			output.append('>').append(escape(_text)).append("</").append(_name).append(">\n");
		} else if (_children.isEmpty()) {
			output.append(" />\n");
		} else {
			output.append(">\n");
			for (Branch child : _children) {
				child.write(output, pre + "\t");
			}
			output.append(pre).append("</").append(_name).append(">\n");
		}
	}

	protected static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

// Replacement of the maker's library class: parses XML (from a stream, or printed by a command)
// into a tree of elements built by a factory. Unsupported elements are left out; their
// supported descendants join the nearest supported ancestor.
package com.fenvavio.utils.xmlparser;

import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.general.Utils;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser {
	/** Runs the command and parses the XML it prints; an empty tree when that fails. */
	public Object[] parseXML(String command, AbstractXMLElementFactory factory) {
		try {
			Process process = new ProcessBuilder(Utils.splitArguments(command)).start();
			try (InputStream in = process.getInputStream()) {
				Object[] result = parseXML(in, factory);
				process.waitFor();
				return result;
			}
		} catch (Exception e) {
			Reporter.log("com.fenvavio.common", String.format("%s: %s", command, e.getMessage()), e); //$NON-NLS-1$ //$NON-NLS-2$
			return new Object[0];
		}
	}

	public Object[] parseXML(InputStream in, AbstractXMLElementFactory factory) throws Exception {
		List<Object> roots = new ArrayList<>();
		Deque<AbstractXMLElement> open = new ArrayDeque<>();
		Deque<StringBuilder> texts = new ArrayDeque<>();
		SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				String name = factory.mapElementName(qName);
				AbstractXMLElement element = null;
				if (factory.elementSupported(name) && !factory.ignoreElement(name, attributes)) {
					element = factory.newElement(name);
					for (int i = 0; i < attributes.getLength(); i++)
						element.setProperty(attributes.getQName(i), attributes.getValue(i));
					AbstractXMLElement parent = nearest(open);
					if (parent == null)
						roots.add(element);
					else
						parent.addChild(element);
				}
				open.push(element == null ? NONE : element);
				texts.push(new StringBuilder());
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				if (!texts.isEmpty())
					texts.peek().append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				AbstractXMLElement element = open.pop();
				String text = texts.pop().toString();
				if (element != NONE) {
					if (!text.isBlank())
						element.setProperty(AbstractXMLElement.CHARACTERS, text.strip());
					factory.postProcess(element);
				}
			}
		});
		Object[] result = roots.toArray();
		factory.setRoot(result);
		return result;
	}

	private static final AbstractXMLElement NONE = new AbstractXMLElement("") { //$NON-NLS-1$
		@Override
		public int getType() {
			return -1;
		}
	};

	private static AbstractXMLElement nearest(Deque<AbstractXMLElement> open) {
		for (AbstractXMLElement e : open)
			if (e != NONE)
				return e;
		return null;
	}
}

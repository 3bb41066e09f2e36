package com.zenvavan.saxfilter.buffer;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.saxfilter.helpers.MarkupName;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class BufferToDOM {
	
	/**
	 * The list is wrapped as a region over the whole buffer.
	 */
	public static Document bufferToDOM (MarkupName root, List<SAXEvent> buffer) throws Exception {
		return bufferToDOM(root, new BufferRegion(buffer));
	}

	/**
	 * With a null root the events become top-level children of an empty Document. Otherwise they
	 * go inside a new document element built from the root's URI and qualified name.
	 */
	public static Document bufferToDOM (MarkupName root, BufferRegion br) throws Exception {
		 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		 dbf.setFeature ("http://xml.org/sax/features/namespaces", true);

		Document doc;
		Node rootNode;
		if (root == null) {
			doc =  dbf.newDocumentBuilder().newDocument();
			rootNode = doc;
		}
		else {
			// The doctype argument is null, so the document has no DOCTYPE node.
			doc =  dbf.newDocumentBuilder().getDOMImplementation().createDocument(root.getUri(), root.getQName(), null);
			rootNode = doc.getDocumentElement();
		}
		
		bufferToDOM(rootNode, br);
		return doc;
	}
	/**
	 * Insert a portion of a SAX event buffer into a DOM tree, in a specified parent node.
	 * @param container Node to contain the document fragment.
	 * @param buffer Top-level list of events to include in the document fragment.
	 * @throws Exception
	 */
	public static void bufferToDOM(Node container, List<SAXEvent> buffer) throws Exception {
		bufferToDOM(container, new BufferRegion(buffer));
	}
	/**
	 * Insert a portion of a SAX event buffer into a DOM tree, in a specified parent node.
	 * @param container Node to contain the document fragment.
	 * @param br  Region of the SAX buffer to process.
	 * @throws Exception
	 */
	public static void bufferToDOM (Node container, BufferRegion br) throws Exception {
		// DOMResult with an existing node makes the transformer append its output as children of
		// that node rather than build a new tree.
		DOMResult result = new DOMResult(container);
		
		SAXTransformerFactory sf = (SAXTransformerFactory)TransformerFactory.newInstance();
		TransformerHandler handler = sf.newTransformerHandler();
		handler.setResult(result);
		
		IdAttrFixer fixer = new IdAttrFixer();
		fixer.setOutput(handler);
		// The handler needs a complete document event sequence, so the region's events are framed
		// by startDocument and endDocument here.
		fixer.startDocument();
		br.send(fixer);
		fixer.endDocument();
	}

	/**
	 * <p>Retypes attributes declared as ID to CDATA, so that they are
	 * not marked as Ids in the resulting DOM tree.</p>
	 */
	private static class IdAttrFixer extends BaseFilterImpl {
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			AttributesImpl newAtts = null;
			Attributes outAtts = atts;
			// No copy is made unless an ID-typed attribute exists; otherwise the original
			// Attributes object is passed on unchanged.
			for (int i= 0 ; i < atts.getLength(); i++) {
				if (atts.getType(i).equals("ID")){
					if (newAtts == null) {
						// The copy keeps attribute order, so index i still addresses the same
						// attribute in newAtts.
						newAtts = new AttributesImpl(atts);
						outAtts = newAtts;
					}
					newAtts.setType(i, "CDATA");
				}
			}
			super.startElement(namespaceURI, localName, qName, outAtts);
		}	}
}

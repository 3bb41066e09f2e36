package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventDelegator;
import com.zenvavan.saxfilter.SAXFilter;
import com.zenvavan.saxfilter.SAXInterfaceType;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Filter base class that lets subclasses handle an element's start and
 * register an {@link EndElementHandler} that runs when the matching end
 * element arrives. Handlers may also supply a content handler that receives
 * all content events inside the element.
 */
public abstract class ElementHandler extends BaseFilterImpl {

	/**
	 * Inserted into the output chain on startDocument; forwards content events
	 * to the content handlers of the currently open element handlers.
	 */
	private SAXEventDelegator delegator;

	/**
	 * Something that can process the contents of an element until the end is
	 * reached. Note that by default, the end is <b>after</b> the end element has
	 * been delegated.
	 *
	 */
	@FunctionalInterface
	public static interface EndElementHandlerMethod {

		/**
		 * Actually handle the end element. The parameters are the same as the
		 * normal.
		 *
		 * @param uri namespace
		 * @param localName this is important
		 * @param qName also important, but an afterthought
		 * @throws SAXException if something unexpected happens
		 */
		public void handleEndElement(String uri, String localName, String qName) throws SAXException;
	}

	/**
	 * A "Consumer&lt;T&gt;" whose accept method may throw a SAXException.
	 *
	 * @param <T> the parameter type that will be consumed.
	 */
	public static interface SAXCompatibleConsumer<T> {
		public void accept(T parameter) throws SAXException;
	}

	/**
	 * An end element handler with options for when it runs and which content
	 * handler receives the element's content.
	 */
	@FunctionalInterface
	public static interface EndElementHandler extends EndElementHandlerMethod {

		/**
		 * Returns true if the handler needs to be run before the end element has been
		 * delegated. The default is "false".
		 *
		 * @return when to do the handler
		 */
		default public boolean finishBeforeEndElement() {
			return false;
		}

		/**
		 * Returns an ancilliary handler (chain) that is to receive all of the events
		 * within the block as well. The purpose of this is to nest multiple
		 * ElementHandlers, mainly.
		 *
		 * @return the handler
		 */
		default public ContentHandler getElementContentHandler() {
			return null;
		}
	}

	/**
	 * Wraps a plain method so it runs before the end element is delegated. It supplies no content
	 * handler.
	 */
	public static EndElementHandler beforeEndHandler(EndElementHandlerMethod handler) {
		return (new EndElementHandler() {

			@Override
			public void handleEndElement(String uri, String localName, String qName) throws SAXException {
				handler.handleEndElement(uri, localName, qName);
			}

			@Override
			public boolean finishBeforeEndElement() {
				return true;
			}

		});
	}

	/*
	 * Some utilities for simplifying the consumption and handling of the content
	 */

	public static EndElementHandler textGatherer(Consumer<String> consumer, SAXFilter... filter) {
		// The text ends up in the gatherer. When filters are given, they are chained in order
		// ahead of it and each element's content passes through them first.
		TextGatherer g = new TextGatherer();
		PipelineComponent handler = g;
		if (filter.length > 0) {
			FilterChain chain = new FilterChain();
			Arrays.stream(filter).forEach(chain::addComponent);
			chain.setOutput(g);
			handler = chain;
		}
		// Runs before the end element is delegated. The consumer is called only when the gathered
		// text is not blank.
		return contentProcessor(handler, true, (u, l, q) -> {
			String s = g.getText();
			if (!StringUtils.isBlank(s))
				consumer.accept(s);
		});
	}

	public static EndElementHandler eventGatherer(boolean finishBeforeEndElement,
			SAXCompatibleConsumer<List<SAXEvent>> consumer) {
		// The buffer receives the element's content events. At the end the consumer gets the
		// buffered list.
		SAXEventBuffer buffer = new SAXEventBuffer();
		return contentProcessor(buffer, finishBeforeEndElement, (u, l, q) -> consumer.accept(buffer.getBuffer()));
	}

	/**
	 * A commonly repeated pattern.
	 *
	 * @param processor the old-style handler
	 * @param finishBeforeEndElement indicator if it should be run before the end
	 *                             element has been dispensed.
	 * @param handler the handler
	 * @return merged handler
	 */
	public static EndElementHandler contentProcessor(ContentHandler processor, boolean finishBeforeEndElement,
			EndElementHandlerMethod handler) {
		return (new EndElementHandler() {

			@Override
			public void handleEndElement(String uri, String localName, String qName) throws SAXException {
				handler.handleEndElement(uri, localName, qName);
			}

			@Override
			public ContentHandler getElementContentHandler() {
				return processor;
			}

			@Override
			public boolean finishBeforeEndElement() {
				return finishBeforeEndElement;
			}

		});
	}

	protected int getDepth() {
		return depth;
	}

	/**
	 * Counts only elements entered outside re-entrant calls. Handlers are keyed by the depth of
	 * their start element, so there is at most one per open level.
	 */
	private int depth = 0; // what's the current depth?
	/**
	 * Set while doStartElement or an end handler runs. Element events this filter receives during
	 * that time are passed straight on, with no depth or handler bookkeeping.
	 */
	private boolean inEvent = false;
	private Map<Integer, EndElementHandler> handlerMap = new HashMap<Integer, EndElementHandler>();

	@Override
	public boolean isEchoing() {
		if (delegator == null)
			return super.isEchoing();

		return (delegator.isEchoing());
	}

	@Override
	public void setEchoing(boolean echoing) {
		if (delegator == null)
			super.setEchoing(echoing);
		else
			delegator.setEchoing(echoing);
	}

	@Override
	public void destroy() {
		super.destroy();
		handlerMap.clear();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		handlerMap.clear(); // just in case!
		// A document that failed inside a handler leaves these set.
		depth = 0;
		inEvent = false;

		// put the delegator between ourselves and the output,
		// carrying over the echoing state
		boolean disableEcho = !isEchoing();
		// Echoing is forced on here and the earlier state moves to the delegator. Once the
		// delegator exists, isEchoing and setEchoing act on it.
		setEchoing(true);
		// A delegator left from an earlier document is replaced, not chained in front of.
		ContentHandler output = delegator != null && getContentHandler() == delegator
				? delegator.getContentHandler() : getContentHandler();
		delegator = (new SAXEventDelegator("" + getId() + "$EndElementHandlerDelegator") {

			@Override
			public boolean handleEvent(SAXEvent evt) throws SAXException {
				// Every content event goes to the content handlers of all open elements, so outer
				// handlers also see the content of nested elements. Returning true lets the event
				// continue to the output.
				if (evt.getEventType().xface == SAXInterfaceType.CONTENT_HANDLER) {
					for (EndElementHandler handler : handlerMap.values()) {
						if (handler.getElementContentHandler() != null)
							evt.send(handler.getElementContentHandler());
					}
					return true;
				}

				return true;
			}

		});
		// The current output is read before setOutput replaces it with the delegator, which keeps
		// the delegator in between.
		delegator.setOutput(output);
		setOutput(delegator);
		if (disableEcho) {
			delegator.setEchoing(false);
		}
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (inEvent) { // recursion
			super.startElement(uri, localName, qName, atts);
			return;
		}

		inEvent = true;
		depth++;

		// get the handler
		EndElementHandler handler = doStartElement(uri, localName, qName, atts);
		// A null handler means nothing runs at the end, and no content handler is attached for
		// this element.
		if (handler != null)
			handlerMap.put(depth, handler);

		inEvent = false;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
		if (inEvent) { // recursion
			super.endElement(uri, localName, qName);
			return;
		}

		inEvent = true;

		// run the handler
		EndElementHandler handler = handlerMap.remove(depth);
		if (handler != null && handler.finishBeforeEndElement())
			handler.handleEndElement(uri, localName, qName);

		// relay the event
		doEndElement(uri, localName, qName);

		// run the handler
		if (handler != null && !handler.finishBeforeEndElement())
			handler.handleEndElement(uri, localName, qName);

		// Decremented only after both handler calls, so handlers still see the element's own depth
		// through getDepth().
		depth--;
		inEvent = false;
	}

	/**
	 * The start element method. The handler returned is run when the matching
	 * end element arrives, by default after the end element is processed
	 * normally. In any case, handling the start element should be done during
	 * this call and not later.
	 *
	 * @param uri the element namespace
	 * @param localName the element local name
	 * @param qName the element qName
	 * @param atts the element attributes
	 * @return an end handler
	 * @throws SAXException whenever it pleases.
	 */
	protected abstract EndElementHandler doStartElement(String uri, String localName, String qName, Attributes atts)
			throws SAXException;

	/**
	 * Where the ordinary super.endElement(..) should appear.
	 */
	protected void doEndElement(String uri, String localName, String qName) throws SAXException {
		// Subclasses override this to replace or suppress the delegated end element.
		super.endElement(uri, localName, qName);
	}
}

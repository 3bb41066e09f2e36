package com.zenvavan.saxfilter.dita.keys;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.dita.helpers.DITAElementHandler;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.utils.config.Parameter;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Tracks key scopes from keyscope attributes and processing instructions, and exposes
 * hooks for entering and exiting key scope.
 */
public abstract class KeyScopeAwareFilter
	extends DITAElementHandler
{
	/**
	 * Root key space; init resets the current scope to it.
	 */
	@Parameter
	private KeySpace
		keyspace;

	private KeySpace
		curScope;

	/**
	 * Set when a topicref or map with keyscope starts, or at a startKeyscope instruction, and
	 * cleared at the next topicref or map start. A submap instruction that follows it joins that
	 * scope instead of opening another.
	 */
	private boolean
		prevStartTopicrefWasKeyscope;

	/**
	 * One entry per startSubmapKeyscope instruction. True means that instruction opened a scope,
	 * so the matching end instruction must close it.
	 */
	private Stack<Boolean>
		popSubmapKeyscopes = new Stack<Boolean>();

	public KeyScopeAwareFilter()
	{
	}

	/**
	 * Constructor that takes the root scope of the document.
	 */
	public KeyScopeAwareFilter(KeySpace rootScope)
	{
		this.keyspace = rootScope;
		this.curScope = rootScope;
	}

	/**
	 * Resets the current scope to the root key space.
	 */
	@Override
	public void init(String filterId, Map<String,Object> params)
		throws FilterInitializationException
	{
		super.init(filterId, params);
		curScope = keyspace;
		popSubmapKeyscopes.clear();
	}

	/**
	 * Called when a new key scope is about to start. The name of the scope is provided as well as
	 * the attributes of the element that defines the scope, if any. The {@code dc} will normally be
	 * {@code DITAConstants.DC_MAP} or {@code DITAConstants.DC_TOPICGROUP}.
	 */
	protected abstract void startKeyScope(DitaClass dc, String names, Attributes atts) throws SAXException;

	/**
	 * Called when a key scope ends, either at the end of the element that defined it or at a
	 * processing instruction marking its end.
	 */
	protected abstract void endKeyScope() throws SAXException;

	/**
	 * Called when a submap is referenced from a topicref that already started a key scope.
	 */
	protected abstract void subMapKeyNames(String names) throws SAXException;

	protected abstract ElementHandler.EndElementHandler doStartElement(
		KeySpace curScope,
		DitaClass dc,
		String uri,
		String localName,
		String qName,
		Attributes atts
	) throws SAXException;

	/**
	 * Gets the key scope for the element currently being processed.
	 */
	protected KeySpace getCurrentKeySpace()
	{
		return curScope;
	}

	/**
	 * Sets the current key space.
	 */
	protected void setCurrentKeySpace(KeySpace keySpace)
	{
		curScope = keySpace;
	}

	/**
	 * Moves the current key space to its parent, if there is a current key space.
	 */
	protected void popKeyScope()
	{
		// At the root the parent is null, so the current scope becomes null.
		if (curScope != null)
		{
			curScope = curScope.getParentKeySpace();
		}
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException
	{
		// The instruction is passed downstream before any scope hook runs.
		super.processingInstruction(target, data);
		switch (target)
		{
		case "startSubmapKeyscope.puck.saxfilter":
			{
				if (prevStartTopicrefWasKeyscope)
				{
					// the referencing topicref already started the key scope
					subMapKeyNames(data);
					popSubmapKeyscopes.push(false);
				}
				else
				{
					startKeyScope(DITAConstants.DC_MAP, data, null);
					popSubmapKeyscopes.push(true);
				}
			}
			break;
		case "endSubmapKeyscope.puck.saxfilter":
			{
				// End instructions without a matching start are ignored. While there is no current
				// scope, the stack entry is not popped either.
				if (curScope != null && !popSubmapKeyscopes.isEmpty())
				{
					if (popSubmapKeyscopes.pop())
					{
						endKeyScope();
					}
				}
			}
			break;
		case "startKeyscope.puck.saxfilter":
			{
				// Marks the scope so a submap instruction right after it adds names instead of
				// opening a nested scope.
				startKeyScope(DITAConstants.DC_TOPICGROUP, data, null);
				prevStartTopicrefWasKeyscope = true;
			}
			break;
		case "endKeyscope.puck.saxfilter":
			{
				endKeyScope();
			}
			break;
		}
	}

	@Override
	protected final ElementHandler.EndElementHandler doStartElement(
		DitaClass dc, String uri, String localName, String qName, Attributes atts
		) throws SAXException
	{
		// Only topicrefs and maps can open a scope through the keyscope attribute.
		if (dc != null &&
			(dc.isOfType(DITAConstants.DC_TOPICREF) || dc.isOfType(DITAConstants.DC_MAP)))
		{
			prevStartTopicrefWasKeyscope = false;

			int scopeNdx = atts.getIndex("keyscope");
			ElementHandler.EndElementHandler scopeHandler = null;
			if (scopeNdx != -1)
			{
				prevStartTopicrefWasKeyscope = true;
				// This runs before the subclass hook, so curScope passed below reflects any change
				// startKeyScope made.
				startKeyScope(dc, atts.getValue(scopeNdx), atts);
				scopeHandler = (endUri, endLocalName, endQName) -> {
					endKeyScope();
				};
			}

			ElementHandler.EndElementHandler nestedHandler;
			nestedHandler = doStartElement(curScope, dc, uri, localName, qName, atts);
			if (nestedHandler == null && scopeHandler == null)
			{
				return null;
			}
			else if (nestedHandler == null)
			{
				return scopeHandler;
			}
			else if (scopeHandler == null)
			{
				return nestedHandler;
			}
			else
			{
				// Content handling and the finish flag come from the nested handler. Its end runs
				// before the scope ends, so it still sees the element's own scope.
				ElementHandler.EndElementHandler finalScopeHandler = scopeHandler;
				return
					contentProcessor(
						nestedHandler.getElementContentHandler(),
						nestedHandler.finishBeforeEndElement(),
						(rUri, rLocalName, rQName) -> {
							nestedHandler.handleEndElement(rUri, rLocalName, rQName);
							finalScopeHandler.handleEndElement(rUri, rLocalName, rQName);
						});
			}
		}
		else
		{
			return doStartElement(curScope, dc, uri, localName, qName, atts);
		}
	}
}

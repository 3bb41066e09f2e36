package com.zenvavan.saxfilter.storage;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.LifecycleManaged;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.Startable;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public abstract class AbstractMarkupStorage implements MarkupStorage, LifecycleManaged {

	@Parameter
	private boolean clearOnDestroy = true;

	/**
	 * Used as the id until init supplies one.
	 */
	private String id = getClass().getSimpleName();

	@Override
	public void init(String id, Map<String, Object> params) throws FilterInitializationException {
		this.id = id;
	}

	public boolean isClearOnDestroy() {
		return clearOnDestroy;
	}

	public void setClearOnDestroy(boolean clearOnDestroy) {
		this.clearOnDestroy = clearOnDestroy;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void destroy() {
		if(clearOnDestroy) deleteStartingWith("*");
	}

	@Override
	public boolean isDestroyed() {
		// Always reports false, even after destroy.
		return false;
	}

	/**
	 * Retrieves a pipeline component to munge data incoming to this storage. The
	 * default implementation of this method returns {@code null}, overriding
	 * this method is optional.
	 * @param id the key against which the incoming markup will be stored on
	 *            completion
	 * @return a {@code FilterChain} to munge the incoming events
	 */
	protected FilterChain getIncomingFilters(String id) {
		return null;
	}

	protected abstract ContentHandler getRawWriter(String id) throws IOException;

	@Override
	public ContentHandler getWriter(String id) throws IOException {
		// Incoming filters sit in front of the raw writer, so events are munged before they are
		// stored.
		ContentHandler ret = getRawWriter(id);
		FilterChain fc = getIncomingFilters(id);
		if(fc != null) {
			fc.setOutput(ret);
			ret = fc;
		}
		return ret;
	}

	/**
	 * Retrieves a pipeline component to munge data retrieved from this storage.
	 * The default implementation of this method returns {@code null},
	 * overriding this method is optional.
	 * @param id the identifier under which the markup is stored
	 * @return a {@code FilterChain} to munge the retrieved events
	 */
	protected FilterChain getOutgoingFilters(String id) {
		return null;
	}

	protected abstract Startable getGenerator(String id) throws IOException;

	@Override
	public final void send(String id, ContentHandler out, int flags) throws SAXException, IOException {
		Startable gen = getGenerator(id);
		if(gen == null) {
			// An unknown id is an error here; getStartable instead returns null.
			throw new SAXException(String.format("Markup not found with storage identifier \"%s\"", id));
		}
		// chain generator -> outgoing filters -> retrieval filter -> out, skipping absent stages
		PipelineComponent tail = gen;
		PipelineComponent fc = getOutgoingFilters(id);
		if(fc != null) {
			tail.setOutput(fc);
			tail = fc;
		}
		// Flags of 0 yield no retrieval filter, so the stage is skipped.
		fc = ContentRetrievalHelper.getContentRetrievalFilter(flags);
		if(fc != null) {
			tail.setOutput(fc);
			tail = fc;
		}
		tail.setOutput(out);

		// Events start flowing only once the whole chain is wired.
		gen.execute();
	}

	@Override
	public Startable getStartable(String id) throws SAXException, IOException {
		// Bare generator: outgoing filters and retrieval flags are not applied.
		return getGenerator(id);
	}

}

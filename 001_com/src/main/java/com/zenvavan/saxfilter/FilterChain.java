/*
 * Wraps an ordered list of pipeline components so that they act as one SAX filter. The chain is
 * its own head, and each added component becomes the output of the current tail. Parsing goes to
 * the first component. Content, DTD, declaration and lexical handlers, features, properties and
 * output are read from and written to the tail. The entity resolver and both error handlers are
 * copied to the chain and to every component already added. Calling execute starts the first
 * component, notifies listeners of progress, and then always tears the chain down through destroy.
 */
package com.zenvavan.saxfilter;

import com.zenvavan.saxfilter.helpers.BaseFilterImpl;

import java.io.IOException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 * A filter that encompasses a complete filter chain.
 */
public class FilterChain extends BaseFilterImpl implements Pipeline, Startable {
    /**
     * The components in order: the first receives parse input, and the last is the tail that owns
     * the chain's final handlers, features and properties.
     */
    private LinkedList<PipelineComponent> components = new LinkedList<>();
    /**
     * Notified by fireEvent in the order they were added.
     */
    private List<PipelineEventListener> eventListeners = new LinkedList<>();
    private PipelineContext context;
    /**
     * When true, destroy also destroys any LifecycleManaged parameter values held in the context.
     */
    private boolean cleanupParameters = true;

    public FilterChain() {
        super();
    }

    public FilterChain(final URI uri) {
        super(null == uri ? null : uri.toString());
    }

    public FilterChain(final String id) {
        super(id);
    }

    public PipelineContext getContext() {
        return context;
    }

    public void setContext(final PipelineContext context) {
        this.context = context;
    }

    public boolean isCleanupParameters() {
        return cleanupParameters;
    }

    public void setCleanupParameters(final boolean cleanupParameters) {
        this.cleanupParameters = cleanupParameters;
    }

    /**
     * Set while a call is being forwarded to a component. A call that re-enters this chain while
     * the flag is set runs on the base class instead of being forwarded again.
     */
    private boolean delegatingToChild = false;

    public PipelineComponent head() {
        return this;
    }

    public PipelineComponent tail() {
        // With no components, the chain is its own tail, and the other methods test for this to
        // choose between the base class and the last component.
        return components.isEmpty() ? this : components.getLast();
    }

    @Override
    public void parse(final InputSource input) throws SAXException, IOException {
        //Parsing starts at the first component of the chain.
        if (!delegatingToChild && !components.isEmpty()) {
            //Don't do this recursively! Just delegate once.
            final boolean dc = delegatingToChild;
            // The prior value is saved and restored in finally, so the flag is correct again even
            // if the child throws.
            delegatingToChild = true;
            try {
                components.getFirst().parse(input);
            } finally {
                delegatingToChild = dc;
            }
        } else {
            // Reached when the chain is empty or the call re-enters during delegation.
            super.parse(input);
        }
    }

    @Override
    public void execute() throws SAXException {
        // Both checks fail before any listener hears EXECUTING.
        if (components.isEmpty()) {
            throw new PipelineExecutionException(Stringlib.T("NO_FILTERS"));
        }
        if (!(components.getFirst() instanceof Startable)) {
            throw new PipelineExecutionException(Stringlib.T("NOT_STARTABLE", components.getFirst().toString()));
        }
        // Listeners get EXECUTING, and then either COMPLETE or FATAL_ERROR with the exception,
        // which is rethrown.
        fireEvent(PipelineEventType.EXECUTING);
        try {
            ((Startable)components.getFirst()).execute();
            fireEvent(PipelineEventType.COMPLETE);
        } catch (final SAXException e) {
            fireEvent(PipelineEventType.FATAL_ERROR, e);
            throw e;
        } finally {
            // Runs on success and on failure. Because destroy clears the components, a second
            // execute on the same chain throws the NO_FILTERS exception.
            destroy();
        }
    }

    /**
     * An exception from one listener is reported through error(). If error() itself throws, the
     * first exception's stack trace is printed instead, and the remaining listeners are still
     * called.
     */
    private void fireEvent(final PipelineEventType type, final Object... data) {
        for (final PipelineEventListener l : eventListeners) {
            try {
                l.handleEvent(this, type, data);
            } catch (final Exception e) {
                try {
                    error("Error invoking event listener", e);
                } catch (final SAXException e2) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void destroy() {
        // Each component's exceptions are swallowed, so one failing destroy does not stop the
        // rest.
        super.destroy();
        //destroy all managed components
        for (final PipelineComponent c : components) {
            if (c instanceof LifecycleManaged) {
                try {
                    ((LifecycleManaged)c).destroy();
                } catch (final Exception e) {
                }
            }
        }
        //destroy any managed parameter value objects
        if (context != null && cleanupParameters) {
            for (final Object v : context.getParams().values()) {
                // Values that report isDestroyed() are skipped.
                if (v instanceof LifecycleManaged && !((LifecycleManaged)v).isDestroyed()) {
                    try {
                        ((LifecycleManaged)v).destroy();
                    } catch (final Exception e) {
                    }
                }
            }
        }
        // After clearing, tail() is the chain itself again, so handler and output calls fall back
        // to the base class.
        components.clear();
        fireEvent(PipelineEventType.DESTROYED);
    }

    /**
     * Links the new component after the current tail. For example, on an empty chain, adding A
     * sets the chain's own output to A, giving [A]. Adding B then calls A.setOutput(B), giving [A,
     * B], and B becomes the tail.
     */
    public void addComponent(final PipelineComponent c) {
        if (this.tail() == this) {
            super.setOutput(c);
        } else {
            tail().setOutput(c);
        }
        components.add(c);
    }

    /**
     * Each of the four feature and property accessors forwards once to the tail, guarded by the
     * delegation flag, and otherwise uses the base class.
     */
    @Override
    public boolean getFeature(final String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        //for features, we want the value from the tail
        if (!delegatingToChild && tail() != this) {
            //Don't do this recursively! Just delegate once.
            final boolean cd = delegatingToChild;
            delegatingToChild = true;
            try {
                return tail().getFeature(name);
            } finally {
                delegatingToChild = cd;
            }
        }
        return super.getFeature(name);
    }

    @Override
    public void setFeature(final String name, final boolean value) throws SAXNotRecognizedException,
        SAXNotSupportedException {
        if (!delegatingToChild && tail() != this) {
            //Don't do this recursively! Just delegate once.
            final boolean cd = delegatingToChild;
            delegatingToChild = true;
            try {
                tail().setFeature(name, value);
            } finally {
                delegatingToChild = cd;
            }
            return;
        }
        super.setFeature(name, value);
    }

    @Override
    public Object getProperty(final String name) throws SAXNotRecognizedException, SAXNotSupportedException {
        if (!delegatingToChild && tail() != this) {
            //Don't do this recursively! Just delegate once.
            final boolean cd = delegatingToChild;
            delegatingToChild = true;
            try {
                return tail().getProperty(name);
            } finally {
                delegatingToChild = cd;
            }
        }
        return super.getProperty(name);
    }

    @Override
    public void setProperty(final String name, final Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
        if (!delegatingToChild && tail() != this) {
            //Don't do this recursively! Just delegate once.
            final boolean cd = delegatingToChild;
            delegatingToChild = true;
            try {
                tail().setProperty(name, value);
            } finally {
                delegatingToChild = cd;
            }
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Applies only to components present now, since addComponent does not copy the resolver onto
     * later components. The same holds for both error-handler setters.
     */
    @Override
    public void setEntityResolver(final EntityResolver resolver) {
        super.setEntityResolver(resolver);
        for (final PipelineComponent c : components) {
            c.setEntityResolver(resolver);
        }
    }

    @Override
    public void setDTDHandler(final DTDHandler handler) {
        // Only the tail gets the DTD handler, because earlier components pass their events to the
        // next component rather than to this handler.
        if (tail() == this) {
            super.setDTDHandler(handler);
        } else {
            tail().setDTDHandler(handler);
        }
    }

    @Override
    public DTDHandler getDTDHandler() {
        return tail() == this ? super.getDTDHandler() : tail().getDTDHandler();
    }

    @Override
    public void setContentHandler(final ContentHandler handler) {
        if (tail() == this) {
            super.setContentHandler(handler);
        } else {
            tail().setContentHandler(handler);
        }
    }

    @Override
    public ContentHandler getContentHandler() {
        return tail() == this ? super.getContentHandler() : tail().getContentHandler();
    }

    @Override
    public void setErrorHandler(final ErrorHandler handler) {
        super.setErrorHandler(handler);
        for (final PipelineComponent c : components) {
            c.setErrorHandler(handler);
        }
    }

    /**
     * Makes the tail's output the chain's final result. addComponent calls tail().setOutput
     * directly to link a new component in.
     */
    @Override
    public void setOutput(final Object output) {
        if (tail() == this) {
            super.setOutput(output);
        } else {
            tail().setOutput(output);
        }
    }

    @Override
    public DeclHandler getDeclHandler() {
        return tail() == this ? super.getDeclHandler() : tail().getDeclHandler();
    }

    @Override
    public void setDeclHandler(final DeclHandler declHandler) {
        if (tail() == this) {
            super.setDeclHandler(declHandler);
        } else {
            tail().setDeclHandler(declHandler);
        }
    }

    @Override
    public LexicalHandler getLexicalHandler() {
        return tail() == this ? super.getLexicalHandler() : tail().getLexicalHandler();
    }

    @Override
    public void setLexicalHandler(final LexicalHandler lexHandler) {
        if (tail() == this) {
            super.setLexicalHandler(lexHandler);
        } else {
            tail().setLexicalHandler(lexHandler);
        }
    }

    @Override
    public void setLocalErrorHandler(final ErrorHandler handler) {
        super.setLocalErrorHandler(handler);
        for (final PipelineComponent c : components) {
            c.setLocalErrorHandler(handler);
        }
    }

    /**
     * Listeners cannot be removed, and they receive events only from execute and destroy.
     */
    public void addEventListener(final PipelineEventListener listener) {
        eventListeners.add(listener);
    }
}

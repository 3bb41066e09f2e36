/*
 * Turns a parsed list of chain entries into typed component specs, then builds a FilterChain from
 * them on demand. The constructor maps each entry to the spec class for its type once and keeps
 * the result in a read-only list. Instantiate walks that list in order with one shared context and
 * appends each component that is not null. It then attaches an entity resolver and an error
 * handler, preferring the context's own over the environment defaults. Fork, switch, segment and
 * include specs reuse this class for their own nested entry lists.
 */
package com.zenvavan.saxfilter.config;

import com.zenvavan.saxfilter.FilterChain;
import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineComponentSpec;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.PipelineEnvironment;
import com.zenvavan.saxfilter.xml.chain.XAnchor;
import com.zenvavan.saxfilter.xml.chain.XDebug;
import com.zenvavan.saxfilter.xml.chain.XFilter;
import com.zenvavan.saxfilter.xml.chain.XFork;
import com.zenvavan.saxfilter.xml.chain.XInclude;
import com.zenvavan.saxfilter.xml.chain.XPrint;
import com.zenvavan.saxfilter.xml.chain.XSegment;
import com.zenvavan.saxfilter.xml.chain.XSwitch;
import com.zenvavan.saxfilter.xml.chain.XXsl;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FilterChainSpec implements PipelineComponentSpec {

	private List<PipelineComponentSpec> components;
	private PipelineBuilder builder;
	private final URI uri;
	
	
	public FilterChainSpec(PipelineBuilder builder, URI uri, List<Object> list) {
		this.builder = builder;
		this.uri = uri;
		List<PipelineComponentSpec> components = new LinkedList<>();
		// Counted before use, so the first entry is 1; IncludeSpec reports it in its null-href
		// message, so the third entry yields "entry 3".
		int index=0;
		for(Object o: list) {
			index++;
			if (o instanceof XFilter) {
				components.add(new FilterSpec(builder, (XFilter)o));
			} else if (o instanceof XAnchor) {
				components.add(new AnchorSpec((XAnchor)o));
			} else if (o instanceof XInclude) {
				components.add(new IncludeSpec(builder, uri, index,(XInclude)o));
			} else if (o instanceof XXsl) {
				components.add(new XslSpec(builder,(XXsl)o));
			} else if (o instanceof XFork){
				components.add(new ForkSpec(builder,(XFork)o));
			} else if (o instanceof XSwitch) {
				components.add(new SwitchSpec(builder,(XSwitch)o));
			} else if (o instanceof XSegment) {
				components.add(new SegmentSpec(builder,(XSegment)o));
			} else if (o instanceof XDebug) {
				components.add(new DebugSpec(builder, (XDebug)o));
			} else if (o instanceof XPrint) {
				components.add(new PrintSpec(builder,(XPrint)o));
			} else {
				throw new RuntimeException("Unexpected filter chain component: " + o.getClass().
					getName());
			}
		}
		this.components=Collections.unmodifiableList(components);
	}
	
	public PipelineBuilder getBuilder() {
        return builder;
    }
	
	public URI getUri() {
        return uri;
    }
	
	public List<PipelineComponentSpec> getComponents() {
        return components;
    }
	
	@Override
	public FilterChain instantiate(PipelineContext context) {
		FilterChain seg = new FilterChain(getUri());
		// Specs return null when their if/unless/debug-only conditions exclude them, so those
		// entries drop out of the chain while the rest keep their order.
		for (PipelineComponentSpec spec: components) {
			PipelineComponent c = spec.instantiate(context);
			if (c!=null) {
				seg.addComponent(c);
			}
		}
		// The context setting wins; the environment default is used only when the context has
		// none, and if neither exists nothing is set on the chain.
		if (context.getEntityResolver() != null) {
			seg.setEntityResolver(context.getEntityResolver());
		} else if (PipelineEnvironment.getDefaultEntityResolver()!=null) {
			seg.setEntityResolver(PipelineEnvironment.getDefaultEntityResolver());
		}
		if (context.getErrorHandler() != null) {
			seg.setLocalErrorHandler(context.getErrorHandler());
		} else if (PipelineEnvironment.getDefaultErrorHandler()!=null) {
			seg.setLocalErrorHandler(PipelineEnvironment.getDefaultErrorHandler());
		}
		return seg;
	}

	@Override
	public boolean isStandalone() {
		return false;
	}
	
	@Override
	public String toString() {
	    return uri!=null ? uri.toString() : super.toString();
	}

}

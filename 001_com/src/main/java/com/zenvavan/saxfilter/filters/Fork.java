/*
 * Broadcasts each SAX event to every channel in list order, and passes the entity resolver and
 * destruction on to the channels.
 */
package com.zenvavan.saxfilter.filters;

import com.zenvavan.saxfilter.LifecycleManaged;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventDelegator;
import com.zenvavan.utils.config.Parameter;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

public class Fork extends SAXEventDelegator {
	/**
	 * The id constructor keeps the caller's list itself, and getChannels returns it live, so later
	 * changes to that list alter the broadcast.
	 */
	@Parameter private List<PipelineComponent> channels;
	
	public Fork() {
		channels =  new LinkedList<PipelineComponent>();
	}
	
	public Fork(String id, List<PipelineComponent> forks) {
		super(id);
		this.channels = forks;
	}
	
	public List<PipelineComponent> getChannels() {
		return channels;
	}

	@Override
	public void destroy() {
		super.destroy();
		for( PipelineComponent c : channels ) {
			if( c instanceof LifecycleManaged ) {
				// Skipping channels that are already destroyed keeps destroy from running twice on
				// one of them.
				if( ! ((LifecycleManaged)c).isDestroyed() ) {
					((LifecycleManaged)c).destroy();
				}
			}
		}
	}

	@Override
	public void setEntityResolver(EntityResolver resolver) {
		super.setEntityResolver(resolver);
		for( PipelineComponent channel : channels ) {
			channel.setEntityResolver(resolver);
		}
	}

	public void addChannel(PipelineComponent channel) {
		channels.add(channel);
	}

	@Override
	public boolean handleEvent(SAXEvent evt) throws SAXException {
		// A null list sends nothing and still returns true; destroy and setEntityResolver have no
		// such guard and expect a list.
		if( channels != null ) {
			for( PipelineComponent c : channels ) {
				evt.send(c);
			}
			return true;
		}
		return true;
	}
	

}

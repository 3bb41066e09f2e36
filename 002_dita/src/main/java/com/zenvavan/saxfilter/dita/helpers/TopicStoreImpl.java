/*
 * Stores processed topic markup in a MarkupStorage, keying each topic by the key prefix followed
 * by its topicref id. getTopicWriter hands out a ContentHandler that writes under that key, and
 * sendTopic later replays the stored markup into another handler. chunkTo only records
 * child-to-parent topicref pairs in a concurrent map. When cleanOnDestroy is set, destroy tears
 * the storage down or deletes entries from it.
 */
package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.LifecycleManaged;
import com.zenvavan.saxfilter.dita.ProcessedTopicStore;
import com.zenvavan.saxfilter.storage.MarkupStorage;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class TopicStoreImpl
	implements ProcessedTopicStore
{
	/**
	 * Holds the simple class name until init replaces it with the configured id.
	 */
	private String
		id = getClass().getSimpleName();

	@Parameter
	private boolean
		cleanOnDestroy = true;

	@Parameter(required=true)
	private MarkupStorage
		storage;

	/**
	 * With the default empty prefix, storage keys are the bare topicref ids.
	 */
	@Parameter
	private String
		keyPrefix = "";

	/**
	 * A ConcurrentHashMap rejects null keys and values, so chunkTo throws NullPointerException
	 * when either id is null.
	 */
	private Map<String,String>
		chunkMappings = new ConcurrentHashMap<String,String>();

	public TopicStoreImpl()
	{
	}

	public TopicStoreImpl(MarkupStorage storage)
	{
		this.storage = storage;
	}

	public TopicStoreImpl(MarkupStorage storage, String keyPrefix)
	{
		this.storage = storage;
		this.keyPrefix = keyPrefix;
	}

	public MarkupStorage getStorage()
	{
		return storage;
	}

	public void setStorage(MarkupStorage storage)
	{
		this.storage = storage;
	}

	public String getKeyPrefix()
	{
		return keyPrefix;
	}

	public void setKeyPrefix(String keyPrefix)
	{
		this.keyPrefix = keyPrefix;
	}

	public Map<String,String> getChunkMappings()
	{
		return chunkMappings;
	}

	public String getId()
	{
		return id;
	}

	public void init(String id, Map<String,Object> params)
		throws FilterInitializationException
	{
		// Only the id is taken here; the other settings arrive through the @Parameter fields or
		// the constructors.
		this.id = id;
	}

	@Override
	public void destroy()
	{
		if (cleanOnDestroy)
		{
			// A storage with its own lifecycle is destroyed as a whole instead of having its
			// entries deleted.
			if (storage instanceof LifecycleManaged)
			{
				((LifecycleManaged)storage).destroy();
			}
			else
			{
				storage.deleteStartingWith("*");
			}
		}
	}

	public boolean isDestroyed()
	{
		return false;
	}

	/**
	 * A null prefix is skipped rather than appended as text: prefix "pub-" with id "t1" gives
	 * "pub-t1", and a null prefix gives "t1".
	 */
	protected String getKey(String topicrefId)
	{
		StringBuilder key = new StringBuilder();
		if (keyPrefix != null)
		{
			key.append(keyPrefix);
		}
		key.append(topicrefId);
		return key.toString();
	}

	@Override
	public boolean exists(String id)
	{
		return storage.exists(getKey(id));
	}

	@Override
	public void remove(String id)
	{
		storage.delete(getKey(id));
	}

	@Override
	public ContentHandler getTopicWriter(String id, DITAReference reference, boolean resourceOnly)
		throws SAXException, IOException
	{
		return storage.getWriter(getKey(id));
	}

	@Override
	public void sendTopic(String topicrefId, ContentHandler out)
		throws IOException, SAXException
	{
		storage.send(getKey(topicrefId), out, 0);
	}

	@Override
	public void chunkTo(String topicrefId, String parentTopicrefId)
	{
		chunkMappings.put(topicrefId, parentTopicrefId);
	}
}

/*
 * Keeps per-publication state for resolving links to local DITA topics: the topicrefs registered
 * from the map, every output ID already handed out, and which topicrefs are chunked into others.
 * registerTopicref fills the tables, findTopicrefTo picks the topicref a reference goes through,
 * and getPublicationUniqueId gives the target a unique output ID. contextualizeReference combines
 * these into a "puckditaxref:topicrefId#outputId" reference, which getChunkAwareReference can
 * later redirect to a chunk target. Lookups see only topicrefs registered so far.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.dita.helpers.DITAReference;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class MapProcessingInfo {
	/**
	 * Insertion order matters: findTopicrefTo walks this map in registration order, so among equal
	 * candidates the first registered topicref wins.
	 */
	private Map<String,DITAReference> topicrefIdMap = new LinkedHashMap<String,DITAReference>();
	/**
	 * Keyed by "objectURI#primaryId", plus "/secondaryId" when present; collects every output ID
	 * generated for that target across topicrefs.
	 */
	private Map<String,Set<String>> uniqueIdMap = new HashMap<String,Set<String>>();
	/**
	 * Keyed by "topicrefId#primaryId[/secondaryId]" so the same target reached through the same
	 * topicref reuses its output ID.
	 */
	private Map<String,String> subTopicrefIdMap = new HashMap<String,String>();
	private Set<String> resourceOnlyTopicrefs = new HashSet<String>();
	private Set<String> claimedIds = new TreeSet<String>();
	/**
	 * Maps a topicref ID to the topicref ID its content is chunked into.
	 */
	private Map<String,String> chunkingReassignments = new HashMap<String,String>();
	
	public void registerTopicref(String topicrefId, DITAReference ref, String chunksTo, boolean resourceOnly) {
		// Registering an ID again replaces its reference, but the resource-only flag and chunk
		// target are only ever added, so values from an earlier registration stay.
		topicrefIdMap.put(topicrefId, ref);
		if (resourceOnly)
			resourceOnlyTopicrefs.add(topicrefId);
		if (chunksTo != null)
			chunkingReassignments.put(topicrefId, chunksTo);
	}

	public synchronized String generateUniqueId(String suggestion) {
		// Null stays null, and a blank result falls back to "id". A free name is claimed as is;
		// otherwise numbers are appended from 2 upward, so with "intro" and "intro2" taken the
		// result is "intro3".
		suggestion = makeValidId(suggestion);
		if (StringUtils.isBlank(suggestion))
			suggestion = "id";
		if (!claimedIds.contains(suggestion)) {
			claimedIds.add(suggestion);
			return suggestion;
		}
		int suffix = 1;
		while (claimedIds.contains(suggestion+(++suffix)));
		String id = suggestion+suffix;
		claimedIds.add(id);
		return id;
	}
		
    /**
     * ref must be local and carry a primary ID, else IllegalArgumentException. Example: topicref
     * "tr5" and ref "a.dita#t1/p2" give topicref key "tr5#t1/p2"; with no suggestion the secondary
     * ID "p2" is used, yielding "p2", or "p22" if that is taken. A later call with the same
     * topicref and target returns the cached ID, while a null topicrefId skips the cache and
     * claims a new ID each time.
     */
    public synchronized String getPublicationUniqueId(String topicrefId, DITAReference ref, String suggestion) {
        if (!ref.isLocalTopicReference())
            throw new IllegalArgumentException("Only local DITA content can have mapped IDs.");
        String topicId = ref.getPrimaryId();
        if (StringUtils.isBlank(topicId))
            throw new IllegalArgumentException("Missing ID");
        String baseUri = ref.getObjectURI().toString();
        StringBuilder key = new StringBuilder(baseUri).append("#").append(topicId);
        StringBuilder topicrefKey = (topicrefId == null) ? null : new StringBuilder(topicrefId).append("#").append(topicId);
        if (!StringUtils.isBlank(ref.getSecondaryId())) {
            key.append("/").append(ref.getSecondaryId());
            if (topicrefKey != null)
                topicrefKey.append("/").append(ref.getSecondaryId());
        }
        String keyStr = key.toString();
        String topicrefKeyStr = (topicrefKey == null) ? null : topicrefKey.toString();
        // Already resolved references keep their fragment as the ID; this check comes after the
        // validation above, so such a ref still needs a primary ID.
        if (baseUri.startsWith(MarkupNames.RESOLVED_XREF_URI_SCHEME))
            return StringUtils.substringAfter(ref.asURI().toString(), "#");
        String id = (topicrefKeyStr == null) ? null : subTopicrefIdMap.get(topicrefKeyStr);
        if (!StringUtils.isBlank(id))
            return id;
        if (StringUtils.isBlank(suggestion))
            suggestion = (StringUtils.isBlank(ref.getSecondaryId())) ? ref.getPrimaryId() : ref.getSecondaryId();
        
        id = generateUniqueId(suggestion);
        Set<String> elementIds = uniqueIdMap.get(keyStr);
        if (elementIds == null) {
            elementIds = new HashSet<String>();
            uniqueIdMap.put(keyStr, elementIds);
        }
        elementIds.add(id);
        if (topicrefKeyStr != null)
            subTopicrefIdMap.put(topicrefKeyStr, id);
        return id;
    }

	/**
	 * Skips resource-only topicrefs and those without an href. A matching primary ID (two null IDs
	 * count as equal) wins at once; otherwise the first topicref to the whole file (blank ID) is
	 * preferred, then the first other match, else null. Example: A to "a.dita" and B to
	 * "a.dita#t2": ref "a.dita#t2" gives B, ref "a.dita#t9" gives A.
	 */
	public String findTopicrefTo(DITAReference ref) {
		String fallback1 = null;
		String fallback2 = null;
		for (Map.Entry<String,DITAReference> entry : topicrefIdMap.entrySet()) {
			String topicrefId = entry.getKey();
			if (resourceOnlyTopicrefs.contains(topicrefId))
				continue;
			DITAReference testRef = entry.getValue();
			if (testRef.hasHref() && testRef.getObjectURI().equals(ref.getObjectURI())) {
				if (StringUtils.isBlank(testRef.getPrimaryId()) && fallback1 == null)
					fallback1 = topicrefId;
				else if (fallback2 == null)
					fallback2 = topicrefId;
				if (Objects.equals(testRef.getPrimaryId(), ref.getPrimaryId())) {
					fallback1 = topicrefId;
					fallback2 = null;
					break;
				}
			}
		}
		return (fallback1 != null) ? fallback1 : fallback2;
	}

	public DITAReference contextualizeReference(DITAReference ref, Map<URI,String> topicIdLookup) {
	    if (!ref.isLocalTopicReference() || MarkupNames.RESOLVED_XREF_URI_SCHEME.equals(ref.getObjectURI().getScheme()))
	        return ref;
	    String topicrefId = findTopicrefTo(ref);
	    if (topicrefId == null)
	        return null;
	    return contextualizeReference(topicrefId, ref, topicIdLookup);
	}
	
	public DITAReference contextualizeReference(String topicrefId, DITAReference ref, Map<URI,String> topicIdLookup) {
	    if (!ref.isLocalTopicReference() || MarkupNames.RESOLVED_XREF_URI_SCHEME.equals(ref.getObjectURI().getScheme()))
	        return ref;
        String topicId = ref.getPrimaryId();
        // A reference to a whole file takes its topic ID from topicIdLookup, since
        // getPublicationUniqueId refuses a blank primary ID.
        if (topicId == null) {
            topicId = topicIdLookup.get(ref.getObjectURI());
            if (topicId == null)
                return null; // No topic ID = error
            ref = new DITAReference(ref.getObjectURI(), topicId, ref.getSecondaryId(), ref.getScope(), ref.getFormat(), ref.getType(), ref.getKeyref());
        }
        // The output ID is generated under the original topicref before the chunk redirect below,
        // so the ID cache stays per original topicref while the href names the chunk target.
        String outputId = getPublicationUniqueId(topicrefId, ref, null);
        if (chunkingReassignments.containsKey(topicrefId))
            topicrefId = chunkingReassignments.get(topicrefId);
        try {
            return new DITAReference(MarkupNames.generateResolvedTopicHref(topicrefId, outputId));
        }
        catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
	}

	/**
	 * For "puckditaxref:tr5#p22" the scheme-specific part "tr5" is swapped for its chunk target,
	 * keeping the fragment; other schemes, unchunked topicrefs and targets that fail to form a URI
	 * come back unchanged.
	 */
	public DITAReference getChunkAwareReference(DITAReference ref) {
	    URI uri = ref.getObjectURI();
	    if (uri != null && MarkupNames.RESOLVED_XREF_URI_SCHEME.equals(uri.getScheme())) {
	        String topicrefId = uri.getSchemeSpecificPart();
	        String chunkTarget = chunkingReassignments.get(topicrefId);
	        if (chunkTarget == null)
	            return ref;
            try {
                uri = new URI(uri.getScheme(), chunkTarget, ref.getFullFragment());
            }
            catch (URISyntaxException e) {
                return ref;
            }
            return new DITAReference(uri, ref.getScope(), ref.getFormat(), ref.getType(), ref.getKeyref());
	    }
	    return ref;
	}
	
    /**
     * Deletes the listed punctuation plus spaces, tabs and line breaks; letters, digits, '-', '_'
     * and '.' remain, so "My Topic/1" becomes "MyTopic1". Null returns null.
     */
    private String makeValidId(String id) {
        return StringUtils.replaceChars(id, "`~!@#$%^&*()+=\\|[]{},<>/?\n\r \t", null);
    }
}

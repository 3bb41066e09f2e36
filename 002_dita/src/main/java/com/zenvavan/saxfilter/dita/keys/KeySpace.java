package com.zenvavan.saxfilter.dita.keys;

import com.zenvavan.saxfilter.dita.MarkupNames;
import com.zenvavan.saxfilter.dita.helpers.DITAReference;
import com.zenvavan.saxfilter.dita.helpers.MutableDITAReference;
import com.zenvavan.saxfilter.helpers.AttributeBean;
import com.zenvavan.saxfilter.helpers.DitaClass;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Tracks the key definitions and nested key scopes of a keyscope. Each key contains its list of
 * names and its attributes. If the same key is defined multiple times, each definition is
 * retained; lookups pick the effective one.<p>
 *
 * This does not track topicmeta elements. Each key definition keeps its own metadata.
 */
public class KeySpace
	extends KeySpaceEntry
	implements Serializable
{
	private static final long
		serialVersionUID = 1L;

	/**
	 * Entries are kept in document order. At equal map depth, the earlier entry wins lookups.
	 */
	private List<KeySpaceEntry>
		entries = new ArrayList<KeySpaceEntry>();

	private DitaClass
		boundaryElement;

	/**
	 * The three caches below are built lazily and cleared by onUpdate. Only addEntry triggers
	 * onUpdate, and also clears the key maps and id lookups of the child scopes; changing the list
	 * from getEntries or setEntries leaves the caches as they were.
	 */
	private Set<String>
		keyNames;

	private Map<String, KeyDefinition>
		keyMap;

	private Map<String,Set<String>>
		idLookup;

	public KeySpace()
	{
		this("--root--");
	}

	public KeySpace(String names)
	{
		this(null, names, null);
	}

	public KeySpace(KeySpace parent, String names, DitaClass boundaryElement)
	{
		this(parent, names, boundaryElement, 0);
	}

	public KeySpace(
		KeySpace parent, String names, DitaClass boundaryElement,
		int mapDepth
		)
	{
		super(parent, names, mapDepth);
		this.boundaryElement = boundaryElement;
	}

	public DitaClass getBoundaryElement()
	{
		return boundaryElement;
	}

	public void setBoundaryElement(DitaClass boundaryElement)
	{
		this.boundaryElement = boundaryElement;
	}

	public List<KeySpaceEntry> getEntries()
	{
		return entries;
	}

	public void setEntries(List<KeySpaceEntry> entries)
	{
		this.entries = entries;
	}

	public Set<String> getAllKeyNames()
	{
		if (keyNames == null)
		{
			// Child scope keys are qualified by each scope name. Scope "s" with key "k" gives
			// "s.k"; scope names "a b" give "a.k" and "b.k". Duplicates collapse, first order
			// kept.
			keyNames =
				entries.stream()
				.flatMap(e -> {
					switch (e.type())
					{
					case KEYDEF:
						return e.getNames().stream();
					case KEYSCOPE:
						KeySpace ks = (KeySpace)e;
						Set<String> names = ks.getAllKeyNames();
						return e.getNames().stream().distinct()
							.flatMap(pfx -> names.stream().map(n -> pfx + "." + n));
					default:
						Set<String> r = Collections.emptySet();
						return r.stream();
					}
				})
				.collect(Collectors.toCollection(LinkedHashSet::new));
		}
		return keyNames;
	}

	public Map<String, KeyDefinition> getKeyDefinitions()
	{
		if (keyMap == null)
		{
			Set<String> keys = getAllKeyNames();
			// Values come from findEffectiveDefinition, so a definition in an ancestor space
			// overrides this space's own.
			keyMap =
				keys.stream()
				.collect(Collectors.toMap(k -> k, this::findEffectiveDefinition));
		}
		return keyMap;
	}

	/**
	 * Gets a map of ID values to key names that map to each ID. There will normally be only one
	 * key for each ID, although there is no requirement for that.
	 */
	public Map<String,Set<String>> getKeysById()
	{
		if (idLookup == null)
		{
			Set<String> keys = getAllKeyNames();
			Map<String,Set<String>> result =
				new LinkedHashMap<String,Set<String>>();
			keys.stream()
			 .forEach(k -> {
				 KeyDefinition keydef = findEffectiveDefinition(k);
				 List<AttributeBean> atts = keydef.getAttributes();
				 String id =
					atts.stream()
					.filter(a -> MarkupNames.ID.matches(a.getQname()))
					.map(AttributeBean::getValue)
					.findFirst()
					.orElse(null);
				 if (id == null)
				 {
					 return;
				 }
				 // One ID may collect several key names; their order within the set is not kept.
				 result.computeIfAbsent(id, v -> new HashSet<String>())
				 	.add(k);
			 });
			idLookup = result;
		}

		return idLookup;
	}

	public void addEntry(KeySpaceEntry entry)
	{
		entries.add(entry);
		onUpdate();
		// Child scopes look up this scope's definitions first, so their maps are cleared too.
		clearChildLookups();
	}

	private void clearChildLookups()
	{
		for (KeySpaceEntry entry : entries)
		{
			if (entry.type() == Type.KEYSCOPE)
			{
				((KeySpace)entry).keyMap = null;
				((KeySpace)entry).idLookup = null;
				((KeySpace)entry).clearChildLookups();
			}
		}
	}

	protected void onUpdate()
	{
		keyMap = null;
		keyNames = null;
		idLookup = null;
		if (getParentKeySpace() != null)
		{
			// Ancestors must be cleared too, because their key-name sets include this scope's
			// qualified names.
			getParentKeySpace().onUpdate();
		}
	}

	/**
	 * Finds a key scope. The scope path must be in the syntax `scope1/scope2/scope3` and can be
	 * arbitrary length, with the last element of the path being a single scope's key names.
	 */
	public KeySpace findScope(String scopePath)
	{
		// "a/b c" finds a child named "a", then its child having both names "b" and "c". "a/"
		// behaves like "a". If the first matching child lacks the rest of the path, later siblings
		// are tried.
		int slashNdx = scopePath.indexOf('/');
		if (slashNdx == -1)
		{
			return findChildScope(scopePath);
		}

		String first = scopePath.substring(0, slashNdx).trim();
		String rest = scopePath.substring(slashNdx+1).trim();
		if (StringUtils.isBlank(rest))
		{
			return findChildScope(first);
		}
		else
		{
			String[] firstNames = StringUtils.split(first);
			for (KeySpaceEntry entry : entries)
			{
				if (entry.type() == Type.KEYSCOPE &&
					Arrays.stream(firstNames).allMatch(entry::hasName))
				{
					KeySpace childScope = (KeySpace)entry;
					KeySpace result = childScope.findScope(rest);
					if (result != null)
					{
						return result;
					}
				}
			}

			return null;
		}
	}

	/**
	 * Finds a direct child scope by its key names.
	 */
	public KeySpace findChildScope(String name)
	{
		// Names are split on whitespace, and all must match. A blank name has no names to test, so
		// it matches the first child scope.
		String[] names = StringUtils.split(name);
		for (KeySpaceEntry entry : entries)
		{
			if (entry.type() != Type.KEYSCOPE)
			{
				continue;
			}

			boolean matchesAll = true;
			for (String n : names)
			{
				if (!entry.hasName(n))
				{
					matchesAll = false;
					break;
				}
			}

			if (matchesAll)
			{
				return (KeySpace)entry;
			}
		}

		return null;
	}

	public DITAReference getResolvedReference(String keyref)
		throws SAXException
	{
		Attributes atts = getResolvedAttributes(keyref);

		try
		{
			return atts==null ? null : new DITAReference(atts);
		}
		catch (URISyntaxException e)
		{
			throw new SAXException(e);
		}
	}

	public Attributes getResolvedAttributes(String keyref)
		throws SAXException
	{
		KeyDefinition key = findEffectiveDefinition(keyref);
		AttributesImpl resultAtts = null;

		if (key != null)
		{
			resultAtts = new AttributesImpl();
			key.mergeAttributes(this, resultAtts);

			// For a keyref "key/elem", the part after the last slash becomes an ID. For a local
			// topic reference it is the secondary ID, with "(first)" as the primary ID if none was
			// set; otherwise it replaces the primary ID.
			String id = StringUtils.substringAfterLast(keyref, "/");
			if (!StringUtils.isEmpty(id))
			{
				try
				{
					MutableDITAReference ref = new MutableDITAReference(resultAtts);
					if (ref.isLocalTopicReference())
					{
						if (StringUtils.isBlank(ref.getPrimaryId()))
						{
							ref.setPrimaryId("(first)");
						}
						ref.setSecondaryId(id);
					}
					else
					{
						ref.setPrimaryId(id);
					}

					// A key with no href, such as a text-only key, is left without one.
					int hrefIndex = resultAtts.getIndex("href");

					if (hrefIndex != -1)
						resultAtts.setValue(hrefIndex, ref.asURI().toString());
				}
				catch (URISyntaxException e)
				{
					throw new SAXException(e);
				}
			}
		}

		return resultAtts;
	}

	public KeyDefinition findEffectiveDefinition(String key)
	{
		// Outer scopes take precedence, so a key defined at the root overrides any definition
		// nested below it.
		if (getParentKeySpace() != null)
		{
			KeyDefinition match = getParentKeySpace().findEffectiveDefinition(key);
			if (match != null)
			{
				return match;
			}
		}

		return doFindEffectiveDefinition(key);
	}

	/**
	 * Finds the effective definition for a key among the entries of this key space and its child
	 * key scopes, preferring the definition at the smallest map depth.<p>
	 *
	 * Also as a special case for this method, the {@code key} variable may be of the syntax
	 * {@code key/id} and it will return the key def for just {@code key}.
	 */
	private KeyDefinition doFindEffectiveDefinition(String key)
	{
		// Checked before the "/id" suffix is stripped, so whitespace anywhere fails.
		if (StringUtils.containsAny(key, " \t\n\r"))
		{
			throw new IllegalArgumentException("Key must not contain whitespace.");
		}

		int slashNdx = key.indexOf('/');
		if (slashNdx != -1)
		{
			key = key.substring(0, slashNdx);
		}

		if (StringUtils.isBlank(key))
		{
			return null;
		}

		class KeydefMatch
		{
			final KeyDefinition
				def;
			final int
				depth;

			KeydefMatch(KeyDefinition def, int matchDepth)
			{
				this.def = def;
				this.depth = matchDepth;
			}
		}

		KeydefMatch match = null;

		for (KeySpaceEntry entry : entries)
		{
			// Only entries strictly shallower than the current match are considered. Definitions
			// at depths 2 then 1 give the depth-1 one; two at depth 1 give the first.
			if (match != null && match.depth <= entry.getMapDepth())
			{
				continue;
			}

			switch (entry.type())
			{
			case KEYDEF:
				KeyDefinition keydef = (KeyDefinition)entry;
				if (keydef.hasName(key))
				{
					if (match == null ||
						keydef.getMapDepth() < match.depth ||
						match.def.getParentKeySpace() != this)
					{
						match = new KeydefMatch(keydef, keydef.getMapDepth());
					}
				}
				break;
			case KEYSCOPE:
				KeySpace keyspace = (KeySpace)entry;
				for (String name : keyspace.getNames())
				{
					// For "s.k", scope "s" is searched for "k". The match is recorded at the
					// scope's depth, so the scope competes with sibling key definitions. Only the
					// first matching scope name is tried.
					if (key.startsWith(String.format("%s.", name)))
					{
						String unqualifiedName =
							key.substring(name.length() + 1);
						KeyDefinition def =
							keyspace.doFindEffectiveDefinition(unqualifiedName);
						if (def != null)
						{
							// get the location of the key scope itself
							match = new KeydefMatch(def, keyspace.getMapDepth());
						}
						break;
					}
				}
				break;
			default:
				continue;
			}
		}

		return match==null ? null : match.def;
	}

	@Override
	public Type type()
	{
		return Type.KEYSCOPE;
	}

	public String printout()
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bout);
		printout(ps);
		ps.close();
		return new String(bout.toByteArray());
	}

	public void printout(PrintStream out)
	{
		printout(out, 0);
	}

	/**
	 * Indents one space per nesting level and closes each scope with an "END" line.
	 */
	private void printout(PrintStream out, int depth)
	{
		String indent = StringUtils.repeat(" ", depth);
		for (KeySpaceEntry entry : entries)
		{
			out.print(indent);
			out.println(entry.toString());
			if (entry.type() == Type.KEYSCOPE)
			{
				KeySpace scope = (KeySpace)entry;
				scope.printout(out, depth+1);
				out.print(indent);
				out.print("END ");
				out.println(entry.toString());
			}
		}
	}
}

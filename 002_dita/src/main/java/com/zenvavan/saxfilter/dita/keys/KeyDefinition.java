/*
 * Holds one key definition: its names from the keys attribute, its map depth, its attributes as
 * beans and optional metadata events. mergeAttributes writes these attributes into a referencing
 * element's attribute set and, when the definition carries a keyref, continues with the definition
 * found in its parent key space. toString labels the entry for printouts.
 */
package com.zenvavan.saxfilter.dita.keys;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.dita.MarkupNames;
import com.zenvavan.saxfilter.helpers.AttributeBean;
import com.zenvavan.saxfilter.helpers.AttributeBeans;
import com.zenvavan.saxfilter.helpers.AttributesHelpers;
import com.zenvavan.saxfilter.helpers.MarkupName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Information on a key definition.
 */
public class KeyDefinition
	extends KeySpaceEntry
{
	private static final long
		serialVersionUID = 1L;

	/**
	 * These attributes are never copied into the referencing element.
	 */
	private static final List<MarkupName>
		NO_MERGE_ATTS =
			Arrays.asList(
				MarkupNames.ID, MarkupNames.KEYS, MarkupNames.PROCESSING_ROLE,
				MarkupNames.KEYREF, MarkupNames.XML_BASE);

	/**
	 * These are removed from the target before each copy, so the definition's values replace the
	 * target's and vanish if the definition lacks them.
	 */
	private static final String[]
		MUST_MERGE_ATTS = "href,scope,format,type".split(",");

	private List<AttributeBean>
		attributes = new ArrayList<AttributeBean>();

	private List<SAXEvent>
		metadata = Collections.emptyList();

	public KeyDefinition(
		KeySpace parentSpace, Attributes atts, int mapDepth
		)
	{
		// The key names come straight from the keys attribute, which is null when absent.
		super(parentSpace, atts.getValue("keys"), mapDepth);
		this.attributes = AttributeBean.fromAttributes(atts);
	}

	public List<AttributeBean> getAttributes()
	{
		return attributes;
	}

	public void setAttributes(List<AttributeBean> attributes)
	{
		this.attributes = attributes;
	}

	/**
	 * Each call wraps the current bean list in a new Attributes view.
	 */
	public Attributes atts()
	{
		return new AttributeBeans(attributes);
	}

	/**
	 * Merges the attributes of this key definition into the given
	 * attributes. The href, scope, format and type attributes are
	 * always replaced; other attributes are copied only where the
	 * target has no value. If this definition has a key reference,
	 * the referenced definition is merged as well.<p>
	 *
	 * For example:
	 * <code>
	 * KeyDefinition def = ...<br>
	 * AttributesImpl attrs = new AttributesImpl();<br>
	 * def.mergeAttributes(keySpace, attrs);<br>
	 * </code>
	 */
	public void mergeAttributes(
		KeySpace refSpace,
		AttributesImpl referenceAtts
		)
	{
		mergeAttributes(refSpace, referenceAtts, 0);
	}

	/**
	 * Gets the attributes of this key definition merged into a new,
	 * empty attribute set.
	 */
	public AttributesImpl getMergedAttributes(KeySpace refSpace)
	{
		AttributesImpl atts = new AttributesImpl();
		mergeAttributes(refSpace, atts);
		return atts;
	}

	private void mergeAttributes(
		KeySpace refSpace,
		AttributesImpl referenceAtts,
		int depth
		)
	{
		// Caps keyref chains such as a→b→a after 101 levels, so a cycle cannot recurse without
		// end.
		if (depth > 100)
		{
			return;
		}

		// Because this removal repeats at each step, the last definition in a keyref chain decides
		// href, scope, format and type.
		AttributesHelpers.removeAttributes(referenceAtts, MUST_MERGE_ATTS);

		AttributesHelpers.copyAttributesConditionally(
			atts(), referenceAtts,
			 new AttributesHelpers.NameTest()
			{
				@Override
				public boolean accept(MarkupName name)
				{
					// Other attributes are copied only into blank slots, so the first definition
					// in the chain wins: key A with outputclass="x" and keyref to B with
					// outputclass="y" gives "x".
					return !NO_MERGE_ATTS.contains(name) &&
						   !MarkupNames.PUCK_DITA_NS.equals(name.getUri()) &&
						   StringUtils.isBlank(name.getValue(referenceAtts));
				}
			});

		String nextKeyref = MarkupNames.KEYREF.getValue(atts());
		if (!StringUtils.isBlank(nextKeyref))
		{
			if (refSpace != null)
			{
				// The next definition is looked up in this definition's parent key space; refSpace
				// is only checked for null and passed on.
				KeyDefinition def = getParentKeySpace().findEffectiveDefinition(nextKeyref);
				if (def != null)
				{
					def.mergeAttributes(refSpace, referenceAtts, depth+1);
				}
			}
		}
	}

	public List<SAXEvent> getMetadata()
	{
		return metadata;
	}

	public void setMetadata(List<SAXEvent> metadata)
	{
		this.metadata = metadata;
	}

	@Override
	public Type type()
	{
		return Type.KEYDEF;
	}

	@Override
	public String toString()
	{
		// The label is chosen in order: href, id, the navtitle element in the metadata, the
		// navtitle attribute, then the keyword element.
		String value = atts().getValue("href");
		if (value != null)
		{
			value = String.format("href=%s", value);
		}
		if (value == null)
		{
			value = atts().getValue("id");
			if (value != null)
			{
				value = String.format("id=%s", value);
			}
		}
		// Metadata is checked for null because setMetadata accepts any list, including null.
		if (value==null && metadata != null)
		{
			BufferRegion navtitle =
				new BufferRegion(metadata).findElement(DITAConstants.DC_NAVTITLE);
			if (navtitle != null)
			{
				value = navtitle.getStringValue();
			}
		}
		if (value==null)
		{
			value = atts().getValue("navtitle");
		}
		if (value==null && metadata != null)
		{
			BufferRegion keyword =
				new BufferRegion(metadata).findElement(DITAConstants.DC_KEYWORD);
			if (keyword != null)
			{
				value = keyword.getStringValue();
			}
		}
		return value==null ? super.toString() :
			String.format("%s %s", super.toString(), value);
	}
}

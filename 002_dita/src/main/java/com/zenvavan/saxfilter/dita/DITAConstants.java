/*
 * Holds the shared DITA names used across the filters. DitaClass values are built from
 * class-attribute strings, and elements are tested against them through calls such as
 * isSuperclassOf and isOfType. Plain strings give attribute, element and format names, special
 * attribute values, and the DITA map DTD identifiers.
 */
package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.helpers.DitaClass;

public class DITAConstants {
	/**
	 * Each string follows the DITA class attribute form: a minus sign for structural or a plus
	 * sign for domain specializations, then module/element pairs from most general to most
	 * specific.
	 */
	public static final DitaClass DC_TOPIC = DitaClass.get("- topic/topic ");
	public static final DitaClass DC_MAP = DitaClass.get("- map/map ");

	public static final DitaClass DC_TITLE = DitaClass.get("- topic/title ");
	/**
	 * Lists topic/ph as its base, so mainbooktitle is a phrase specialization rather than a title.
	 */
	public static final DitaClass DC_MAINBOOKTITLE = DitaClass.get("- topic/ph bookmap/mainbooktitle ");
	public static final DitaClass DC_TITLEALTS = DitaClass.get("- topic/titlealts ");
	public static final DitaClass DC_NAVTITLE = DitaClass.get("- topic/navtitle ");
	public static final DitaClass DC_SEARCHTITLE = DitaClass.get("- topic/searchtitle ");

	public static final DitaClass DC_KEYWORD = DitaClass.get("- topic/keyword ");

	public static final DitaClass DC_BODY = DitaClass.get("- topic/body ");
	public static final DitaClass DC_TOPICREF = DitaClass.get("- map/topicref ");
	public static final DitaClass DC_XREF = DitaClass.get("- topic/xref ");
	public static final DitaClass DC_RELATED_LINKS = DitaClass.get("- topic/related-links ");
	public static final DitaClass DC_LINK = DitaClass.get("- topic/link ");
	public static final DitaClass DC_DESC = DitaClass.get("- topic/desc ");
	public static final DitaClass DC_IMAGE = DitaClass.get("- topic/image ");

	public static final DitaClass DC_TOPICMETA = DitaClass.get("- map/topicmeta ");

	/**
	 * topicgroup and topichead come from the mapgroup domain, hence the plus sign, and both
	 * specialize map/topicref.
	 */
	public static final DitaClass DC_TOPICGROUP = DitaClass.get("+ map/topicref mapgroup-d/topicgroup ");
	public static final DitaClass DC_TOPICHEAD = DitaClass.get("+ map/topicref mapgroup-d/topichead ");
	public static final DitaClass DC_TERM = DitaClass.get("- topic/term ");
	public static final DitaClass DC_PH = DitaClass.get("- topic/ph ");
	public static final DitaClass DC_OBJECT = DitaClass.get("- topic/object ");
	public static final DitaClass DC_PARAM = DitaClass.get("- topic/param ");
	public static final DitaClass DC_CITE = DitaClass.get("- topic/cite ");
	public static final DitaClass DC_DT = DitaClass.get("- topic/dt ");
	public static final DitaClass DC_INDEXTERM = DitaClass.get("- topic/indexterm ");
	public static final DitaClass DC_DRAFT_COMMENT = DitaClass.get("- topic/draft-comment ");
	public static final DitaClass DC_INDEX_BASE = DitaClass.get("- topic/index-base ");
	public static final DitaClass DC_INDEXTERMREF = DitaClass.get("- topic/indextermref ");
	/**
	 * Link text exists in both the map and the topic modules, so each has its own constant.
	 */
	public static final DitaClass DC_MAP_LINKTEXT = DitaClass.get("- map/linktext ");
	public static final DitaClass DC_TOPIC_LINKTEXT = DitaClass.get("- topic/linktext ");
	public static final DitaClass DC_SHORTDESC = DitaClass.get("- map/shortdesc ");
	public static final DitaClass DC_CODEREF = DitaClass.get("+ topic/xref pr-d/coderef");

	/**
	 * Unprefixed attribute and element names as they appear in DITA markup; ConrefResolver reads
	 * id, class and the conref family through these.
	 */
	public static final String ATT_ID = "id";
	public static final String TAG_DITA = "dita";
	public static final String TAG_MAP = "map";
	public static final String TAG_TOPICGROUP = "topicgroup";
	public static final String ATT_DITA_ARCH_VERSION = "DITAArchVersion";
	/**
	 * The prefix and namespace of the DITA architecture attributes, such as DITAArchVersion.
	 */
	public static final String PFX_DITAARCH = "ditaarch:";
	public static final String NS_DITAARCH = "http://dita.oasis-open.org/architecture/2005/";
	public static final String ATT_HREF = "href";
	public static final String ATT_SCOPE = "scope";
	public static final String ATT_FORMAT = "format";
	public static final String ATT_TYPE = "type";
	public static final String ATT_CLASS = "class";
	public static final String ATT_DOMAINS = "domains";
	/**
	 * The four conref-family attributes are handled together whenever a conref is resolved.
	 */
	public static final String ATT_CONREF = "conref";
	public static final String ATT_CONKEYREF = "conkeyref";
	public static final String ATT_CONACTION = "conaction";
	public static final String ATT_CONREFEND = "conrefend";
	public static final String ATT_CONTENT = "content";
	public static final String ATT_LOCKTITLE = "locktitle";
	public static final String ATT_TITLE = "title";
	public static final String ATT_NAVTITLE = "navtitle";
	public static final String TAG_NAVTITLE = "navtitle";
	public static final String ATT_CASCADE = "cascade";
	public static final String TAG_TOPICMETA = "topicmeta";
	public static final String ATT_KEYS = "keys";
	public static final String ATT_KEYREF = "keyref";
	public static final String ATT_KEYSCOPE = "keyscope";
	public static final String ATT_PROCESSING_ROLE = "processing-role";
	public static final String ATT_COLLECTION_TYPE = "collection-type";
	public static final String ATT_XTRF = "xtrf";
	public static final String ATT_XTRC = "xtrc";
	public static final String ATT_LINKING = "linking";
	public static final String ATT_TOC = "toc";
	public static final String ATT_PRINT = "print";
	public static final String ATT_SEARCH = "search";
	public static final String ATT_CHUNK = "chunk";
	public static final String ATT_COPY_TO = "copy-to";
	public static final String ATT_PROPS = "props";
	public static final String ATT_BASE = "base";
	public static final String ATT_PLATFORM = "platform";
	public static final String ATT_PRODUCT = "product";
	public static final String ATT_AUDIENCE = "audience";
	public static final String ATT_OTHERPROPS = "otherprops";
	public static final String ATT_IMPORTANCE = "importance";
	public static final String ATT_REV = "rev";
	public static final String ATT_STATUS = "status";
	public static final String ATT_TRANSLATE = "translate";
	public static final String ATT_DIR = "dir";
	public static final String ATT_OUTPUTCLASS = "outputclass";
	public static final String ATT_NAME = "name";
	/**
	 * Values of the format attribute for DITA topics and maps.
	 */
	public static final String FORMAT_DITA = "dita";
	public static final String FORMAT_DITAMAP = "ditamap";
	/**
	 * A chunk attribute value.
	 */
	public static final String CHUNK_TO_CONTENT = "to-content";
	/**
	 * The processing-role value that, in the DITA standard, marks a map reference as supplying
	 * resources such as keys rather than being output itself.
	 */
	public static final String PR_RESOURCE_ONLY = "resource-only";
	/**
	 * An attribute value asking for the conref target's value; mergeAttrs lets the target's
	 * attribute replace it.
	 */
	public static final String DITA_USE_CONREF_TARGET = "-dita-use-conref-target";
	/**
	 * Placeholder primary id. findElement treats it as the first topic in the target file, or as
	 * leave to take the first of several secondary-id matches.
	 */
	public static final String UNKNOWN_FIRST_TOPIC_ID = "(first)";

	/**
	 * mapref is a mapgroup-domain specialization of topicref; the rel constants that follow cover
	 * the relationship table and its parts.
	 */
	public static final DitaClass DC_MAPREF = DitaClass.get("+ map/topicref mapgroup-d/mapref ");
	public static final DitaClass DC_RELTABLE = DitaClass.get("- map/reltable ");
	public static final DitaClass DC_RELROW = DitaClass.get("- map/relrow ");
	public static final DitaClass DC_RELCELL = DitaClass.get("- map/relcell ");
	public static final DitaClass DC_RELHEADER = DitaClass.get("- map/relheader ");
	public static final DitaClass DC_RELCOLSPEC = DitaClass.get("- map/relcolspec ");

	/**
	 * Prolog metadata classes, for recognising elements inside a topic's prolog.
	 */
	public static final DitaClass DC_PROLOG = DitaClass.get("- topic/prolog ");
	/**
	 * Search titles and short descriptions are defined separately in the topic and map modules, so
	 * each module has its own constant.
	 */
	public static final DitaClass DC_TOPIC_SEARCHTITLE = DitaClass.get("- topic/searchtitle ");
	public static final DitaClass DC_MAP_SEARCHTITLE = DitaClass.get("- map/searchtitle ");
	public static final DitaClass DC_TOPIC_SHORTDESC = DitaClass.get("- topic/shortdesc ");
	public static final DitaClass DC_MAP_SHORTDESC = DitaClass.get("- map/shortdesc ");
	public static final DitaClass DC_AUTHOR = DitaClass.get("- topic/author ");
	public static final DitaClass DC_SOURCE = DitaClass.get("- topic/source ");
	public static final DitaClass DC_PUBLISHER = DitaClass.get("- topic/publisher ");
	public static final DitaClass DC_COPYRIGHT = DitaClass.get("- topic/copyright ");
	public static final DitaClass DC_CRITDATES = DitaClass.get("- topic/critdates ");
	public static final DitaClass DC_PERMISSIONS = DitaClass.get("- topic/permissions ");
	public static final DitaClass DC_METADATA = DitaClass.get("- topic/metadata ");
	public static final DitaClass DC_AUDIENCE = DitaClass.get("- topic/audience ");
	public static final DitaClass DC_CATEGORY = DitaClass.get("- topic/category ");
	public static final DitaClass DC_KEYWORDS = DitaClass.get("- topic/keywords ");
	public static final DitaClass DC_PRODINFO = DitaClass.get("- topic/prodinfo ");
	public static final DitaClass DC_OTHERMETA = DitaClass.get("- topic/othermeta ");
	public static final DitaClass DC_RESOURCEID = DitaClass.get("- topic/resourceid ");
	public static final DitaClass DC_DATA = DitaClass.get("- topic/data ");
	public static final DitaClass DC_DATA_ABOUT = DitaClass.get("- topic/data-about ");
	public static final DitaClass DC_FOREIGN = DitaClass.get("- topic/foreign ");
	public static final DitaClass DC_UNKNOWN = DitaClass.get("- topic/unknown ");

	/**
	 * The subject scheme map and its definition elements, each a specialization of map or
	 * topicref.
	 */
	public static final DitaClass DC_SUBJECTSCHEME = DitaClass.get("- map/map subjectScheme/subjectScheme ");
	public static final DitaClass DC_SUBJECTDEF = DitaClass.get("- map/topicref subjectScheme/subjectdef ");
	public static final DitaClass DC_ENUMERATIONDEF = DitaClass.get("- map/topicref subjectScheme/enumerationdef ");
	public static final DitaClass DC_SCHEMEREF = DitaClass.get("- map/topicref subjectScheme/schemeref ");

	/**
	 * The subjectScheme module name, as used in the class strings above.
	 */
	public static final String SUBJECT_SCHEME_DOMAIN = "subjectScheme";

	/**
	 * The linking attribute value for a reference that takes part in no generated links.
	 */
	public static final String LINKING_NONE = "none";

	/**
	 * The public and system identifiers for a DITA map DOCTYPE declaration.
	 */
	public static final String PUBLIC_ID_MAP = "-//OASIS//DTD DITA Map//EN";
	public static final String SYSTEM_ID_MAP = "map.dtd";
}

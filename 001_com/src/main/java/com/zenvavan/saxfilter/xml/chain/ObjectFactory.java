/*
 * Lets JAXB and callers build the bound objects of the filter-chain XML vocabulary, and wrap
 * values as named global elements of its namespace. The create methods that take no argument
 * return fresh, empty instances of the bound classes. The create methods that take a value wrap it
 * in a JAXBElement whose name comes from one of the static QName constants, so the same Java type
 * can be written under different element names. JAXB reads the registry annotation and the element
 * declarations when a context is built over this package, and uses them to map each global element
 * name back to its value type. The class holds no mutable state, so one instance can serve any
 * number of calls.
 */
package com.zenvavan.saxfilter.xml.chain;

import java.net.URI;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.namespace.QName;

import org.w3._2001.xmlschema.Adapter1;

/**
 * The registry annotation makes JAXB scan this class for factory methods and XmlElementDecl
 * declarations. Without it, the global elements declared below would be unknown to a context built
 * over the package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Each constant pairs the shared namespace with one local name, and no local name repeats, so
     * an element name identifies exactly one wrapping method below. The matching XmlElementDecl
     * repeats the same namespace and name, so a change to a local part here must be made there
     * too.
     */
    private static final QName _String_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "string");
    private static final QName _Int_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "int");
    private static final QName _Long_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "long");
    private static final QName _Double_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "double");
    private static final QName _Boolean_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "boolean");
    private static final QName _Uri_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "uri");
    private static final QName _MarkupName_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "markup-name");
    private static final QName _AttrName_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "attr-name");
    private static final QName _TagClass_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "tag-class");
    private static final QName _Name_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "name");
    private static final QName _Documentation_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "documentation");
    private static final QName _Map_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "map");
    private static final QName _List_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "list");
    private static final QName _Set_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "set");
    private static final QName _Object_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "object");
    private static final QName _Filters_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "filters");
    private static final QName _Pipeline_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "pipeline");
    private static final QName _Resource_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "resource");
    private static final QName _CollectionEntry_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "collection-entry");
    private static final QName _Ol_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "ol");
    private static final QName _Ul_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "ul");
    private static final QName _P_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "p");
    private static final QName _B_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "b");
    private static final QName _I_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "i");
    private static final QName _U_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "u");
    private static final QName _Em_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "em");
    private static final QName _Li_QNAME = new QName("http://www.oberontech.com/xmlns/filter-chain", "li");

    /**
     * JAXB creates the registry reflectively, so this public no-argument constructor must stay.
     * There is no state for it to set up.
     */
    public ObjectFactory() {
    }

    /**
     * Returns a new, unpopulated instance on every call, and the type-only create methods that
     * follow work the same way. Callers or the unmarshaller fill in the fields afterwards.
     */
    public XTMarkupNameType createXTMarkupNameType() {
        return new XTMarkupNameType();
    }

    public XAttributeIdentifier createXAttributeIdentifier() {
        return new XAttributeIdentifier();
    }

    public XOnTag createXOnTag() {
        return new XOnTag();
    }

    public XFilterChain createXFilterChain() {
        return new XFilterChain();
    }

    public XTHtmlType createXTHtmlType() {
        return new XTHtmlType();
    }

    public XChainParameters createXChainParameters() {
        return new XChainParameters();
    }

    public XChainParameter createXChainParameter() {
        return new XChainParameter();
    }

    public XTValueHolderNoRefs createXTValueHolderNoRefs() {
        return new XTValueHolderNoRefs();
    }

    /**
     * XTValueHolder and XTValueHolderNoRefs are separate classes with separate factory methods.
     * XChainParameter extends the NoRefs one, so an instance built here cannot stand in for a
     * chain parameter.
     */
    public XTValueHolder createXTValueHolder() {
        return new XTValueHolder();
    }

    public XTMapType createXTMapType() {
        return new XTMapType();
    }

    public XTCollectionType createXTCollectionType() {
        return new XTCollectionType();
    }

    public XTObjectType createXTObjectType() {
        return new XTObjectType();
    }

    public XTFilterListType createXTFilterListType() {
        return new XTFilterListType();
    }

    public XParamref createXParamref() {
        return new XParamref();
    }

    public XResourceref createXResourceref() {
        return new XResourceref();
    }

    public XResources createXResources() {
        return new XResources();
    }

    public XTConfiguredObject createXTConfiguredObject() {
        return new XTConfiguredObject();
    }

    public XObjectResource createXObjectResource() {
        return new XObjectResource();
    }

    public XProperty createXProperty() {
        return new XProperty();
    }

    public XMapResource createXMapResource() {
        return new XMapResource();
    }

    public XEntry createXEntry() {
        return new XEntry();
    }

    public XMapResourceRef createXMapResourceRef() {
        return new XMapResourceRef();
    }

    public XListResource createXListResource() {
        return new XListResource();
    }

    public XTCollectionWithId createXTCollectionWithId() {
        return new XTCollectionWithId();
    }

    public XCollectionResourceRef createXCollectionResourceRef() {
        return new XCollectionResourceRef();
    }

    public XSetResource createXSetResource() {
        return new XSetResource();
    }

    public XInclude createXInclude() {
        return new XInclude();
    }

    public XParameter createXParameter() {
        return new XParameter();
    }

    public XChainParamRef createXChainParamRef() {
        return new XChainParamRef();
    }

    public XAnchorInjection createXAnchorInjection() {
        return new XAnchorInjection();
    }

    public XFilter createXFilter() {
        return new XFilter();
    }

    public XXsl createXXsl() {
        return new XXsl();
    }

    public XXslParam createXXslParam() {
        return new XXslParam();
    }

    public XAnchor createXAnchor() {
        return new XAnchor();
    }

    public XFork createXFork() {
        return new XFork();
    }

    public XSwitch createXSwitch() {
        return new XSwitch();
    }

    public XChoice createXChoice() {
        return new XChoice();
    }

    public XDebug createXDebug() {
        return new XDebug();
    }

    public XPrint createXPrint() {
        return new XPrint();
    }

    public XSegment createXSegment() {
        return new XSegment();
    }

    public XTHtmlList createXTHtmlList() {
        return new XTHtmlList();
    }

    /**
     * XA is its own root element class, element a, extending XTHtmlType with an href URI
     * attribute. Unlike p, b, i, u, em and li further down, it needs no JAXBElement wrapper to
     * carry its name.
     */
    public XA createXA() {
        return new XA();
    }

    /**
     * Wraps the value as a global element. The QName fixes the element name, the class argument
     * fixes the declared type used when marshalling, and the null scope marks the declaration as
     * global rather than local to one enclosing type. A null value is accepted and gives an
     * element that reports itself as nil.
     */
    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "string")
    public JAXBElement<String> createString(String value) {
        return new JAXBElement<String>(_String_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "int")
    public JAXBElement<Integer> createInt(Integer value) {
        // Boxed types let a missing number travel as a null value. For example, createInt(null)
        // gives an element named int whose isNil() is true, while createInt(5) carries 5 as its
        // content.
        return new JAXBElement<Integer>(_Int_QNAME, Integer.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "long")
    public JAXBElement<Long> createLong(Long value) {
        return new JAXBElement<Long>(_Long_QNAME, Long.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "double")
    public JAXBElement<Double> createDouble(Double value) {
        return new JAXBElement<Double>(_Double_QNAME, Double.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "boolean")
    public JAXBElement<Boolean> createBoolean(Boolean value) {
        return new JAXBElement<Boolean>(_Boolean_QNAME, Boolean.class, null, value);
    }

    /**
     * The Adapter1 annotation tells JAXB to pass the URI value through that adapter, the same
     * adapter XA uses on its href. The pipeline element further down uses the same pairing.
     */
    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "uri")
    @XmlJavaTypeAdapter(Adapter1 .class)
    public JAXBElement<URI> createUri(URI value) {
        return new JAXBElement<URI>(_Uri_QNAME, URI.class, null, value);
    }

    /**
     * markup-name and attr-name both wrap XTMarkupNameType, and only the QName differs, so the
     * method called decides the name written. XAttributeIdentifier keeps its required attr-name
     * child as a field of this type.
     */
    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "markup-name")
    public JAXBElement<XTMarkupNameType> createMarkupName(XTMarkupNameType value) {
        return new JAXBElement<XTMarkupNameType>(_MarkupName_QNAME, XTMarkupNameType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "attr-name")
    public JAXBElement<XTMarkupNameType> createAttrName(XTMarkupNameType value) {
        return new JAXBElement<XTMarkupNameType>(_AttrName_QNAME, XTMarkupNameType.class, null, value);
    }

    /**
     * tag-class and name, like string above, carry plain String content and differ only in element
     * name. This method stores the string exactly as given and does no whitespace handling.
     */
    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "tag-class")
    public JAXBElement<String> createTagClass(String value) {
        return new JAXBElement<String>(_TagClass_QNAME, String.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "name")
    public JAXBElement<String> createName(String value) {
        return new JAXBElement<String>(_Name_QNAME, String.class, null, value);
    }

    /**
     * documentation wraps XTHtmlType, the same type used by p, b, i, u, em and li at the end of
     * the class. XChainParameter keeps its documentation child as this type.
     */
    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "documentation")
    public JAXBElement<XTHtmlType> createDocumentation(XTHtmlType value) {
        return new JAXBElement<XTHtmlType>(_Documentation_QNAME, XTHtmlType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "map")
    public JAXBElement<XTMapType> createMap(XTMapType value) {
        return new JAXBElement<XTMapType>(_Map_QNAME, XTMapType.class, null, value);
    }

    /**
     * list and set both wrap XTCollectionType, so nothing in the value records which kind it is,
     * and the element name chosen here is the only marker. Passing one instance to both createList
     * and createSet gives two wrappers over the same object that are written under different
     * names.
     */
    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "list")
    public JAXBElement<XTCollectionType> createList(XTCollectionType value) {
        return new JAXBElement<XTCollectionType>(_List_QNAME, XTCollectionType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "set")
    public JAXBElement<XTCollectionType> createSet(XTCollectionType value) {
        return new JAXBElement<XTCollectionType>(_Set_QNAME, XTCollectionType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "object")
    public JAXBElement<XTObjectType> createObject(XTObjectType value) {
        return new JAXBElement<XTObjectType>(_Object_QNAME, XTObjectType.class, null, value);
    }

    /**
     * filters wraps XTFilterListType. This is the base that XAnchorInjection extends with its
     * anchor, if, unless and debugOnly attributes.
     */
    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "filters")
    public JAXBElement<XTFilterListType> createFilters(XTFilterListType value) {
        return new JAXBElement<XTFilterListType>(_Filters_QNAME, XTFilterListType.class, null, value);
    }

    /**
     * Has the same shape as createUri: a URI value handled through Adapter1, differing only in the
     * QName. The two elements share their content handling but not their names.
     */
    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "pipeline")
    @XmlJavaTypeAdapter(Adapter1 .class)
    public JAXBElement<URI> createPipeline(URI value) {
        return new JAXBElement<URI>(_Pipeline_QNAME, URI.class, null, value);
    }

    /**
     * resource takes an XTConfiguredObject. The wrapper checks nothing about the value's content,
     * so filling in its fields is left to the caller.
     */
    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "resource")
    public JAXBElement<XTConfiguredObject> createResource(XTConfiguredObject value) {
        return new JAXBElement<XTConfiguredObject>(_Resource_QNAME, XTConfiguredObject.class, null, value);
    }

    /**
     * collection-entry wraps a full XTValueHolder, whereas XChainParameter extends the separate
     * XTValueHolderNoRefs type. Keep the two apart when choosing which factory or wrapping method
     * to call.
     */
    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "collection-entry")
    public JAXBElement<XTValueHolder> createCollectionEntry(XTValueHolder value) {
        return new JAXBElement<XTValueHolder>(_CollectionEntry_QNAME, XTValueHolder.class, null, value);
    }

    /**
     * ol and ul share XTHtmlList and, like list and set, are told apart only by the QName passed
     * to the wrapper.
     */
    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "ol")
    public JAXBElement<XTHtmlList> createOl(XTHtmlList value) {
        return new JAXBElement<XTHtmlList>(_Ol_QNAME, XTHtmlList.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "ul")
    public JAXBElement<XTHtmlList> createUl(XTHtmlList value) {
        return new JAXBElement<XTHtmlList>(_Ul_QNAME, XTHtmlList.class, null, value);
    }

    /**
     * p and the inline tags b, i, u and em that follow all wrap plain XTHtmlType, so their content
     * model is the same and only the element name marks the kind of markup.
     */
    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "p")
    public JAXBElement<XTHtmlType> createP(XTHtmlType value) {
        return new JAXBElement<XTHtmlType>(_P_QNAME, XTHtmlType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "b")
    public JAXBElement<XTHtmlType> createB(XTHtmlType value) {
        return new JAXBElement<XTHtmlType>(_B_QNAME, XTHtmlType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "i")
    public JAXBElement<XTHtmlType> createI(XTHtmlType value) {
        return new JAXBElement<XTHtmlType>(_I_QNAME, XTHtmlType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "u")
    public JAXBElement<XTHtmlType> createU(XTHtmlType value) {
        return new JAXBElement<XTHtmlType>(_U_QNAME, XTHtmlType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "em")
    public JAXBElement<XTHtmlType> createEm(XTHtmlType value) {
        return new JAXBElement<XTHtmlType>(_Em_QNAME, XTHtmlType.class, null, value);
    }

    /**
     * li also wraps plain XTHtmlType rather than XTHtmlList, so a list item built here has the
     * same content model as a paragraph.
     */
    @XmlElementDecl(namespace = "http://www.oberontech.com/xmlns/filter-chain", name = "li")
    public JAXBElement<XTHtmlType> createLi(XTHtmlType value) {
        return new JAXBElement<XTHtmlType>(_Li_QNAME, XTHtmlType.class, null, value);
    }

}

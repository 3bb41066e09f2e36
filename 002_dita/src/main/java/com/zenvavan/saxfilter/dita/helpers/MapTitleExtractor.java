/*
 * Watches a DITA map's opening markup for its title and reports it at most once to an optional
 * listener. A non-blank title attribute on a map-class element is remembered. A title or
 * mainbooktitle element has its events gathered and reported as a BufferRegion when it closes. If
 * a topicmeta or topicref element is reached first, the remembered attribute is reported instead.
 * The finished flag is shared by the element path and the gatherer callbacks, and this class only
 * ever sets it to true.
 */
package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.dita.DITAConstants;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.utils.config.Parameter;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Extract the title from a DITA map.
 * <p>
 * Note that when processing a DITA map, only {@code ditamap:title} content should
 * be gathered: separate filter chains can be used to extract the title and
 * content from the topic refs.
 * </p>
 *
 */
public class MapTitleExtractor extends DITAElementHandler {

    public interface TitleListener {
        public void setTitle(BufferRegion title);
    }
    
    private @Parameter TitleListener listener;
    private String titleAtt = null;
    
    boolean finished = false;
    
    public MapTitleExtractor() {}
    
    public MapTitleExtractor(TitleListener listener) {
        this.listener = listener;
    }

    public TitleListener getListener() {
        return listener;
    }

    public void setListener(TitleListener listener) {
        this.listener = listener;
    }
    
    @Override
    protected EndElementHandler doStartElement(DitaClass dc, String uri, String localName, String qName, Attributes atts)
            throws SAXException {
        // The element is passed on before any title checks, so events keep flowing even after
        // finished is set.
        super.startElement(uri, localName, qName, atts);
        
        /* Listen for ditamap:title or built-in bookmap:mainbooktitle */
        if (finished)
            return null;
        if (DITAConstants.DC_MAP.isSuperclassOf(dc)) {
            // The local shadows the field, and only a non-blank value overwrites it, so a later
            // map element without a title keeps an earlier one.
            String titleAtt = atts.getValue("title");
            if (!StringUtils.isBlank(titleAtt))
                this.titleAtt = titleAtt;
            return null;
        }
        if (dc.isOfAType(new DitaClass[]{DITAConstants.DC_TITLE, DITAConstants.DC_MAINBOOKTITLE})) {
            return eventGatherer(true, events -> {
                // finished is checked again inside the callback because several title gatherers
                // can be open at once; only the first to close reports.
                if (!finished) {
                    finished = true;
                    if (listener != null)
                        listener.setTitle(new BufferRegion(events));
                }
            });
        }
        // For example, with <map title="A"><topicmeta>, "A" is reported at topicmeta, and any
        // title element after that is ignored.
        if (!finished && dc.isOfAType(new DitaClass[]{DITAConstants.DC_TOPICMETA, DITAConstants.DC_TOPICREF})) {
            finished = true;
            if (!StringUtils.isBlank(titleAtt) && listener != null)
                listener.setTitle(new BufferRegion(titleAtt));
        }

        return null;
    }
}

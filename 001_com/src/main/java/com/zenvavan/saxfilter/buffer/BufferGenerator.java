package com.zenvavan.saxfilter.buffer;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.Startable;
import com.zenvavan.saxfilter.helpers.BaseFilterImpl;
import com.zenvavan.utils.config.Parameter;

import java.io.IOException;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * This class provides the reverse functionality of {@link SAXEventBuffer}.
 * Whereas {@link SAXEventBuffer} buffers all events in a method to be forwarded
 * and returns them, the BufferGenerator converts a buffer back into a stream of
 * SAX events. If the LHs Start Document and End Document event types were part
 * of the buffer, they are respected and sent-- otherwise those events are
 * automatically created during the document's execution and transmission
 * of the buffer.
 */
public class BufferGenerator extends BaseFilterImpl implements Startable {

    @Parameter
    private BufferRegion buffer;

    public BufferGenerator() {
    }

    public BufferGenerator(BufferRegion buffer) {
        this.buffer = buffer;
    }

    public BufferGenerator(List<SAXEvent> buffer) {
        this(new BufferRegion(buffer));
    }

    @Override
    public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
        try {
            super.setFeature(name, value);
        } catch (Exception e) {
        }
    }

    public void execute() throws SAXException {

        // A start-document is sent unless the buffer already opens with one, so the handler always
        // sees a complete document. A null buffer yields just an empty start/end pair.
        if (buffer == null || !buffer.hasStartDoc()) {
            getContentHandler().startDocument();
        }

        if (buffer != null) {
            buffer.send(getContentHandler());
        }

        // Scanned from the end, so a trailing end-document in the buffer suppresses the one made
        // here.
        if (buffer == null || !buffer.hasEndDoc()) {
            getContentHandler().endDocument();
        }

    }

    /**
     * The input source is never read; events come only from the buffer, which is why asSource can
     * pass an empty InputSource.
     */
    public void parse(InputSource input) throws SAXException, IOException {
        execute();
    }
}

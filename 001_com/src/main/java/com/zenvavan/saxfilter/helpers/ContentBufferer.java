package com.zenvavan.saxfilter.helpers;

import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.buffer.SAXEventBuffer;
import com.zenvavan.utils.config.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/** Buffers the content from the input and emits it downstream
 * as a single payload when the document ends.
 * 
 * <p>If no buffer was set when the document starts, one is created,
 * and it is emptied while its events are being sent.
 * 
 */
public class ContentBufferer extends BaseFilterImpl {

//-----------------------------------------
//Variables
//-----------------------------------------
  private ContentHandler dfltOut;
  
  @Parameter
  private List<SAXEvent> buffer;
  private SAXEventBuffer bufferHandler;
  private boolean clearDuringSending = false;

//-----------------------------------------
//Filter methods
//-----------------------------------------
  @Override
  public void startDocument() throws SAXException {
    // Saved so the real downstream handler can be restored in endDocument.
    dfltOut = getContentHandler();
    // A buffer supplied as a parameter is filled and replayed but left intact. Only a buffer
    // created here is emptied while sending.
    if (buffer == null) {
      buffer = new ArrayList<>();
      clearDuringSending = true;
    }
    bufferHandler = new SAXEventBuffer(buffer);
    setOutput(bufferHandler);
    super.startDocument();
  }

  @Override
  public void endDocument() throws SAXException {
    // Sent while output is still the buffer, so the end-document event is buffered and replayed
    // with the rest.
    super.endDocument();
    bufferHandler = null;
    this.setOutput(dfltOut);
    if (clearDuringSending) {
      while (! buffer.isEmpty()) {  //remove each event as it is sent
        // Each event is released as soon as it has been sent.
        buffer.remove(0).send(getContentHandler());
      }
    }
    else {
      for (SAXEvent evt : buffer)
        evt.send(getContentHandler());
    }
  }

  @Override
  public void destroy() {
    super.destroy();
    if (buffer != null) {
      buffer.clear();
      buffer = null;
    }
  }

}

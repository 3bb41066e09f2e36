/*
 * Writes one line per SAX event to a file, a given stream or standard output. Each line carries
 * the thread name, the filter id and a running event counter. Start elements are pushed on a stack
 * with their counter value, so each end element can name the matching start or report a mismatch.
 * init opens the output, and destroy flushes it and closes it unless it is standard output or
 * error.
 */
package com.zenvavan.saxfilter.filters;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.SAXEvent;
import com.zenvavan.saxfilter.SAXEventDelegator;
import com.zenvavan.saxfilter.SAXEventType;
import com.zenvavan.utils.config.Parameter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Dumps SAX events for debugging.
 *
 */
public class DebugFilter extends SAXEventDelegator {

	@Parameter
	private File file;

	@Parameter
	private OutputStream outputStream;

	@Parameter
	private boolean append;

	private PrintStream out;
	/**
	 * Counts every event, not only tags; init resets it to 0.
	 */
	private int tagId;
	private Stack<StartTag> startElementIds;

	public DebugFilter() {
		this("debug");
	}

	public DebugFilter(final String id) {
		init(id, new HashMap<>());
	}

	public DebugFilter(final File file) {
		this(null, file);
	}

	public DebugFilter(final OutputStream outputStream) {
		this(null, outputStream);
	}

	public DebugFilter(final String id, final File file) {
		this(id, file, false);
	}

	/**
	 * Fields are set before init so that init opens this file.
	 */
	public DebugFilter(final String id, final File file, final boolean append) {
		this.file = file;
		this.append = append;
		init((id == null) ? "debug" : id, new HashMap<>());
	}

	public DebugFilter(final String id, final OutputStream outputStream) {
		this.outputStream = outputStream;
		init((id == null) ? "debug" : id, new HashMap<>());
	}

	@Override
	public void init(String filterId, Map<String, Object> params) throws FilterInitializationException {
		super.init(filterId, params);
		// A given stream wins over a file; with neither, output goes to standard output.
		if (file == null && outputStream == null) {
			outputStream = System.out;
		}
		else if (outputStream == null) {
			try {
				// Commons IO creates missing parent directories; append decides whether existing
				// content is kept.
				outputStream = FileUtils.openOutputStream(file, append);
			} catch (IOException e) {
				throw new FilterInitializationException(e);
			}
		}

		if (outputStream instanceof PrintStream) {
			out = (PrintStream) outputStream;
		}
		else {
			out = new PrintStream(outputStream);
		}

		tagId = 0;
		startElementIds = new Stack<>();
	}

	@Override
	public void destroy() {
		super.destroy();

		if (outputStream != null) {
			out.flush();
			// The standard streams are only flushed, never closed.
			if (outputStream != System.out && outputStream != System.err) {
				try {
					outputStream.close();
				} catch (final IOException e) {
					// ignore
				}
			}
		}

		startElementIds = null;
	}

	@Override
	public boolean handleEvent(SAXEvent evt) throws SAXException {
		tagId++;
		String msg = "";
		switch (evt.getEventType()) {
			case CH_START_ELEMENT: {
				// Parameter 2 is the qName and parameter 3 the attributes; each attribute is
				// printed on its own indented line.
				final StringBuilder sb = new StringBuilder((String) evt.getParameters()[2]);
				final Attributes atts = (Attributes) evt.getParameters()[3];
				for (int i = 0; i < atts.getLength(); i++) {
					sb.append("\n\t");
					sb.append(atts.getQName(i));
					sb.append("=\"");
					sb.append(atts.getValue(i));
					sb.append("\"");
				}
				msg = sb.toString();
				startElementIds.push(new StartTag((String) evt.getParameters()[2], tagId));
				break;
			}
			case CH_END_ELEMENT: {
				if (startElementIds.isEmpty()) {
					msg = String.format("%s (unknown start tag)", evt.getParameters()[2]);
				}
				else {
					final StartTag tag = startElementIds.pop();
					// The stack only pairs tags by order. For example, a start p at counter 5
					// closed by an end p at counter 9 prints "p (matching start tag: 5)".
					if (!tag.qname.equals(evt.getParameters()[2])) {
						msg = String.format("%s (MISMATCHED START TAG: \"%s\" (%s)", evt.getParameters()[2],
								tag.qname, tag.id);
					}
					else {
						msg = String.format("%s (matching start tag: %s)", evt.getParameters()[2], tag.id);
					}
				}
				break;
			}
			case CH_CHARACTERS:
			case LH_COMMENT: {
				final char[] chars = (char[]) evt.getParameters()[0];
				final int start = (Integer) evt.getParameters()[1];
				// the third parameter is the character count
				int length = (Integer) evt.getParameters()[2];
				// At most 40 characters are taken from the given start, and only then are runs of
				// whitespace collapsed.
				if (length > 40) {
					length = 40;
				}
				msg = String.format("\"%s\"", StringUtils.normalizeSpace(new String(chars, start, length)));
				break;
			}
			case CH_PI: {
				msg = String.format("%s %s", evt.getParameters()[0], evt.getParameters()[1]);
				break;
			}
			case CH_START_PREFIX_MAPPING: {
				msg = String.format("%s=%s", evt.getParameters()[0], evt.getParameters()[1]);
				break;
			}
			case CH_END_PREFIX_MAPPING: {
				msg = (String) evt.getParameters()[0];
				break;
			}
			default:
				break;
		}

		// Only the last six digits are kept, so counter 1234567 shows as "234567".
		final String idStr = StringUtils.right(Integer.toString(tagId), 6);
		// Events without a message, such as document start, print only their type.
		if (!StringUtils.isBlank(msg)) {
			out.println(String.format("[%s] [%s] [%s] %s: %s", Thread.currentThread().getName(), getId(), idStr,
					evt.getEventType(), msg));
		}
		else {
			out.println(
					String.format("[%s] [%s] [%s] %s", Thread.currentThread().getName(), getId(), idStr, evt.getEventType()));
		}

		return true;
	}

	private static class StartTag {

		public final String qname;

		public final int id;

		public StartTag(final String qname, final int id) {
			this.qname = qname;
			this.id = id;
		}
	}
}

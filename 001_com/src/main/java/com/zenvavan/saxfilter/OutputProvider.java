package com.zenvavan.saxfilter;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides output for steps that need to return an output stream, e.g. piped functions, pipeline components, commands,
 * etc.
 */
public interface OutputProvider extends Closeable {
    /**
     * Gets an output stream for writing data.
     * 
     * @throws IOException
     *             if there was a problem with the underlying stream
     */
    OutputStream getOutputStream() throws IOException;
}

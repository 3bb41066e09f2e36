/*
 * Builds a key space for a map URI by running a pipeline set up from a fixed filterchain resource.
 * The pipeline gets the map as inputFile and a fresh root KeySpace as keyspace, and that root is
 * returned after the pipeline finishes. The pipeline configuration is built lazily and cached.
 * Replacing the pipeline builder discards the cache, so the next build uses the new builder.
 */
package com.zenvavan.saxfilter.dita.keys;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineConfig;
import com.zenvavan.saxfilter.PipelineContext;

import org.xml.sax.SAXException;

/**
 * Key space factory implementation.
 *
 */
public class KeySpaceFactoryImpl extends KeySpaceFactory {
  //===========================================================================
  // Data
  //===========================================================================

  /** Pipeline location and name */
  private static final String PIPELINE = "filterchain:/dita/keyspace-constructor.xml";
  
  /**
   * Null until the first build or after a builder change. It is read and written only through the
   * synchronized accessors.
   */
  private PipelineConfig pipelineConfig;
  
  //===========================================================================
  // Methods
  //===========================================================================

  /**
   * Get the pipeline configuration.  Synchronizes on access of the pipeline
   * configuration.
   * @return
   *   The pipeline configuration.
   */
  private synchronized PipelineConfig getPipelineConfig() {
    if (pipelineConfig == null) {
      // If buildPipeline throws, the field stays null and the next call tries again.
      pipelineConfig = getPipelineBuilder().buildPipeline(PIPELINE);
    }
    return pipelineConfig;
  }
  
  private synchronized void clearPipelineConfig() {
    pipelineConfig = null;
  }
  
  /* (non-Javadoc)
   * @see com.zenvavan.saxfilter.dita.keys.KeySpaceFactory#newKeySpace(java.lang.String)
   */
  @Override
  public KeySpace newKeySpace(String mapUri) throws SAXException {
    PipelineConfig cfg = getPipelineConfig();
    KeySpace rootKeyspace = new KeySpace(mapUri);
    PipelineContext cxt = new PipelineContext();
    cxt.setEntityResolver(getEntityResolver());
    cxt.addParameter("inputFile", mapUri);
    // The root is returned after execute, so whatever the pipeline adds to this object through the
    // keyspace parameter is visible to the caller.
    cxt.addParameter("keyspace", rootKeyspace);
    cfg.instantiate(cxt).execute();
    return rootKeyspace;
  }

  /* (non-Javadoc)
   * @see com.zenvavan.saxfilter.dita.keys.KeySpaceFactory#setPipelineBuilder(com.zenvavan.saxfilter.PipelineBuilder)
   */
  @Override
  public void setPipelineBuilder(PipelineBuilder pipelineBuilder) {
    super.setPipelineBuilder(pipelineBuilder);
    // The cache is cleared after the new builder is stored, so the next getPipelineConfig rebuilds
    // with it.
    clearPipelineConfig();
  }
}

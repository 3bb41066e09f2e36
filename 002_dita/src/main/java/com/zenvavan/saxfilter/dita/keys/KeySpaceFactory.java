package com.zenvavan.saxfilter.dita.keys;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineEnvironment;

import java.net.URI;

import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

/**
 * Builds key spaces for DITA map (and specifically ditamap format) resources.
 * @see KeySpace
 * 
 */
public abstract class KeySpaceFactory {
  //===========================================================================
  // Data
  //===========================================================================

  private EntityResolver entityResolver;

  /**
   * Always returns KeySpaceFactoryImpl.
   */
  public static final KeySpaceFactory newFactory() {
    return new KeySpaceFactoryImpl();
  }
  
  /**
   * Read once from the environment when the factory is created. setPipelineBuilder replaces it.
   */
  private PipelineBuilder pipelineBuilder = PipelineEnvironment
      .getDefaultPipelineBuilder();
  
  //===========================================================================
  // Methods
  //===========================================================================

  /**
   * Build a key space for the specified map.
   * 
   * @param mapUri
   *   The map from which metadata will be extracted.
   * @return
   *   The root element key space.
   * @throws SAXException
   *   If there is a problem.
   */
  public KeySpace newKeySpace(URI mapUri) throws SAXException {
    // Delegates with the string form of the URI.
    return newKeySpace(mapUri.toString());
  }
  
  /**
   * Build a key space for the specified map.
   * 
   * @param mapUri
   *   The map from which metadata will be extracted.
   * @return
   *   The root element key space.
   * @throws SAXException
   *   If there is a problem.
   */
  public abstract KeySpace newKeySpace(String mapUri) throws SAXException;
  
  /**
   * @return the entityResolver
   */
  public EntityResolver getEntityResolver() {
    return entityResolver;
  }

  /**
   * @param entityResolver the entityResolver to set
   */
  public void setEntityResolver(EntityResolver entityResolver) {
    // The value is handed to every pipeline context the factory creates, including null.
    this.entityResolver = entityResolver;
  }

  /**
   * @return the pipelineBuilder
   */
  public PipelineBuilder getPipelineBuilder() {
    return pipelineBuilder;
  }

  /**
   * @param pipelineBuilder the pipelineBuilder to set
   */
  public void setPipelineBuilder(PipelineBuilder pipelineBuilder) {
    // Subclasses override this to drop anything they built with the previous builder.
    this.pipelineBuilder = pipelineBuilder;
  }
}

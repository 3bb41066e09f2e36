package com.zenvavan.saxfilter.dita.keys;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineConstructionException;
import com.zenvavan.saxfilter.PipelineEnvironment;
import com.zenvavan.saxfilter.ResourceConstructor;
import com.zenvavan.utils.config.Parameter;

import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

/**
 * Resource used for holding key spaces.
 *
 */
public class KeySpaceResource implements ResourceConstructor {
  //===========================================================================
  // Data
  //===========================================================================

  private String id;
  
  /**
   * The map whose keys construct() resolves.
   */
  @Parameter(required = true)
  private String mapUri;
  
  /**
   * The environment default applies unless this parameter is given.
   */
  @Parameter(name = "filterchain:entityResolver")
  private EntityResolver entityResolver = PipelineEnvironment.getDefaultEntityResolver();
  
  @Parameter(name = "filterchain:pipelineFactory")
  private PipelineBuilder pipelineBuilder;

  /**
   * A factory can be injected. Otherwise a new default factory is used.
   */
  @Parameter
  private KeySpaceFactory factory = KeySpaceFactory.newFactory();
  
  //===========================================================================
  // Methods
  //===========================================================================
  
  /* (non-Javadoc)
   * @see com.zenvavan.saxfilter.ResourceConstructor#getId()
   */
  @Override
  public String getId() {
    return id;
  }

  /* (non-Javadoc)
   * @see com.zenvavan.saxfilter.ResourceConstructor#init(java.lang.String, java.util.Map)
   */
  @Override
  public void init(String id, Map<String, Object> params)
      throws FilterInitializationException {

    this.id = id;
    
    // The resolver, and the builder if one is given, are copied into the factory here. Later
    // changes to these fields do not reach it.
    factory.setEntityResolver(entityResolver);
    if (pipelineBuilder != null)
      factory.setPipelineBuilder(pipelineBuilder);
  }

  /* (non-Javadoc)
   * @see com.zenvavan.saxfilter.ResourceConstructor#isDestroyed()
   */
  @Override
  public boolean isDestroyed() {
    // Holds no state that needs releasing, so it is never destroyed.
    return false;
  }

  /* (non-Javadoc)
   * @see com.zenvavan.saxfilter.ResourceConstructor#destroy()
   */
  @Override
  public void destroy() {
    //Nothing to destroy
  }
  
  /* (non-Javadoc)
   * @see com.zenvavan.saxfilter.ResourceConstructor#construct()
   */
  @Override
  public Object construct() throws PipelineConstructionException {
    try {
      // Each call runs the pipeline again and returns a new key space. Parse failures are wrapped
      // as construction errors.
      return factory.newKeySpace(mapUri);
    } catch (SAXException e) {
      throw new PipelineConstructionException("Error building key space.", e);
    }
  }
}

package com.zenvavan.saxfilter.dita;

import com.zenvavan.saxfilter.FilterInitializationException;
import com.zenvavan.saxfilter.dita.helpers.DITAElementHandler;
import com.zenvavan.saxfilter.dita.helpers.GraphicConverter;
import com.zenvavan.saxfilter.helpers.DitaClass;
import com.zenvavan.saxfilter.helpers.ElementHandler;
import com.zenvavan.saxfilter.helpers.ForgivingURIParser;
import com.zenvavan.utils.config.Parameter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.lib.OutputURIResolver;
import net.sf.saxon.lib.StandardOutputResolver;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.xml.resolver.helpers.BootstrapResolver;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Copies graphics referred to by topics and maps into the output document.
 * In addition, the {@code href} attribute pointing to those graphics will be
 * changed to point to the new location.
 */
public class GraphicCopier extends DITAElementHandler
{
	/**
	 * The pipeline base URI, from which all image sources will be resolved.
	 */
	@Parameter
	private String baseUri;
	
	/**
	 * The pipeline output base URI, which copied images will be written
	 * relative to.
	 */
	@Parameter
	private String outputBaseUri = "";
	
	/**
	 * Resolves the {@code href} of &lt;image&gt; elements into a source
	 * from which the graphic's bytes are read.
	 */
	@Parameter
	private URIResolver graphicResolver = new BootstrapResolver();
	
	/**
	 * Resolves output URIs for converted graphics.
	 */
	@Parameter
	private OutputURIResolver outputResolver = StandardOutputResolver.getInstance();
	
	/**
	 * Maps original href attributes (which are served by the pipeline to
	 * {@link #graphicResolver}) to values which were put into the output
	 * document.
	 */
	private Map<String, String> hrefMappings = new HashMap<String, String>();
	
	/**
	 * Converts graphics resolved by {@code graphicResolver}. If no converter
	 * is configured, the contents of the original file will be copied
	 * without conversion.
	 */
	@Parameter
	private GraphicConverter graphicConverter;
	
	public GraphicCopier()
	{
		super();
	}
	
	@Override
	public void init(String filterId, Map<String, Object> params)
	throws FilterInitializationException
	{
		super.init(filterId, params);
		reset();
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
		reset();
	}
	
	private void reset()
	{
		// Clearing at init and at destroy means every run starts with no reserved output names.
		hrefMappings.clear();
	}
	
	/**
	 * Retrieves the href to use in the output document for an href found
	 * in the input. This is where graphic resolution and target file
	 * generation happens.
	 * 
	 * @param href original href value
	 * @return output href value
	 */
	protected String getOutputHref(String href)
	throws SAXException
	{
		// Each distinct href is copied once. Later images with the same href reuse the recorded
		// output href.
		String outputHref = hrefMappings.get(href);
		if(outputHref != null)
			return outputHref;
		
		Source imageSource;
		try
		{
			imageSource = graphicResolver.resolve(href, baseUri);
			// A resolver that only names the graphic, as the default one does, is read from there.
			if(imageSource instanceof SAXSource
				|| imageSource instanceof StreamSource && ((StreamSource)imageSource).getInputStream() == null)
				imageSource = new StreamSource(new URL(imageSource.getSystemId()).openStream(), imageSource.getSystemId());
		}
		catch(TransformerException | IOException e)
		{
			warning(e.getMessage(), e);
			// On failure the original href is kept and nothing is recorded, so the same href is
			// tried again next time.
			return href;
		}
		
		if(graphicConverter != null)
		{
			try
			{
				imageSource = graphicConverter.convertGraphic(imageSource);
			}
			catch(SAXException e)
			{
				// If conversion fails, the unconverted source is still copied.
				warning("Error converting graphic", e);
			}
		}
		
		if(!(imageSource instanceof StreamSource))
			throw new SAXException(
				String.format(
					"Image source \"%s\" is not an byte stream.",
					imageSource.getSystemId()));
		
		URI sourceUri;
		
		try
		{
			sourceUri = ForgivingURIParser.parseUri(imageSource.getSystemId());
		}
		catch(URISyntaxException e)
		{
			warning(
				String.format("Invalid image URI \"%s\"",
				imageSource.getSystemId()),
				e);
			return href;
		}
		
		// Only the last path segment is kept, e.g. "/a/b/logo.png" becomes "logo.png".
		String path = sourceUri.getPath();
		if(path.indexOf('/') != -1)
			path = path.substring(path.lastIndexOf('/') + 1);
		
		// Get the basename and extension
		String base = path;
		// The split is at the last dot: "logo.v2.png" gives base "logo.v2" and extension ".png".
		// With no dot the extension is empty.
		int dotIndex = base.lastIndexOf('.');
		String extension = "";
		if(dotIndex != -1)
		{
			base = path.substring(0, dotIndex);
			extension = path.substring(dotIndex);
		}
		
		// Generate an unused filename
		outputHref = String.format("images/%s", path);
		
		// Same-named files from different directories get numbered names. If "images/logo.png" is
		// taken, "images/logo1.png", then "images/logo2.png", and so on, are tried.
		for(int i = 1; hrefMappings.values().contains(outputHref); i++)
		{
			outputHref = String.format(
				"images/%s%s%s",
				base, i, extension);
		}
		
		Result result;
		try
		{
			result = outputResolver.resolve(outputHref, this.outputBaseUri);
			// A result that only names its file, as the default resolver's does, is opened here.
			if(result instanceof StreamResult && ((StreamResult)result).getOutputStream() == null)
				((StreamResult)result).setOutputStream(FileUtils.openOutputStream(new File(new URI(result.getSystemId()))));
		}
		catch(TransformerException | IOException | URISyntaxException e)
		{
			warning(
				String.format(
					"Could not generate writer for output graphic \"%s\"",
					outputHref),
				e);
			return href;
		}
		
		// The bytes are copied raw, so the output must be a byte stream.
		if(!(result instanceof StreamResult))
			throw new SAXException("Output resolver does not support byte streams.");
		
		InputStream input = ((StreamSource)imageSource).getInputStream();
		// With a null input stream no bytes are copied, but the href mapping is still recorded and
		// returned.
		if(input != null)
		{
			// The output stream is closed by try-with-resources. The input stream is closed
			// separately in the finally block.
			try(OutputStream out = ((StreamResult)result).getOutputStream())
			{
				IOUtils.copy(input, out);
			}
			catch(IOException e)
			{
				throw new SAXException(
					String.format("Error copying graphic \"%s\"", href));
			}
			finally
			{
				try
				{
					input.close();
				}
				catch(IOException e)
				{
					throw new SAXException(
						String.format("Error copying graphic \"%s\"", href));
				}
			}
		}
		hrefMappings.put(href, outputHref);
		
		return outputHref;
	}
	
	@Override
	protected ElementHandler.EndElementHandler doStartElement(
		DitaClass dc, String uri, String localName, String qName, Attributes atts
	)
	throws SAXException
	{
		Attributes outAtts = atts;
		
		try
		{
			// The finally block below forwards the start tag on every path. This includes a
			// SAXException from getOutputHref, in which case the original href is kept.
			if(dc == null || !dc.isOfType(DITAConstants.DC_IMAGE))
				return null;
			
			int hrefIndex = atts.getIndex("href");
			if(hrefIndex == -1)
				return null;
			
			String href = atts.getValue(hrefIndex);
			// A blank href is left as it is and nothing is copied.
			if(StringUtils.isBlank(href))
				return null;
			
			String outputHref = getOutputHref(href);
			// The attributes are copied only when the href actually changes.
			if(!outputHref.equals(href))
			{
				AttributesImpl newAtts = new AttributesImpl(atts);
				newAtts.setValue(hrefIndex, outputHref);
				outAtts = newAtts;
			}
		}
		finally
		{
			super.startElement(uri, localName, qName, outAtts);
		}
		
		return null;
	}
}

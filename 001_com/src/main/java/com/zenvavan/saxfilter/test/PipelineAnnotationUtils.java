package com.zenvavan.saxfilter.test;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.PipelineEnvironment;
import com.zenvavan.saxfilter.config.FilterChainSpec;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.StringUtils;

/**
 * Reflection helpers shared by the test runner.
 */
class PipelineAnnotationUtils {

    /**
     * Processes a single param annotation setting the given parameter.
     * 
     * @param cl the class in which the annotation resides 
     * @param param the paramater annotation to process
     * @param cxt the context to which to add the parameter.
     */
	public static void processParam(Class<?> cl, PipelineParam param, PipelineContext cxt) throws Exception {
		// Value precedence is num, bool, classpath, file, then string. If all are empty, null is
		// added under the name.
		String name = param.name();
		Object value = null;
		if (!StringUtils.isEmpty(param.num())) {
			// Must be an integer; "1.5" throws NumberFormatException.
			value = Integer.parseInt(param.num());
		} else if (!StringUtils.isEmpty(param.bool())) {
			// Any text other than "true", ignoring case, gives false.
			value = Boolean.valueOf(param.bool());
		} else if (!StringUtils.isEmpty(param.classpath())) {
			// Resolved against the test instance's class even for method-level params, so a path
			// without a leading slash is relative to that class's package.
			URL url = cl.getResource(param.classpath());
			if (url == null) {
				throw new FileNotFoundException(
						"classpath:" + param.classpath());
			}
			value = url.toURI();
		} else if (!StringUtils.isEmpty(param.file())) {
			// Relative paths resolve against the working directory at run time.
			value = new File(param.file()).getAbsoluteFile();
		} else if (!StringUtils.isEmpty(param.string())) {
			value = param.string();
		}

		cxt.addParameter(name, value);
	}

	
	/**
	 * Given a {@link PipelineParams} annotation, process all the params.
	 */
    public static void processParams(Class<?> cl, PipelineParams params, PipelineContext cxt) throws Exception {
        for (PipelineParam param : params.value()) {
        	processParam(cl, param, cxt);
        }
    }

    /**
     * Builds a context based on class or method-level parameter and parameters annotations.
     * 
     * @param contextObj the raw object that is being tested.
     * @param m the method for the test
     * @return the context with all class and method level parameters.
     * @throws Exception
     */
    public static PipelineContext buildContext(Object contextObj, Method m) throws Exception {
        // Parameters are added in this order: class list, class single, method list, method
        // single, then annotated fields.
        PipelineContext cxt = new PipelineContext();
        Class<?> cl = contextObj.getClass();
        PipelineParams params = cl.getAnnotation(PipelineParams.class);
        if (params != null) {
            processParams(cl, params, cxt);
        }

        PipelineParam param = cl.getAnnotation(PipelineParam.class);
        if (param != null) {
            processParam(cl, param, cxt);
        }

        params = m.getAnnotation(PipelineParams.class);
        if (params != null) {
            processParams(cl, params, cxt);
        }

        param = m.getAnnotation(PipelineParam.class);
        if (param != null) {
            processParam(cl, param, cxt);
        }

        getAnnotatedFields(contextObj, cl, cxt);

        return cxt;
    }

    /**
     * 
     * Recursively gets the annotated filter chain parameters from the current class
     * and its superclasses.
     * @param contextObj the test instances
     * @param cl the current test class to get params for.
     * @param pctx the context on the which to add the parameters.
     */
    private static void getAnnotatedFields(Object contextObj, Class<?> cl, PipelineContext pctx) {
        // Ancestors are handled first, so a subclass's fields are added after those of its
        // superclasses.
        Class<?> sup = cl.getSuperclass();
        if (sup != null && !Object.class.equals(sup)) {
            getAnnotatedFields(contextObj, sup, pctx);
        }
        for (Field f : cl.getDeclaredFields()) {
            FilterChainParameter pAnn = f.getAnnotation(FilterChainParameter.class);
            if (pAnn != null) {
                f.setAccessible(true);
                String name = pAnn.value();
                if (StringUtils.isEmpty(name)) {
                    name = f.getName();
                }
                Object value;
                try {
                    // Read from the live test instance, so values assigned before this point are
                    // seen.
                    value = f.get(contextObj);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                // Restores the field's access flag once its value is read.
                f.setAccessible(false);

                pctx.addParameter(name, value);
            }

        }
    }

    /**
     * Processes an annotated method and builds the corresponding pipeline.
     * 
     * @param builder a pipeline builder which can be used to load the filter
     *            chain if one is available. If null, the default pipeline
     *            builder is used.
     * @return the corresponding filter chain spec, or null if neither the method
     *         nor its class is annotated with {@link Pipeline}.
     */
    public static FilterChainSpec loadPipeline(PipelineBuilder builder, Method m) {
        // The class lookup also sees a Pipeline declared on a superclass, since the annotation is
        // Inherited.
        Pipeline ppl = m.getAnnotation(Pipeline.class);
        if (ppl == null) {
            ppl = m.getDeclaringClass().getAnnotation(Pipeline.class);
        }
        if (ppl == null) {
            return null;
        }

        // The runner always supplies a builder; null is only accepted here.
        if (builder == null) {
            builder = PipelineEnvironment.getDefaultPipelineBuilder();
        }
        return builder.buildPipeline(ppl.value());
    }

    /**
     * Gets XPath namespaces that are defined on the class or method
     * 
     * @param m the method to reflect
     * @return the namespaces defined on the method or it's associated class.
     */
    public static Map<String, String> getXPathNamespaces(Method m) {
        // Later puts overwrite earlier ones for the same prefix: class list, then class single,
        // then method list, then method single, so the method's own mappings win.
        Map<String, String> nsMap = new HashMap<String, String>();
        XPathNamespaces nsAnns = m.getDeclaringClass().getAnnotation(XPathNamespaces.class);
        if (nsAnns != null) {
            for (XPathNamespace nsAnn : nsAnns.value()) {
                nsMap.put(nsAnn.prefix(), nsAnn.uri());
            }
        }
        XPathNamespace nsAnn = m.getDeclaringClass().getAnnotation(XPathNamespace.class);
        if (nsAnn != null) {
            nsMap.put(nsAnn.prefix(), nsAnn.uri());
        }
        nsAnns = m.getAnnotation(XPathNamespaces.class);
        if (nsAnns != null) {
            for (XPathNamespace methodAnn : nsAnns.value()) {
                nsMap.put(methodAnn.prefix(), methodAnn.uri());
            }
        }
        nsAnn = m.getAnnotation(XPathNamespace.class);
        if (nsAnn != null) {
            nsMap.put(nsAnn.prefix(), nsAnn.uri());
        }
        return nsMap;
    }

}

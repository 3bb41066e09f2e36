/*
 * Builds a DebugSerializer that writes the event stream to a destination taken from the print
 * entry: the explicit output, else the pipeline parameter named by output-param, else standard
 * output. It returns null when the entry's conditions fail, and the id defaults to "print".
 */
package com.zenvavan.saxfilter.config;

import com.zenvavan.saxfilter.PipelineBuilder;
import com.zenvavan.saxfilter.PipelineComponent;
import com.zenvavan.saxfilter.PipelineComponentSpec;
import com.zenvavan.saxfilter.PipelineContext;
import com.zenvavan.saxfilter.PipelineInstantiationException;
import com.zenvavan.saxfilter.filters.DebugSerializer;
import com.zenvavan.saxfilter.xml.chain.XPrint;

import java.io.File;
import java.io.OutputStream;

public class PrintSpec implements PipelineComponentSpec {

    private PipelineBuilder builder;
    private XPrint config;
    
    public PrintSpec(PipelineBuilder builder, XPrint config) {
        this.builder=builder;
        this.config=config;
    }

    
    
    @Override
    public PipelineComponent instantiate(PipelineContext context) throws PipelineInstantiationException {
        if (!ConditionEvaluator.eval(config.getIf(), config.getUnless(), config.isDebugOnly(), context)) {
            return null;
        }
        
        String id=config.getId();
        if (null==id) {
            id="print";
        }
        Object output = config.getOutput();
        if (output==null) {
            String param = config.getOutputParam();
            if (param!=null) {
                output=context.getPipelineParameter(param);
            }
        }
        
        if (output!=null) {
            // File and OutputStream values are used directly; any other value goes through the
            // configurator, first as an OutputStream and, if that conversion throws, as a File.
            if (output instanceof File) {
                return new DebugSerializer(id,(File)output);
            } else if (output instanceof OutputStream) {
                return new DebugSerializer(id,(OutputStream)output);
            }
            try {
                OutputStream os = builder.getConfigurator().convert(output, OutputStream.class);
                return new DebugSerializer(id, os);
            } catch (Exception e) {
                File f=builder.getConfigurator().convert(output, File.class);
                return new DebugSerializer(id,f);
            }
        }
        return new DebugSerializer(id,System.out);
    }

    @Override
    public boolean isStandalone() {
        return false;
    }

}

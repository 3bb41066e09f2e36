package com.zenvavan.saxfilter.dita.helpers;

import com.zenvavan.saxfilter.helpers.MarkupName;

import java.util.ArrayList;
import java.util.List;

/**
 * Useful static methods for dealing with DITA and its quirky formats.
 */
public class DITAUtils {

    /**
     * Dissect a domains list
     * @param domainsAtt
     * @return a list of MarkupName objects for the props
     *  extensions referenced; null if domainsAtt is null.
     */
    public static List<MarkupName> getPropsExtensions(String domainsAtt) {
        if (domainsAtt == null)
            return null;
        List<MarkupName> domains = new ArrayList<>();
        // The leading space and "a(" anchor the match to a props token. ' a(props audience)'
        // yields "audience", and ' a(props base foo)' yields the last word, "foo". A token at
        // position 0 has no leading space and is not matched.
        String propsPfx = " a(props ";
        // holds the match beginning index
        int curIndex = 0;
        // holds the start index for dissecting out "topic/a"
        int start;
        // holds the end index for dissecting out "topic/a"
        int end;
        
        // Searching again from curIndex + 1 moves past the current match. Each match ends at the
        // next ')', and an unclosed one stops the scan.
        for (curIndex = domainsAtt.indexOf(propsPfx); curIndex != -1; curIndex = domainsAtt.indexOf(propsPfx, curIndex + 1)) {
            end = domainsAtt.indexOf(")", curIndex);
            if (end == -1)
                break;
            String attName = domainsAtt.substring(curIndex + propsPfx.length(), end).trim();
            start = attName.lastIndexOf(' ');
            domains.add(new MarkupName(attName.substring(start +1))); 
        }
        return domains;
    }
    
    /**
     * Split a domains list into its individual paren-bounded tokens.
     * @param domainsAtt
     * @return
     */
    public static List<String> getDomainsTokens(String domainsAtt) {
        List<String> tokens = new ArrayList<>();
        
        // Splitting on ')' drops the parenthesis, so it is appended back. For example, "(topic
        // hi-d) a(props x)" gives "(topic hi-d)" and "a(props x)".
        String[] split = domainsAtt.split("\\)");
        for (String tok : split) {
            tok = tok.trim();
            if (tok.length() == 0)
                continue;
            tokens.add(String.format("%s)", tok));
        }
        return tokens;
    }
    
}

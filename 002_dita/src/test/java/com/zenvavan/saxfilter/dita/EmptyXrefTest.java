/*
 * Checks that empty xrefs and links take their text from their targets' titles. The titles are
 * either loaded from the target file, by load-titles.xml or TopicLoadingEmptyXrefHandler, or
 * filled into a title store by one stored-titles.xml run and read from it by a second.
 */
package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertEquals;

import com.zenvavan.saxfilter.buffer.BufferRegion;
import com.zenvavan.saxfilter.storage.MemoryBufferStorage;
import com.zenvavan.saxfilter.test.FilterChainTestRunner;
import com.zenvavan.saxfilter.test.Pipeline;
import com.zenvavan.saxfilter.test.PipelineParam;
import com.zenvavan.saxfilter.test.XPathTest;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FilterChainTestRunner.class)
public class EmptyXrefTest {

	@Test
	@Pipeline("classpath:/dita-b/load-titles.xml")
	@PipelineParam(name = "input", classpath = "/dita-b/t1.dita")
	@XPathTest(value = "(//xref)[1]", expectedStr = "Two T")
	public void emptyXrefGetsTitleLoadedFromTarget() {
	}

	@Test
	public void emptyXrefAndLinkGetStoredTitles() throws Exception {
		// Kept storage, so titles stored by the first run outlive its chain for the second run.
		MemoryBufferStorage titles = DitaB.kept();
		DitaB.run("stored-titles.xml", "input", DitaB.uri("t2.dita"), "topicrefId", "tr2", "titles", titles);
		// Keys are "topicrefId#element id:kind". The TreeSet sorts them so the check doesn't rest
		// on the storage's key order.
		assertEquals("[tr2#s1:title, tr2#t2:shortdesc, tr2#t2:title]", new TreeSet<String>(titles.getKeys()).toString());

		// Same storage: t1 under topicref tr1 takes the title and shortdesc that were stored under
		// tr2.
		BufferRegion out = DitaB.run("stored-titles.xml", "input", DitaB.uri("t1.dita"), "topicrefId", "tr1", "titles", titles);
		assertEquals("Two T", out.xpathString("(//xref)[2]"));
		assertEquals("Two T|About two", out.xpathString("string-join(//link/*, '|')"));
	}

	@Test
	public void loadingHandlerFallsBackOrWarns() throws Exception {
		DitaB.Messages messages = new DitaB.Messages();
		BufferRegion out = DitaB.filter(new TopicLoadingEmptyXrefHandler(), "<p class='- topic/p '>"
				+ "<xref class='- topic/xref ' href='" + DitaB.uri("t2.dita") + "#t2/s1'/>"
				+ "<xref class='- topic/xref ' href='http://example.org/a.html' scope='external' format='html'/>"
				+ "<xref class='- topic/xref ' href='file:/missing/x.dita'/></p>", messages);
		// The local xref gets the section title "Part", the external html xref gets its href as
		// text, and the missing file leaves its xref empty.
		assertEquals("Part|http://example.org/a.html|", out.xpathString("string-join(//xref, '|')"));
		// Only the missing file is reported; the external xref raises no message.
		assertEquals(Arrays.asList("Unable to load titles from topic file \"file:/missing/x.dita\""), messages.list);
	}
}

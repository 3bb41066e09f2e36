/*
 * Checks that GraphicCopier copies the files that image elements reference into images under the
 * output folder and rewrites each href to the copy. Most runs go through graphics.xml into a
 * temporary folder. One uses a copier configured directly with its own URI resolver.
 */
package com.zenvavan.saxfilter.dita;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zenvavan.saxfilter.buffer.BufferRegion;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GraphicCopierTest {

	/**
	 * Gives each test a fresh folder, so the images directories of different tests never meet.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BufferRegion copy(Object input) throws Exception {
		return DitaB.run("graphics.xml", "input", input, "out", tmp.getRoot().toURI().toString());
	}

	@Test
	public void imageCopiedWithDefaultResolvers() throws Exception {
		BufferRegion out = copy(DitaB.uri("t1.dita"));
		assertEquals("images/pic.png", out.xpathString("//image/@href"));
		// The copy must hold the same bytes as the source picture.
		assertArrayEquals(Files.readAllBytes(new File(DitaB.uri("pic.png")).toPath()),
				Files.readAllBytes(new File(tmp.getRoot(), "images/pic.png").toPath()));
	}

	@Test
	public void imageCopiedFromAStreamSourceThatOnlyNamesIt() throws Exception {
		// The resolver returns a StreamSource holding only a system id, pic.png resolved against
		// t1.dita's URI, with no stream or reader, so the copier has to open the URI itself.
		GraphicCopier copier = DitaB.configured(new GraphicCopier(), "baseUri", DitaB.uri("t1.dita").toString(),
				"outputBaseUri", tmp.getRoot().toURI().toString(),
				"graphicResolver", (URIResolver) (href, base) -> new StreamSource(URI.create(base).resolve(href).toString()));
		// The filter's output is ignored; only the copied file is checked.
		DitaB.filter(copier, "<image class='- topic/image ' href='pic.png'/>", new DitaB.Messages());
		assertArrayEquals(Files.readAllBytes(new File(DitaB.uri("pic.png")).toPath()),
				Files.readAllBytes(new File(tmp.getRoot(), "images/pic.png").toPath()));
	}

	@Test
	public void sameHrefCopiedOnceAndSameNameNumbered() throws Exception {
		// Two files share the name p.png but have the contents "a" and "b". a/p.png is referenced
		// twice, and c/p.png doesn't exist.
		File doc = tmp.newFile("doc.xml");
		FileUtils.writeStringToFile(new File(tmp.getRoot(), "a/p.png"), "a", "UTF-8");
		FileUtils.writeStringToFile(new File(tmp.getRoot(), "b/p.png"), "b", "UTF-8");
		FileUtils.writeStringToFile(doc, "<p class='- topic/p '><image class='- topic/image ' href='a/p.png'/>"
				+ "<image class='- topic/image ' href='b/p.png'/><image class='- topic/image ' href='a/p.png'/>"
				+ "<image class='- topic/image ' href='c/p.png'/></p>", "UTF-8");
		BufferRegion out = copy(doc.toURI());
		// The hrefs map as follows: a/p.png becomes images/p.png. b/p.png finds that name taken
		// and becomes images/p1.png. The second a/p.png reuses images/p.png. The missing c/p.png
		// keeps its href.
		assertEquals("images/p.png images/p1.png images/p.png c/p.png", out.xpathString("string-join(//image/@href, ' ')"));
		// File.list has no fixed order, so the names are sorted; only two copies exist.
		String[] copied = new File(tmp.getRoot(), "images").list();
		Arrays.sort(copied);
		assertEquals("[p.png, p1.png]", Arrays.toString(copied));
		// p1.png holds "b", so the numbered name went to the second distinct source.
		assertEquals("b", FileUtils.readFileToString(new File(tmp.getRoot(), "images/p1.png"), "UTF-8"));
	}
}

package com.zenvavan.saxfilter.dita;
import com.zenvavan.saxfilter.storage.MemoryBufferStorage;
import org.junit.Test;
public class ScratchTest {
	@Test
	public void t() throws Exception {
		MemoryBufferStorage titles = new MemoryBufferStorage();
		titles.setClearOnDestroy(false);
		DitaB.run("stored-titles.xml", "input", DitaB.uri("t2.dita"), "topicrefId", "tr2", "titles", titles);
		for (String k : titles.getKeys()) { com.zenvavan.saxfilter.buffer.SAXEventBuffer b = new com.zenvavan.saxfilter.buffer.SAXEventBuffer(); titles.send(k, b, 0); System.out.println(k + " => " + new com.zenvavan.saxfilter.buffer.BufferRegion(b.getBuffer()).toXML()); }
		System.out.println(DitaB.run("stored-titles.xml", "input", DitaB.uri("t1.dita"), "topicrefId", "tr1", "titles", titles).toXML());
	}
}

/*
 * Checks that UsecaseXmlParser reads the shipped config into 10 use cases, and that dropping one
 * required element makes parseUsecases return null instead of a shorter array.
 */
package com.briverix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.briverix.ui.MainScreen;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsecaseXmlParserTest {

	@Test
	public void aUsecaseWithoutAnElementFailsTheWholeParse() throws Exception {
		// The launcher is built first, since the config read next is expected under its data
		// directory.
		new MainScreen();
		File shipped = new File(MainScreen.dataDir() + "config/mobilexprt_config.xml");
		assertEquals(10, new UsecaseXmlParser(shipped.getPath()).parseUsecases().length);
		String config = new String(Files.readAllBytes(shipped.toPath()));
		File broken = new File(shipped.getParent(), "broken.xml");
		FileWriter w = new FileWriter(broken);
		// replaceFirst removes only the first EndDelay of 5, so exactly one use case loses it.
		w.write(config.replaceFirst("<EndDelay>5</EndDelay>", ""));
		w.close();
		assertNull(new UsecaseXmlParser(broken.getPath()).parseUsecases());
	}
}

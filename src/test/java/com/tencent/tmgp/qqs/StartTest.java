package com.tencent.tmgp.qqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Job 1; with -Drobolectric.logging=stdout it is the README's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startCopiesAssetsAndInitializesTheEngine() throws Exception {
		App app = new App();
		app.frames(3);

		String dir = app.activity.getFilesDir().getAbsolutePath();
		assertEquals(dir, MainActivity.workingdir);
		assertEquals("a bundled file\n", new String(Files.readAllBytes(new File(dir, "readme.txt").toPath())));
		assertEquals("level one\n", new String(Files.readAllBytes(new File(dir, "maps/level1.txt").toPath())));
		assertFalse(new File(dir, "maps.zip").exists());
		assertTrue(App.engine().contains("InitializeGame(0, 0, " + dir + ")"));
		assertTrue(App.engine().contains("OnGameScreenResize(1280, 720)"));
	}
}

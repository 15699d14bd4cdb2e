/*
 * Checks a first start. Assets land in the files directory, which becomes workingdir, and a zip
 * asset is unpacked without the zip being kept. A file under sknightsTestResource on external
 * storage lands under res/, and the engine is initialized and sized. A start must also leave
 * existing data alone.
 */
package com.tencent.tmgp.qqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The app starting; with -Drobolectric.logging=stdout it is the README's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static String read(File file) throws Exception {
		// Read and write use UTF-8, and the other tests use these helpers too; write creates
		// missing parent folders.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void startFillsTheWorkingDirAndInitializesTheEngine() throws Exception {
		// Written before App, so the start's test-resource copy finds it.
		write(new File(Environment.getExternalStorageDirectory(), "sknightsTestResource/ui/a.png"), "test art");
		App app = new App();
		app.frames(3);

		String dir = app.activity.getFilesDir().getAbsolutePath();
		assertEquals(dir, MainActivity.workingdir);
		assertEquals("a bundled file\n", read(new File(dir, "readme.txt")));
		assertEquals("level one\n", read(new File(dir, "maps/level1.txt")));
		assertFalse(new File(dir, "maps.zip").exists());
		assertEquals("test art", read(new File(dir, "res/ui/a.png")));
		// InitializeGame is expected with 0x0, and the size comes from the later
		// OnGameScreenResize with 1280x720.
		assertTrue(App.engine().contains("InitializeGame(0, 0, " + dir + ")"));
		assertTrue(App.engine().contains("OnGameScreenResize(1280, 720)"));
	}

	@Test
	public void existingGameDataIsKept() throws Exception {
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gamedata.dat");
		// Written before the start; the assets copied at start must not overwrite it.
		write(saved, "saved");
		new App();
		assertEquals("saved", read(saved));
	}
}

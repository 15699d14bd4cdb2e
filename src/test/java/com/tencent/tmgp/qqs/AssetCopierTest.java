/*
 * Checks AssetCopier and Decompress against the working directory: a plain asset is copied, a zip
 * asset is unpacked and not kept, and failures come back as false.
 */
package com.tencent.tmgp.qqs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** One asset copied, a zip asset unpacked in its place, a failed copy reported. */
@RunWith(RobolectricTestRunner.class)
public class AssetCopierTest {

	@Test
	public void copiesOneAssetAndUnpacksAZip() throws Exception {
		App app = new App();
		File copy = new File(MainActivity.workingdir, "readme.txt");
		File unpacked = new File(MainActivity.workingdir, "maps/level1.txt");
		// The activity's start already copied these, so they are removed to prove the copies below
		// write them.
		copy.delete();
		unpacked.delete();

		assertTrue(new AssetCopier(app.activity, "readme.txt", true).DoCopy());
		assertTrue(new AssetCopier(app.activity, "maps.zip", true).DoCopy());
		assertEquals("a bundled file\n", StartTest.read(copy));
		assertEquals("level one\n", StartTest.read(unpacked));
		assertFalse(new File(MainActivity.workingdir, "maps.zip").exists());

		// The copy's write now fails. The change can't leak into other tests, because each new
		// App's onCreate sets workingdir again.
		MainActivity.workingdir += "/missing";
		assertFalse(new AssetCopier(app.activity, "readme.txt", true).DoCopy());
	}

	@Test
	public void aFileThatIsNoZipIsNotUnpacked() throws Exception {
		File notZip = new File(new App().activity.getCacheDir(), "broken.zip");
		StartTest.write(notZip, "not a zip");
		// An archive that can't be opened comes back as false instead of throwing.
		assertFalse(new Decompress(notZip.getPath(), MainActivity.workingdir + "/").unzip());
	}
}

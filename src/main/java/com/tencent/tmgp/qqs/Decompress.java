package com.tencent.tmgp.qqs;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a zip file into a target folder, creating the folders its entries need.
 */
public class Decompress {

	private String zipFile;
	private String location;

	public Decompress(String zipFile, String location) {

		this.zipFile = zipFile;
		this.location = location;
	}

	// Returns false when the archive can't be read or a file can't be written.
	public boolean unzip() {

		// Closing the archive is left to try-with-resources; the first IOException stops the
		// unpacking, and files already written stay.
		try (ZipFile zip = new ZipFile(zipFile)) {

			Enumeration<? extends ZipEntry> entries = zip.entries();

			while (entries.hasMoreElements()) {

				ZipEntry ze = entries.nextElement();
				File target = new File(location, ze.getName());

				if (ze.isDirectory()) {

					target.mkdirs();
					continue;
				}

				// Zips need not list folders, so each file creates its own parent.
				target.getParentFile().mkdirs();

				try (InputStream in = zip.getInputStream(ze);
					 FileOutputStream out = new FileOutputStream(target)) {

					new AssetCopier().copyFile(in, out);
				}
			}
		} catch (IOException e) {

			// A file that is no zip lands here too and gives false.
			Log.e("Decompress", "unzip " + zipFile, e);
			return false;
		}

		return true;
	}
}

/*
 * Copies bundled assets into MainActivity.workingdir, unpacking any zip archive and deleting the
 * copied archive afterwards. DoCopy chooses between copying one named asset and copying every
 * entry listed under a folder. The listing path filters out some names and leaves gamedata.dat and
 * ip_debug.txt alone when they already exist on disk. Each copy streams through copyFile, and only
 * the three-argument constructor sets the asset manager that the copy methods read.
 */
package com.tencent.tmgp.qqs;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// 파일, 에셋 관련

public class AssetCopier {

	private ContextWrapper ctx;
	private String path;
	private AssetManager assetManager;
	private boolean isFile = false;

	public AssetCopier() {

	}

	public AssetCopier(ContextWrapper ctx, String path, boolean isFile) {

		this.ctx = ctx;
		this.path = path;
		this.assetManager = this.ctx.getAssets();
		this.isFile = isFile;
	}

	public boolean DoCopy() {

		if (isFile) {

			return CopyAndDecompressFile(this.path);

		} else {

			return CopyAssets(this.path);
		}
	}

	/**
	 * An empty path lists the asset root. If listing throws, files stays null and the method
	 * reports success without copying anything.
	 */
	public boolean CopyAssets(String path) {

		String[] files = null;

		try {

			files = assetManager.list(path);

		} catch (IOException e) {

			Log.e("tag", e.getMessage());
		}

		if (files != null) {

			Log.e("tag", "File Size : " + files.length);

			for (int i = 0; i < files.length; i++) {

				// Skips framework folders, one profile file, and blank or dot entries before any
				// copy is tried.
				if (files[i].equals("sounds") || files[i].equals("images") ||
				    files[i].equals("webkit") || files[i].equals("fonts") ||
					files[i].equals("kioskmode") || files[i].equals("defaultProfile.pro") ||
					files[i].length() == 0 || files[i].equals(".") ||
					files[i].equals("..") || files[i].equals("./") ||
					files[i].equals("../"))
					continue;

				if (files[i].equals("ip.txt")) {
					
					String target_full_path = MainActivity.workingdir + "/" + "ip.txt";
					File file = new File(target_full_path);
					
					file.isFile();
				}

				// An existing gamedata.dat in the working directory is kept rather than
				// overwritten by the bundled one.
				if (files[i].equals("gamedata.dat")) {
					
					String target_full_path = MainActivity.workingdir + "/" + "gamedata.dat";
					File file = new File(target_full_path);
					
					if (file.isFile())
						continue;
				}				

				if (files[i].equals("ip_debug.txt")) {
					
					String target_full_path = MainActivity.workingdir + "/" + "ip_debug.txt";
					File file = new File(target_full_path);
					
					if (file.isFile())
						continue;
				}
				
				// Example: path "data" and entry "pack.zip" give "data/pack.zip"; at the root the
				// entry name is used alone.
				String ap = "";

				if (path.length() != 0)
					ap = path + "/";

				String full_path = ap + files[i];

				// The first failure stops the loop; files copied before it stay on disk.
				if (!CopyAndDecompressFile(full_path))
					return false;
			}
		}

		return true;
	}

	// 실제 카피
	public boolean CopyAndDecompressFile(String full_path) {

		try {

			String target_full_path = MainActivity.workingdir + "/" + full_path;

			Log.i("tag", "Start");

			Log.i("tag", "Open File - " + full_path);
			InputStream in = assetManager.open(full_path);
			Log.i("tag", "Open File - " + target_full_path);
			// Both streams are closed before the extension check, so a zip is complete on disk
			// when Decompress opens it.
			try (in; OutputStream out = new FileOutputStream(target_full_path)) {
				Log.i("tag", "Copy File");
				copyFile(in, out);
				out.flush();
			}

			int mid = full_path.lastIndexOf(".");
			String ext = full_path.substring(mid + 1, full_path.length()).toLowerCase();

			if (ext.equals("zip")) {

				// Archives unpack into the working directory root whatever their asset folder, and
				// the archive is deleted even when unzip fails.
				Decompress decompress = new Decompress(target_full_path, MainActivity.workingdir + "/");
				boolean successUnzip = decompress.unzip();
				File targetFile = new File(target_full_path);
				targetFile.delete();

				if (successUnzip == false)
					return false;
			}
		} catch (Exception e) {

			Log.e("tag", e.getMessage());

			// One named asset reports its failure; a listing goes on past entries it can't copy,
			// such as the framework's own asset folders that the asset root also lists.
			return !isFile;
		}

		return true;
	}

	public void copyFile(InputStream in, OutputStream out) throws IOException {

		byte[] buffer = new byte[300 * 1024];
		int read;

		while ((read = in.read(buffer)) != -1) {

			out.write(buffer, 0, read);
		}
	}

}

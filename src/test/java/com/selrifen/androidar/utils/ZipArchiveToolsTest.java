/*
 * Checks ZipArchiveTools with plain JUnit in a temporary folder. Compressing a folder and
 * extracting the archive reproduces text and binary files, including those in subfolders. Archives
 * that list folder entries also extract. An entry whose name climbs out with ".." is refused with
 * an IOException, and nothing lands outside the output folder.
 */
package com.selrifen.androidar.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipArchiveToolsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void archiveRoundTripKeepsFilesAndBytes() throws Exception {
		File model = tmp.newFolder("castle01");
		write(new File(model, "model.obj"), "v 0 0 0\nv 1 0 0\n");
		new File(model, "tex").mkdir();
		// The bytes include a zero and a non-ASCII value, so any text conversion along the way
		// would change them.
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, 3};
		Files.write(new File(model, "tex/wall.png").toPath(), png);

		File zip = new File(tmp.getRoot(), "castle01.zip");
		// Entries are stored relative to the folder: after extraction, model.obj sits at the top
		// of out, not under castle01.
		new ZipArchiveTools().compressArchive(model.getPath(), zip.getPath());
		File out = new File(tmp.getRoot(), "out");
		new ZipArchiveTools().decompressArchiveToPath(zip.getPath(), out.getPath());

		assertArrayEquals("v 0 0 0\nv 1 0 0\n".getBytes(), Files.readAllBytes(new File(out, "model.obj").toPath()));
		assertArrayEquals(png, Files.readAllBytes(new File(out, "tex/wall.png").toPath()));

		// an archive that lists its folders too, as zip -r writes it
		File folders = new File(tmp.getRoot(), "folders.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(folders))) {
			// A folder entry's name ends in "/"; it must become a directory so the file entry
			// after it can be written inside.
			z.putNextEntry(new ZipEntry("castle01/"));
			z.closeEntry();
			z.putNextEntry(new ZipEntry("castle01/model.obj"));
			z.write("v 0 0 0\n".getBytes());
			z.closeEntry();
		}
		// The same output folder is reused, so extraction must also work into a folder that
		// already exists.
		new ZipArchiveTools().decompressArchiveToPath(folders.getPath(), out.getPath());
		assertArrayEquals("v 0 0 0\n".getBytes(), Files.readAllBytes(new File(out, "castle01/model.obj").toPath()));
	}

	@Test
	public void entryOutsideTheOutputDirectoryIsRefused() throws Exception {
		File zip = new File(tmp.getRoot(), "evil.zip");
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			// Resolved against out, this name points to the temporary root, next to out.
			z.putNextEntry(new ZipEntry("../escaped.txt"));
			z.write("x".getBytes());
			z.closeEntry();
		}
		File out = new File(tmp.getRoot(), "out");
		try {
			new ZipArchiveTools().decompressArchiveToPath(zip.getPath(), out.getPath());
			fail("an entry outside the output directory was extracted");
		} catch (IOException expected) {
		}
		// Nothing was written at the escaped path, and out still exists as a directory after the
		// refused extraction.
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
		assertTrue(out.isDirectory());
	}

	private static void write(File f, String s) throws IOException {
		Files.write(f.toPath(), s.getBytes());
	}
}

package com.ericsson.research.mario;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The installer's step on a device: links <files dir's parent>/lib to the build's native folder. */
public final class NativeFolder {

	public static void install() throws IOException {
		Path lib = Paths.get(RuntimeEnvironment.getApplication().getFilesDir().getParent(), "lib");
		// NOFOLLOW_LINKS makes an existing link, even a broken one, count as present, because
		// createSymbolicLink fails on any existing path.
		if (!Files.exists(lib, LinkOption.NOFOLLOW_LINKS)) {
			Files.createSymbolicLink(lib, Paths.get(System.getProperty("java.library.path")).toAbsolutePath());
		}
	}
}

package com.velmera.j7goodies;

import java.io.File;
import java.io.FileFilter;

class WindowProperties$1 implements FileFilter {
	
	@Override
    public boolean accept(File file) {
		// Accepts only directories.
		return file.isDirectory();
    }
}

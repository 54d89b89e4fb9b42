package com.velmera.j7goodies;

import java.io.File;
import java.io.FilenameFilter;

class WindowProperties$2 implements FilenameFilter {
	
	@Override
    public boolean accept(File dir, String name) {
        // Accepts names ending in .lnk, in any letter case.
        return name.toLowerCase().endsWith(".lnk");
    }
}

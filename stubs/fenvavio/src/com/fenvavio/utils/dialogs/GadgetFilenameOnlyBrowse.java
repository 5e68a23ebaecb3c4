// Replacement of the maker's library class: a GadgetBrowse that browses in its default folder and
// keeps only the chosen file's name.
package com.fenvavio.utils.dialogs;

import java.io.File;

public class GadgetFilenameOnlyBrowse extends GadgetBrowse {
	public GadgetFilenameOnlyBrowse(String id, String title, String tooltip, String[] extensions, String value,
			String defaultPath) {
		super(id, title, tooltip, extensions, value, defaultPath);
	}

	@Override
	protected String folder(File current) {
		return path;
	}

	@Override
	protected String chosen(String file) {
		return new File(file).getName();
	}
}

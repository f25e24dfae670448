package zenvizo.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter accepting directories and the files with one extension.
 */
public class SimpleFilter extends FileFilter {

	private final String extension;
	private final String description;

	/**
	 * @param extension the extension without its dot, e.g. "txt"
	 */
	public SimpleFilter(String extension, String description) {
		this.extension = "." + extension;
		this.description = description;
	}

	/** The extension with its leading dot, e.g. ".txt". */
	public String getExtension() {
		return extension;
	}

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension.toLowerCase());
	}

	@Override
	public String getDescription() {
		return description + " (*" + extension + ")";
	}
}

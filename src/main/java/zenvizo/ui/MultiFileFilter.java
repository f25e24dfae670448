package zenvizo.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter accepting directories and the files with any of several extensions.
 */
public class MultiFileFilter extends FileFilter {

	private final String[] extensions;
	private final String description;

	/**
	 * @param extensions the extensions without their dot, e.g. {"properties"}
	 */
	public MultiFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) return true;
		String name = f.getName().toLowerCase();
		for (String ext : extensions) {
			if (name.endsWith("." + ext.toLowerCase())) return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		StringBuilder b = new StringBuilder(description == null ? "" : description).append(" (");
		for (int i = 0; i < extensions.length; i++) b.append(i == 0 ? "*." : ", *.").append(extensions[i]);
		return b.append(')').toString();
	}
}

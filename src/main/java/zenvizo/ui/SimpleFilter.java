package zenvizo.ui;

/**
 * File filter accepting directories and the files with one extension.
 */
public class SimpleFilter extends MultiFileFilter {

	private final String extension;

	/**
	 * @param extension the extension without its dot, e.g. "txt"
	 */
	public SimpleFilter(String extension, String description) {
		super(new String[] {extension}, description);
		this.extension = "." + extension;
	}

	/** The extension with its leading dot, e.g. ".txt". */
	public String getExtension() {
		return extension;
	}
}

package zenvizo.util;

import java.io.IOException;

/**
 * Thrown when a file to be written already exists and is not to be overwritten.
 */
public class FileExistsException extends IOException {

	public FileExistsException(String message) {
		super(message);
	}
}

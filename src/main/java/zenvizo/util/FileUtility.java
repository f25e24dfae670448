package zenvizo.util;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JOptionPane;

import zenvizo.ui.util.UIConstant;

/**
 * Reads and writes text files, serialized objects and XMLEncoder files. Before an existing file is
 * replaced the user is asked; a refusal (or no display to ask on) throws FileExistsException.
 */
public class FileUtility {

	/**
	 * Writes text to file, asking before an existing file is replaced.
	 */
	public static void WriteFile(File file, String text) throws IOException {
		checkOverwrite(file, true);
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file))) {
			if (text != null) w.write(text);
		}
	}

	/**
	 * Writes obj in serialized form. ext (".ser") is appended to a file name that does not end with
	 * it; with confirm, the user is asked before an existing file is replaced.
	 * @return the file written
	 */
	public static File WriteSerialized(File file, String ext, Object obj, boolean confirm) throws IOException {
		file = withExtension(file, ext);
		checkOverwrite(file, confirm);
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeObject(obj);
		}
		return file;
	}

	/**
	 * Writes obj with an XMLEncoder; ext and confirm as for WriteSerialized.
	 * @return the file written
	 */
	public static File WriteToXml(File file, String ext, Object obj, boolean confirm) throws IOException {
		file = withExtension(file, ext);
		checkOverwrite(file, confirm);
		Failure failure = new Failure();
		XMLEncoder enc = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)));
		enc.setExceptionListener(failure);
		try {
			enc.writeObject(obj);
		} finally {
			enc.close();
		}
		failure.check();
		return file;
	}

	/**
	 * Reads one serialized object; an unknown class is reported as an IOException.
	 */
	public static Object ReadSerialized(File file) throws IOException {
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			return in.readObject();
		} catch (ClassNotFoundException ex) {
			throw new IOException("Class not found: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Reads the first object of an XMLEncoder file.
	 */
	public static Object ReadFromXml(File file) throws IOException {
		Failure failure = new Failure();
		Object obj;
		try (XMLDecoder dec = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)), null, failure)) {
			obj = dec.readObject();
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw new IOException("No object in " + file.getName(), ex);
		}
		failure.check();
		return obj;
	}

	private static File withExtension(File file, String ext) {
		if (ext == null || ext.isEmpty() || file.getName().toLowerCase().endsWith(ext.toLowerCase())) return file;
		return new File(file.getPath() + ext);
	}

	/**
	 * Lets an existing file be replaced only when confirm is false or the user agrees.
	 */
	private static void checkOverwrite(File file, boolean confirm) throws FileExistsException {
		if (!file.exists() || !confirm) return;
		if (!GraphicsEnvironment.isHeadless()) {
			String msg = UIConstant.UIResLoader.getResourceString("FileUtility.overwrite");
			int ret = JOptionPane.showConfirmDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
					String.format(msg, file.getPath()), UIConstant.UIResLoader.getResourceString("warning"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (ret == JOptionPane.YES_OPTION) return;
		}
		throw new FileExistsException(file.getPath());
	}

	/** Keeps the first error an XMLEncoder or XMLDecoder reports (they do not throw). */
	private static class Failure implements ExceptionListener {
		Exception error;

		public void exceptionThrown(Exception e) {
			if (error == null) error = e;
		}

		void check() throws IOException {
			if (error != null) throw new IOException(error.toString(), error);
		}
	}
}

/*
 * Static helpers for plain file I/O on the device: writing bytes to a file, appending a text line,
 * reading all lines into a list, and dropping matching lines by rewriting the file through a
 * temporary copy. A separate check tests whether a path contains the app package name before
 * deletion. The I/O methods catch their own exceptions and report them through Log rather than
 * throwing.
 */
package de.velbefen.android.generic.util;

import de.velbefen.android.generic.app.GenericAppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FileUtil {

	/**
	 * Creates or overwrites the named file in directory with the whole byte array; the absolute
	 * path is returned whether or not the write succeeded.
	 */
	public static String saveFile(File directory, String fileName, byte[] input) {

		File file = new File (directory, fileName);

		FileOutputStream out = null;

		try {

			out = new FileOutputStream(file);

			out.write(input);

		} catch (Exception e) {

			Log.error("File - Could not save file, filename: " + fileName, e);

		} finally {

			if (out != null) {

				try {
					out.close();

				} catch (Exception e) {}
			}
		}

		return file.getAbsolutePath();
	}

	public static void addFileLine(File f, String line) {

        try {

            // Append mode (true) keeps the existing content, and each call adds exactly one
            // newline-terminated line.
            FileWriter writer = new FileWriter(f, true);
    		try {

				writer.write(line  + "\n");

    		} finally {

    			writer.close();
    		}

        } catch (IOException e) {

            Log.error("Could not add line to a file: " + f.getAbsolutePath(), e);
        }
    }

	/**
	 * Returns true only when the absolute path contains the app package name anywhere as a
	 * substring, so a path under the app's own data folder passes while a shared-storage path
	 * without that name fails.
	 */
	public static boolean isPathSafeToBeDeleted(File path) {

		boolean safe = true;

		if (!path.getAbsolutePath().contains(GenericAppContext.context().getPackageName())) {

			safe = false;

			// The new RuntimeException is never thrown; it only gives the log entry a stack trace
			// that shows the caller.
			Log.error("Path is not safe to be deleted. '" + path.getAbsolutePath() + "' doesn't contain package name '" + GenericAppContext.context().getPackageName() + "'", new RuntimeException());

		} else {

			Log.info("Path can be safely deleted : " + path.getAbsolutePath());
		}

		return safe;
	}

	/** 
	 * Returns a list of file lines given a file, return null if file does not exist,
	 * return empty list is none can be found
	 * 
	 * @param f file 
	 */
	public static List<String> getFileLines(File f) {

		return getFileLines(f, 0);
	}
	
	/** 
	 * Returns a list of file lines given a file, return null if file does not exist,
	 * return empty list is none can be found
	 * 
	 * @param f file
	 * @param capacity capacity of underlying list
	 */
	public static List<String> getFileLines(File f, int capacity) {

		InputStream fis = null;

        try {
        	
        	List<String> contentLines = null;

        	fis = new FileInputStream(f);
        	
    		InputStreamReader streamReader = new InputStreamReader(fis);
    		BufferedReader reader = new BufferedReader(streamReader);

    		// Zero means no size hint, so the list starts at its default capacity; any other value
    		// presizes it.
    		if (capacity == 0) {

    			contentLines = new ArrayList<String>();

    		} else {

    			contentLines = new ArrayList<String>(capacity);
    		}

    		String line;

    		do {

    			line = reader.readLine();

    			if (line != null) {

    				contentLines.add(line);
    			}

    		} while (line != null);

    		return contentLines;

        } catch (Exception e) {

            Log.error("Cannot read file lines for file: " + f.getAbsolutePath(), e);

        } finally {

        	if (fis != null) {

        		try {
					fis.close();

				} catch (Exception e) {}
        	}
        }

		// Reached only after an exception, including a missing file, so null means unreadable
		// while an empty list means an empty file.
		return null;
    }

	public static void removeLineFromFile(File file, String lineToRemove, Comparator<String> comparator) {
		
		if (file.isFile() && file.canRead()) { 
	
			try {
	
				// The temporary file sits next to the original with a .tmp suffix, so the later
				// rename stays in the same directory.
				File tempFile = new File(file.getAbsolutePath() + ".tmp");
	
				// Try-with-resources closes both streams before the delete and rename below run.
				try (BufferedReader br = new BufferedReader(new FileReader(file));
						PrintWriter pw = new PrintWriter(new FileWriter(tempFile))) {
	
					String line = null;
	
					while ((line = br.readLine()) != null) {

						// Every line the comparator reports as equal (0) is dropped, not just the
						// first; with String::compareTo, removing "b" from a, b, b leaves only a.
						if (comparator.compare(line, lineToRemove) != 0) {
							
							pw.println(line);
							pw.flush();
						}
					}
				}
	
				// If deletion fails the method returns at once, leaving the original untouched and
				// the .tmp file in place.
				if (!file.delete()) {
	
					Log.error("Could not remove line from file: original file cannot be removed.");
	
					return;
				}
	
				if (!tempFile.renameTo(file)) {
	
					System.out.println("Could not remove line from file: temp file cannot be renamed.");
				}
	
			} catch (Exception e) {
	
				Log.error("Could not remove line from file: " + file.getAbsolutePath(), e);
			}
			
		} else {

			Log.error("Cannot remove line from a file as it cannot be read.");
		}
	}
}

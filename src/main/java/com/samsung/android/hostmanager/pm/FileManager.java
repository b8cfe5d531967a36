package com.samsung.android.hostmanager.pm;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds a flat zip archive from a list of file paths. Each entry takes only the source file's own
 * name, so no directory structure is kept.
 */
public class FileManager {
	private static final String TAG = "PM:" + "FileManager";

    final static String pathSeparator = File.separator;
    final static String extSeparator = ".";
    final static String nameAssociater = "_";
	final static String EXT_ZIP = ".zip";

	private String _zipFile = null;
	private String _unzipFile = null;
	private List<String> _files;

	private static final int BUFFER = 1024;

	/**
	 * To compress file/files, you need to provide list of files/folders which has to be compressed.
	 * @param files to be compressed. To compress whole folder, you need to add all files in that folder to this list.
	 * @param zipFile is zip path along with zip file name. Ex: if you want to store zip at Download folder at SDCard
	 * under iOnline then, zipFile should be like: Download/iOnline.zip.
	 */
	FileManager(List<String> files, String zipFile) {
		_files = files;

		if (zipFile != null) {
			// An explicit path always gets ".zip" appended, so it should be given without the
			// extension. For example, "Download/iOnline" becomes "Download/iOnline.zip".
			_zipFile = zipFile + EXT_ZIP;
		}
		else {
			// Without an explicit path, the name comes from the first file, and only if that file
			// exists. Otherwise _zipFile stays null and compress() returns false.
			if ((files != null) && (files.size() > 0)) {
				File file = new File(_files.get(0));

				if (file.exists()) {
					String filename = file.getName();
					int position = filename.lastIndexOf(".");
					String result = null;
					// Only a dot after the first character strips the extension: "app.wgt" gives
					// "app.zip". A name such as ".cfg" (dot at 0) or "app" (no dot) is kept whole:
					// ".cfg.zip", "app.zip".
					if (position > 0) {
						if (position < filename.length())
							result = filename.substring(0, position);
					}
					else
						result = filename;
					_zipFile = file.getParent() + pathSeparator + result + EXT_ZIP;
				}

			}
		}
	}

	/**
	 * To compress data which was passed using Constructor. Output will be in .ZIP format.
	 * @return true if at least one file was compressed and no error occurred, false otherwise.
	 */
	boolean compress() {
		Log.d(TAG, "compress()");
		boolean result = false;

		// Needs a non-blank zip path and a non-null list. An empty list passes this check but
		// still ends false, because nothing gets added.
		if ( (_zipFile != null && !_zipFile.trim().isEmpty()) 
				&& _files != null) {
			result = true;
		}
		else {
			Log.d(TAG, "At least one of Compression parameters is not valid.");
		}

		if (result) {
			File theFile = new File(_zipFile);
			// Any existing archive is deleted first. If that delete fails, compression is skipped
			// and the result is false.
			if (theFile.exists()) {
				result = theFile.delete();
			}
			if (result) {
				FileOutputStream fos = null; 
				ZipOutputStream zos = null;
				FileInputStream fileInputStream = null;
				BufferedInputStream bufferedInputStream = null;
				final int size = _files.size();
				try {
					// stays false unless at least one file gets added to the archive
					result = false;
					fos = new FileOutputStream(_zipFile);
					zos = new ZipOutputStream(new BufferedOutputStream(fos));

					byte[] data = new byte[BUFFER];
					File sourceFile;
					for (int i=0; i < size; i++) {
						String file = _files.get(i);
						if (file != null) {
							sourceFile = new File(file);
							if (sourceFile.exists()) {
								Log.d(TAG, "Compression, Adding file: " + file);
								fileInputStream = new FileInputStream(file);
								bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER);
								// Two inputs with the same base name produce a duplicate entry,
								// which throws a ZipException (an IOException) and ends the loop.
								// Any such failure makes the result false, even after earlier files.
								zos.putNextEntry(new ZipEntry(sourceFile.getName()));
								int count;
								while ((count = bufferedInputStream.read(data, 0, BUFFER)) != -1) {
									zos.write(data, 0, count);
								}
								result = true;
								bufferedInputStream.close();
								// Set to null after closing so the finally block does not close
								// these streams a second time.
								bufferedInputStream = null;
								fileInputStream.close();
								fileInputStream = null;
							}
							else {
								Log.d(TAG, "File/Folder: " + file + " doesn't exist, so it was skipped");
							}
						}
						else {
							Log.d(TAG, "File/Folder: null, so it was skipped");
						}
					}
					// Any exception makes the result false, as the archive may be incomplete.
					zos.flush();
				}
				catch (IllegalArgumentException e) {
					e.printStackTrace();
					result = false;
				}
				catch (FileNotFoundException e) {
					e.printStackTrace();
					result = false;
				}
				catch (IOException e) {
					e.printStackTrace();
					result = false;
				}
				finally {
					if (bufferedInputStream != null)
						try {
							bufferedInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (fileInputStream != null)
						try {
							fileInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (zos != null)
						try {
							// Closing the zip stream writes the archive's closing records and
							// closes the wrapped streams as well.
							zos.close();
						} catch (IOException e) {
							e.printStackTrace();
							result = false;
						}
					if (fos != null)
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}

			}
			else {
				Log.d(TAG, "Unable to delete pre-existing compressed file.");
			}
		}
		Log.d(TAG, "Compression finished, result: "+result);
		// On failure the partial archive is removed and the path is nulled, so
		// getCompressedFilePath() returns null.
		if (!result) {
			// if compression failed, delete the possibly created zip file
			removeFile(_zipFile);
			_zipFile = null;
		}

		return result;
	}

	/**
	 * 
	 * @return String which contains zip path along with zip file name.
	 */
	String getCompressedFilePath() {
		Log.d(TAG, "getCompressedFilePath()");

		return _zipFile;
	}

	/**
	 * Removes the file corresponding to path
	 * @param path points to the file to remove
	 */
	private void removeFile(String path) {
		Log.d(TAG, "removeFile()");

		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				if (file.delete())
					Log.d(TAG, "File deleted, located at path: " + path);
				else
					Log.d(TAG, "Unable to delete file, located at path: " + path);
			}
		}
	}

	void clearMemory() {
		Log.d(TAG, "clearMemory()");
		if (_files != null) {
			// Clears the caller's own list, since _files holds the same reference that was passed
			// to the constructor.
			_files.clear();
			_files = null;
		}
		if (_zipFile != null)
			_zipFile = null;
		if (_unzipFile != null)
			_unzipFile = null;
	}

	public static boolean isFileSizeExceedingLimit(String filePath, long sizeLimit) {
		Log.d(TAG, "isFileSizeExceedingLimit("+filePath+", "+sizeLimit+")");
		boolean ret = false;
		long fileSize = -1;
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				fileSize = file.length();
				Log.d(TAG, "File size: "+fileSize);
				// A size equal to the limit counts as exceeding it. A null path or a missing file
				// returns false.
				if (fileSize >= sizeLimit)
					ret = true;
			}
		}

		return ret;
	}

}

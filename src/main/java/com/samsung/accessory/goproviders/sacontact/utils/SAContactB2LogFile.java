/*
 * Writes provider log data to external storage in two ways. An instance dumps a byte array into a
 * new timestamped .dat or .zip file under the send folder; callers construct it, call makeFile,
 * then read getPath. Static helpers append text to one running log under the log folder, but only
 * when a fake_server folder exists at the storage root, and copy that whole log to a root-level
 * log folder when one exists.
 */
package com.samsung.accessory.goproviders.sacontact.utils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SAContactB2LogFile {

	private static final String TAG = "SALogFile";

	private File mFile;
	private byte[] mContent;
	private boolean isCompressed;
	
	private final static String mRootDirectory = "/Android/data/com.samsung.accessory.contacts";
	
	private final static String EXTENSION_DAT = ".dat";
	private final static String EXTENSION_ZIP = ".zip";
	
	/**
	 * Both paths are built once, when the class loads, from the external storage root; the log
	 * path also names the folder that appendFile writes into and copyLogFile reads from.
	 */
	public final static String mFilePathForSend = Environment.getExternalStorageDirectory().getAbsolutePath() + mRootDirectory + "/" + "send";
	public final static String mFilePathForLog = Environment.getExternalStorageDirectory().getAbsolutePath() + mRootDirectory + "/" + "log";
	public final static String mProviderLogsFile = "SAProviderLogsFile";
	
	/**
	 * Constructor for SAContactB2LogFile object.
	 * 
	 * @param content bytes to be written to the file
	 * @param isCompressed whether the file is written as a zip archive
	 */
	public SAContactB2LogFile(byte[] content, boolean isCompressed){
		this.mContent = content;
		this.isCompressed = isCompressed;
		
		if(isCompressed){
			// The name carries the current time in milliseconds, so two objects created within the
			// same millisecond share one path and the later makeFile replaces the earlier file.
			mFile = new File(mFilePathForSend + "/" + mProviderLogsFile + System.currentTimeMillis() + EXTENSION_ZIP);
		}else{
			mFile = new File(mFilePathForSend + "/" + mProviderLogsFile + System.currentTimeMillis() + EXTENSION_DAT);
		}
	}
	
	public boolean makeFile(){
		if(!SAContactB2ContactFile.makeDirectory(mFilePathForSend)){
			SAContactB1SecLog.e(TAG, "makeFile() Unable to Create Directory");
			return false;
		}
		
		// An existing file is removed first so the write starts from an empty file; if
		// createNewFile then fails, the exception is only printed and the write method below
		// returns false because the file does not exist.
		if(mFile.exists()){
			mFile.delete();
		}
		try {
			mFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(isCompressed){
			return writeZipFile();
		}else{
			return writeFile();
		}
	}
	
	public String getPath(){
		return mFile.getAbsolutePath();
	}

	private boolean writeFile(){
		boolean ret = false;
		// check mFile and mContent both are not null
		if(mFile != null && mFile.exists() && mContent != null){
			ret = true;
			FileOutputStream fout=null;
			try {
				fout = new FileOutputStream(mFile);
				String content = new String(mContent, "UTF8");
				byte[] outbytes = content.getBytes();
				fout.write(outbytes);
				fout.flush();
			} catch (FileNotFoundException e){
				e.printStackTrace();
				ret = false;
			} catch (IOException e) {
				e.printStackTrace();
				ret = false;
			}finally{
				try {
					if(fout!=null){
						fout.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	private boolean writeZipFile(){
		boolean ret = false;
		if(mFile != null && mFile.exists() && mContent != null){
			ret = true;
			FileOutputStream fos=null;
			ZipOutputStream zos=null;
			ZipEntry ze = null;
			try {
				fos = new FileOutputStream(mFile);
				zos = new ZipOutputStream(fos);
				// The entry inside the archive uses the archive's own name with the zip extension
				// swapped for the dat one.
				ze = new ZipEntry(mFile.getName().replaceAll(EXTENSION_ZIP, EXTENSION_DAT));
				// check mFile's path is in mFilePathForSend folder
				if(!mFile.getCanonicalPath().startsWith(mFilePathForSend)){
					SAContactB1SecLog.e(TAG, "makeDirectory() Directory doesn't exist from before. Create one.");
					ret = false;

				}else{
					zos.putNextEntry(ze);
					zos.write(mContent);
					zos.closeEntry();
					zos.close();
					fos.flush();
					fos.close();
				}
			} catch (FileNotFoundException e){
				e.printStackTrace();
				ret = false;
			} catch (IOException e) {
				e.printStackTrace();
				ret = false;
			}finally{
				try {
					if(zos!=null){
						zos.close();
					}
					if(fos!=null){
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/* make log file only if the fake_server folder exists */
	public static void appendFile(String content){
	
		if(isExistFakeServerFolder()) {
			SAContactB1SecLog.i(TAG,"make log file");
			String logFolder = mFilePathForLog;
			SAContactB2ContactFile.makeDirectory(logFolder);
			String path = logFolder +"/"+ "SAContactsProviderLogs.dat";
			File file = new File(path);
			BufferedWriter fw = null;
			// Once the log passes 31457280 bytes (30 × 1024 × 1024, that is 30 MiB) every later
			// append is dropped, so the file stops growing at about that size.
			if (file.exists() && file.length() > 31457280L){
				SAContactB1SecLog.i(TAG,"Log is enought // size = "+ file.length());
				return;
			}
			try {
				// FileWriter opens in append mode, keeping earlier entries; content is written as
				// given with no added line break.
				fw = new BufferedWriter(new FileWriter(path, true));
				fw.write(content.toString());
				fw.flush();
				// The mirror copy is refreshed after each successful write, which copies the whole
				// log every time.
				if(isExistLogFolder()) {
					copyLogFile();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {if(fw!=null) {fw.close();}} catch (IOException e) {	e.printStackTrace();}
			}
		}else{
			SAContactB1SecLog.i(TAG,"User mode");
		}
	}
	
	public static boolean isEnableLog(){
		boolean isEnable = false;
		// Logging counts as enabled only when both the root-level log and fake_server folders
		// exist, a stricter test than appendFile uses.
		if (isExistLogFolder() && isExistFakeServerFolder()){
			isEnable = true;
		}
		return isEnable;
	}
	
	public static boolean isExistLogFolder(){
		File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "log");
		if(f.exists()){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isExistFakeServerFolder(){
		File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "fake_server");
		if(f.exists()){
			return true;
		}else{
			return false;
		}
	}
	
	private static boolean copyLogFile(){
		boolean result = false;
		String source = Environment.getExternalStorageDirectory().getAbsolutePath() + mRootDirectory + "/" + "log"+ "/"+ "SAContactsProviderLogs.dat";
		String target = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "log"+ "/"+ "SAContactsProviderLogs.dat";
		File sFile = new File(source);
		if(sFile.exists()){
			result = true;
		}else{
			return false;
		}
		if(result){
			FileInputStream  fis = null;
			FileOutputStream fos = null;
			try {
				fis = new FileInputStream(sFile);
				// The target is opened without append, so each copy overwrites it with the full
				// current log, read in 1024-byte chunks.
				fos = new FileOutputStream(target);
				byte[] readByte = new byte[1024];
				int i_Read = 0;
				while ((i_Read = fis.read(readByte, 0, 1024)) != -1) {
					fos.write(readByte, 0, i_Read);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The result reports whether the source existed; exceptions during the copy are printed
		// and do not change it.
		return result;
	}  
}

/*
 * Static helpers for clock (watch face) bookkeeping on the host side: checking device and type
 * strings, copying files, turning a clock-list XML of item elements into ClocksSetup objects and
 * back, and caching the app's files folder. writeClocksListXML emits the item child tags that
 * readClockListXML looks up by name, so one can read what the other wrote. The exception is
 * PushPrivilege, which is never written, so it reads back as false. copyFileFromXML resolves names
 * against the data folder of the SetupManager for a device address and uses isInsideFolder to
 * refuse paths that escape it. GM_FOLDER_FULL_PATH is the only shared mutable state;
 * getGMFolderFullPath fills it on its first call.
 */
package com.samsung.android.hostmanager.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.hostmanager.aidl.ClocksSetup;
import com.samsung.android.hostmanager.manager.ManagerUtils;
import com.samsung.android.hostmanager.setup.SetupManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.ArrayList;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ClockUtils {

	private static final String TAG = "ClockUtils";
	/**
	 * Chunk size in bytes for each read in copyFileFromXML's copy loop.
	 */
	private static final int BUFFER  = 1024;

	// Application's files folder, set lazily by getGMFolderFullPath()
	public static String GM_FOLDER_FULL_PATH = null;
	
	public static final String DUMMY = "dummy";
	
	public static final String CLOCK_PREVIEW_RESOURCE_FOLDER_NAME = "clock_preview";
	
	//XML files
	public static final String XML_CLOCKLIST = "clocklist.xml";
	public static final String XML_CREATE_CLOCKLIST = "create_clocklist.xml";

	//Folder names
	public static final String CREATE_CLOCK_SETTINGS_XML_FOLDER_NAME = "create_clock_settings_xml";

	public static final String TOKEN_SETTINGS_XML = "_settings.xml";
	public static final String TOKEN_RESULT_XML = "_result.xml";
	
	public static final String MY_PHOTO_CLOCK_NAME = "photo";

	/**
	 * The only type string isDigitalPhotoClock accepts; the my-photo type below is a different
	 * string and does not match it.
	 */
	public static final String CLOCK_TYPE_DIGITAL_PHOTO = "com.samsung.watch-face-editor-digital-photo";
	public static final String CLOCK_TYPE_DIGITAL_MYPHOTO = "com.samsung.watch-face-editor-digital-my-photo";

	public static final String CLOCKLIST_CLOCK_TYPE_PRE_WATCHFACE = "pre-watchface";
	public static final String CLOCKLIST_CLOCK_TYPE_PRE_WATCHFACE_SINGLE = "pre-watchface-single";
	public static final String CLOCKLIST_CLOCK_TYPE_PRE_UNIQUE = "pre-unique";
	public static final String CLOCKLIST_CLOCK_TYPE_2ND = "2nd";
	public static final String CLOCKLIST_CLOCK_TYPE_3RD = "3rd";

	/**
	 * This Method called to check is it "Gear Fit2 Pro" device or not
	 * @param btAddress
	 * @return boolean true/false - indicate " Gear Fit2 Pro " or Not 
	 */
	public static boolean isGearFit2Pro(String btAddress){
		// The constant sits on the left of equals, so a null name simply gives false.
		String deviceName = CommonUtils.getBTName(btAddress);
		if("Gear Fit2 Pro".equals(deviceName)){
			Log.i(TAG, "isGearFit2Pro() : true");
			return true;
		}
		
		Log.i(TAG, "isGearFit2Pro() : false");
		return false;
	}

	public static boolean isDigitalPhotoClock(String watchFaceType) {
		// Exact, case-sensitive match; null or any other type, including
		// CLOCK_TYPE_DIGITAL_MYPHOTO, returns false.
		return watchFaceType != null && watchFaceType.equals(CLOCK_TYPE_DIGITAL_PHOTO);
	}
	/**
	 * Copy inputFile into outputFile.
	 * @param inputFilePath
	 * @param outputFileContainerPath
	 * @return true if copied successfully.
	 */
	public static boolean copyToTargetPath(String inputFilePath, String outputFileContainerPath) {
		Log.i(TAG, "inputFilePath : " + inputFilePath + "    ...outputFileContainerPath : " + outputFileContainerPath);
		boolean isResultOK = false;
		// Null paths skip straight to the final log and return false. Because of the trim below,
		// whitespace-only paths count as empty.
		if (inputFilePath != null && outputFileContainerPath != null) {
			inputFilePath = inputFilePath.trim();
			outputFileContainerPath = outputFileContainerPath.trim();
			
			if (!inputFilePath.isEmpty() && !outputFileContainerPath.isEmpty()) {
				FileInputStream iStream = null; FileOutputStream oStream = null;
				FileChannel inChan = null; FileChannel outChan = null;
				
				File inputFile = new File(inputFilePath);
				if (!inputFile.exists()) {
					Log.d(TAG, "No such input file exists: " + inputFilePath);
				} else {
					File outputFile = new File(outputFileContainerPath);
					// Starts true so a target that does not exist yet goes straight to the copy;
					// if an existing target cannot be deleted, no copy is attempted and the result
					// stays false.
					boolean isPreviousFileDeleted = true;
					if (outputFile.exists()) {
						isPreviousFileDeleted = outputFile.delete();
						if (!isPreviousFileDeleted) {
							Log.d(TAG, "It could not delete previous file located at: " + outputFileContainerPath);
						}
					}
					
					if (isPreviousFileDeleted) {
						outputFile.setReadable(true);
						
						try {
							iStream = new FileInputStream(inputFile);
							// Opening the output stream creates or truncates the target, so an
							// output file is left even when the checks below report failure.
							oStream = new FileOutputStream(outputFile);
							// An empty source, where available() is 0, skips the transfer and
							// returns false, leaving an empty output file behind.
							if (iStream.available() > 0) {
								inChan = iStream.getChannel();
								outChan = oStream.getChannel();
								
								// A single transferTo from position 0 over the whole source size;
								// success means the call reported at least one byte moved.
								long transferredSize = inChan.transferTo(0, inChan.size(), outChan);
								if (transferredSize > 0) {
									isResultOK = true;
									
									Log.d(TAG, "Output file size: " + outputFile.length());
									Log.d(TAG, "Output file saved at: " + outputFileContainerPath);
								}
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (NonReadableChannelException e) {
							e.printStackTrace();
						} catch (NonWritableChannelException e) {
							e.printStackTrace();
						} catch (ClosedChannelException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// Each close has its own try so a failure closing one stream or
							// channel does not stop the others from being closed.
							try {
								if (iStream != null) {
									iStream.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							if (oStream != null) {
								try {
									// Flush happens before close so buffered bytes reach the file;
									// the channels closed afterwards belong to these same streams.
									oStream.flush();
									oStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (outChan != null) {
								try {
									outChan.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (inChan != null) {
								try {
									inChan.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		
		// Logs the trimmed paths when they were non-null, not the raw arguments.
		Log.d(TAG, "copyToTargetPath("+inputFilePath + ", " + outputFileContainerPath + ")-->result = " + isResultOK);
		return isResultOK;
	}
	
	/*
	 *  copy source_file_path to target_file_path, both relative to the device's data folder
	 *	parameter	source_file_path : source file name
	 *	parameter	target_file_path : target file name
	 *	returns true if the copy succeeded or the source file does not exist
	 */
	public static boolean copyFileFromXML (String address, String source_file_path, String target_file_path) {
		Log.i(TAG, "copyFileFromXML() - srcFileName : " + source_file_path + " / dstFileName : " + target_file_path);
		boolean isCopyOK = false;

		// Both names are checked before any manager lookup; null or "" returns false at once.
		if (TextUtils.isEmpty(source_file_path)) {
			Log.e(TAG, "copyFileFromXML() - srcFileName is empty.");
			return false;
		}

		if(TextUtils.isEmpty(target_file_path)) {
			Log.e(TAG, "copyFileFromXML() - dstFileName is empty.");
			return false;
		}

		// With no SetupManager for this address nothing is copied and false is returned.
		SetupManager setupMgr = ManagerUtils.getSetupMgr(address);

		if (setupMgr != null) {
			String dataFolder = setupMgr.getDataFullPath();
			// Plain string concatenation with no separator added, so each name is appended exactly
			// as given to the folder string.
			String source_filepath = dataFolder + source_file_path;
			String target_filepath = dataFolder + target_file_path;

			// Canonical paths are compared, so a name such as "../x" that resolves outside the
			// folder is refused. Example: folder "/d/" with "../e/f" gives "/d/../e/f", which
			// resolves to "/e/f"; that does not start with "/d/", so false is returned.
			if (!isInsideFolder(dataFolder, source_filepath) || !isInsideFolder(dataFolder, target_filepath)) {
				Log.e(TAG, "copyFileFromXML() - file path is outside the data folder.");
				return false;
			}

			FileInputStream in = null;
			FileOutputStream out = null;

			try{
				File file = new File(source_filepath);
				// A missing source creates no target and still reaches the success flag below, so
				// the method returns true.
				if(file.exists())
				{
					in = new FileInputStream(source_filepath);
					out = new FileOutputStream(target_filepath);

					int read = 0;
					byte[] bytes = new byte[BUFFER];

					// The loop ends on end of stream (-1) and also on a zero-length read.
					while ((read = in.read(bytes, 0, BUFFER)) != -1) {
						if (read == 0)
						  break;

						out.write(bytes, 0, read);
					}
				}

				isCopyOK = true;

			} catch(Exception e) {
				isCopyOK = false;
				e.printStackTrace();
				// Whatever exists at the target path is deleted after any failure, so a
				// half-written copy is not left in place.
				new File(target_filepath).delete();
			} finally {
				if(out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if(in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return isCopyOK;
	}

	/**
	 * True only when filePath resolves strictly below baseFolder. A null or empty base means the
	 * current directory (".").
	 */
	private static boolean isInsideFolder(String baseFolder, String filePath) {
		try {
			String base = new File(TextUtils.isEmpty(baseFolder) ? "." : baseFolder).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			// The trailing separator stops sibling prefixes from matching: for base "/a/b",
			// "/a/bc/f" is rejected. The base folder itself is also rejected, since "/a/b" lacks
			// the "/a/b/" prefix.
			String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(basePrefix);
		} catch (IOException e) {
			e.printStackTrace();
			// If either path cannot be canonicalised, the path is treated as outside the folder.
			return false;
		}
	}

	/**
	 * Returns an empty list when the file is missing. Any parse failure is only logged and yields
	 * the clocks gathered up to that point. Only an exception from closing the stream escapes the
	 * method.
	 */
	public static ArrayList<ClocksSetup> readClockListXML(final String clockListXMLFileName) throws Exception {
		Log.i(TAG, "readClockListXML() - filePath : " + clockListXMLFileName);
		File clockXmlFile = null;
		InputStream is = null;
		ArrayList<ClocksSetup> clocklist = new ArrayList<>();

		clockXmlFile = new File(clockListXMLFileName);
		if (!clockXmlFile.exists()) {
			return clocklist;
		}

		try {
			is = new BufferedInputStream(new FileInputStream(clockXmlFile));
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(is);

			NodeList itemList = document.getElementsByTagName("item");

			int nodelist_count = itemList.getLength();
			Log.d(TAG, "nodelist_count = " + nodelist_count);


			Element ele;
			String clockName;
			String packageName;
			String className;
			String clockImageName;
			String settingFileName;
			String preloadedState;
			String version;
			String shownState;
			String pushPrivilegeVal;
			boolean bShownState;
			String appCategory;
			String clockType;
			boolean bPreLoadedState;
			boolean bPushPrivilege;

			HashSet<String> packageNameArray = new HashSet<String>();

			// Every item must contain all ten tags read below. If one is absent, item(0) is null
			// and the NullPointerException ends the loop, keeping earlier items.
			for (int index = 0 ; index < nodelist_count ; index++) {
				ele = (Element)itemList.item(index);
				clockName = ele.getElementsByTagName("AppName").item(0).getTextContent();
				packageName = ele.getElementsByTagName("PackageName").item(0).getTextContent();
				className = ele.getElementsByTagName("ClassName").item(0).getTextContent();
				clockImageName = ele.getElementsByTagName("ImageFileName").item(0).getTextContent();
				settingFileName = ele.getElementsByTagName("SettingFileName").item(0).getTextContent();
				preloadedState = ele.getElementsByTagName("PreLoad").item(0).getTextContent();
				version = ele.getElementsByTagName("Version").item(0).getTextContent();
				shownState = ele.getElementsByTagName("IsShown").item(0).getTextContent();
				appCategory = ele.getElementsByTagName("AppCategory").item(0).getTextContent();
				clockType = ele.getElementsByTagName("ClockType").item(0).getTextContent();

				// only 1 item per package name.
				if(packageName != null)
				{
					// The first item for a package wins; later items with the same package name
					// are logged and dropped.
					if (packageNameArray.contains(packageName)) {
						Log.d(TAG, "Already have package name : " + packageName);
					}

					else {
						Log.d(TAG, "new Package Name : " + packageName);
						// Only "true" in any letter case counts as true; any other text, including
						// "", is false.
						bShownState = shownState.equalsIgnoreCase("true") ? true : false;
						bPreLoadedState = preloadedState.equalsIgnoreCase("true") ? true : false;

						NodeList pushPrivilegeList = ele.getElementsByTagName("PushPrivilege");
						// PushPrivilege is optional per item and defaults to "false" when absent,
						// which is also how files written by writeClocksListXML read back.
						if (pushPrivilegeList != null && pushPrivilegeList.getLength() > 0 && pushPrivilegeList.item(0) != null) {
							pushPrivilegeVal = ele.getElementsByTagName("PushPrivilege").item(0).getTextContent();
						} else {
							Log.e(TAG, "pushPrivilegeVal is null!!! , packageName is : " + packageName);

							// If pushPrivilegeList is null, set false.
							pushPrivilegeVal = "false";
						}
						
						bPushPrivilege = "true".equalsIgnoreCase(pushPrivilegeVal) ? true : false;		

						clocklist.add(new ClocksSetup(clockName, packageName, className, clockImageName, settingFileName, bPreLoadedState, version, bShownState, appCategory, clockType, bPushPrivilege));
						packageNameArray.add(packageName);
					}
				}
				else{
					Log.d(TAG, "packageName is Null!");
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				// A close failure here propagates to the caller, unlike the parsing errors above.
				is.close();
			}
		}

		return clocklist;
	}

	/**
	 * Despite its name, address is used as the output file path. Builds a Clock root with one item
	 * per entry and overwrites the file; an empty list gives a root with no items. Configuration
	 * and transform errors propagate to the caller.
	 */
	public static void writeClocksListXML(String address, ArrayList<ClocksSetup> list_clockData)
			throws ParserConfigurationException, TransformerFactoryConfigurationError, TransformerException {

		// create file
		File xmlFile = new File(address);
		Log.i(TAG, "writeClocksListXML() filepath = " + address);

		// root elements
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

		Document doc = docBuilder.newDocument();
		Element rootElement = doc.createElement("Clock");
		doc.appendChild(rootElement);

		Element item, AppName, PackageName, ClassName, ImageName, SettingsFileName, ShownStatus, AppCategory, PreloadStatus, Version, ClockType;

		// Child order here differs from the order read uses, which is harmless because
		// readClockListXML looks children up by tag name.
		for (ClocksSetup singleClock : list_clockData) {
			item = doc.createElement("item");
			rootElement.appendChild(item);

			AppName = doc.createElement("AppName");
			AppName.setTextContent((singleClock.getClockName()));
			item.appendChild(AppName);

			PackageName = doc.createElement("PackageName");
			PackageName.setTextContent((singleClock.getPackageName()));
			item.appendChild(PackageName);

			ClassName = doc.createElement("ClassName");
			ClassName.setTextContent(singleClock.getClassName());
			item.appendChild(ClassName);

			ImageName = doc.createElement("ImageFileName");
			ImageName.setTextContent((singleClock.getClockImageName()));
			item.appendChild(ImageName);

			SettingsFileName = doc.createElement("SettingFileName");
			SettingsFileName.setTextContent(singleClock.getSettingFileName());
			item.appendChild(SettingsFileName);

			AppCategory = doc.createElement("AppCategory");
			AppCategory.setTextContent(singleClock.getAppCategory());
			item.appendChild(AppCategory);

			PreloadStatus = doc.createElement("PreLoad");
			// Booleans are written as "true"/"false", the exact text readClockListXML compares
			// case-insensitively.
			PreloadStatus.setTextContent(singleClock.getPreloadedState() == true ? "true" : "false");
			item.appendChild(PreloadStatus);

			Version = doc.createElement("Version");
			Version.setTextContent((singleClock.getVersion()));
			item.appendChild(Version);

			ShownStatus = doc.createElement("IsShown");
			ShownStatus.setTextContent(singleClock.getShownState() == true ? "true" : "false");
			item.appendChild(ShownStatus);

			ClockType = doc.createElement("ClockType");
			ClockType.setTextContent(singleClock.getClockType());
			item.appendChild(ClockType);

		}

		// write the content into xml file
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		// A default Transformer with no output properties set, so the tree is written as the
		// transformer's default output.
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(xmlFile);
		transformer.transform(source, result);
	}

	/**
	 * @param context
	 * @return full path of the application's internal files folder, ending with a separator
	 */
	public static String getGMFolderFullPath(Context context) {
		// The first computed path is cached, and later calls return it whatever context is passed;
		// only the first call reads getFilesDir().
		if (GM_FOLDER_FULL_PATH == null) {
			// eg : /data/user/0/com.samsung.android.hostmanager/files/
			GM_FOLDER_FULL_PATH = context.getFilesDir() + File.separator;
		}
		return GM_FOLDER_FULL_PATH;
	}
}

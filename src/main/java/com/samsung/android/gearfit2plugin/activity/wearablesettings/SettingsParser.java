/*
 * Loads a watch clock's settings XML and its optional result XML from the device folder and builds
 * in-memory models from them: the app info, a list of settings items, and a clock preview model of
 * backgrounds, dials, hands, fonts, colors, styles and complications. parseXML is the entry point.
 * It resolves both file paths, parses the settings file's Item and Preview sections, overlays the
 * saved choices from the result file when one exists, and then decodes preview bitmaps into the
 * bitmap store. makeResultXML turns the current state back into a result XML file, and the send
 * methods call it before passing the result file name to the host manager interface. Every method
 * works on the fields of the one shared instance, so parseXML must run before the getters,
 * storeBitmap or makeResultXML have anything meaningful to read.
 */
package com.samsung.android.gearfit2plugin.activity.wearablesettings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.gearfit2plugin.HostManagerInterface;
import com.samsung.android.gearfit2plugin.R;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockBitmapStorage;
import com.samsung.android.gearfit2plugin.activity.clocks.ClockUtils;
import com.samsung.android.hostmanager.wearablesettings.SettingsAppInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.SettingsCondition;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemAppsClockListItem;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemDynamicFragment;
import com.samsung.android.hostmanager.wearablesettings.SettingsItemInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockExtraInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockHand;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockHands;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Color;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorFlowTable;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorImage;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorImages;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorTable;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Complication;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ComplicationBG;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dial;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dials;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Font;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Fonts;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Style;
import com.samsung.android.gearfit2plugin.util.HostManagerUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/* options for clocks */
public final class SettingsParser {
	/**
	 * Context stored by parseXML and later used for file paths, resources, the package manager and
	 * toasts. It stays null until parseXML is called, and every later method dereferences it.
	 */
	private Context                            mContext                   = null;
	/**
	 * Device id looked up in parseXML. The send methods pass it as the first argument to the host
	 * manager, separately from the deviceId parameter they receive themselves.
	 */
	private String                             mDeviceId                  = null;
	/**
	 * Settings file name taken from the idle clock setup. The result file name below is derived
	 * from it by getResultXMLFileName.
	 */
	private String                             mSettingFileName           = null;
	/**
	 * Full path of the settings file: the device folder path with the file name appended directly,
	 * with no separator added here.
	 */
	private String                             mSettingsXmlFileFullPath   = null;
	/**
	 * Result file name, for example "watch_result.xml" for a settings file named
	 * "watch_settings.xml". The send methods pass this bare name, not the full path.
	 */
	private String                             mResultFileName            = null;
	/**
	 * Full path of the result file. makeResultXML writes to it, and parseXML and the send methods
	 * check whether it exists.
	 */
	private String                             mResultXmlFileFullPath     = null;
	/**
	 * Root element of the parsed settings document. The settings parsers and the list box branch
	 * of ResultTagParsing_ResultFile read from it.
	 */
	private Element                            mSettingRoot               = null;
	/**
	 * Root element of the parsed result document. It is set only when a non-empty result file was
	 * parsed.
	 */
	private Element                            mResultRoot                = null;
	/**
	 * Holds the type, package name and display name that makeResultXML writes back. parseXML
	 * recreates it on every parse.
	 */
	private SettingsAppInfo                    mSettingsAppInfo           = null;
	/**
	 * Items built from the settings file's Item elements. A list box item with several selected
	 * entries is expanded into consecutive entries that share one id. Result parsing finds its
	 * entries by that id and then walks them by index.
	 */
	private ArrayList<SettingsItemInfo>        mSettingsItemInfoList      = null;
	/**
	 * Single preview model that is reused across parses. Each parsing section clears its own part
	 * before refilling it, so stale data survives only in sections that are skipped.
	 */
	private SettingsClockPreviewInfo           mSettingsClockPreviewInfo  = new SettingsClockPreviewInfo();
	
	/**
	 * Decoded preview bitmaps, filled by storeBitmap. initClockBitmapStorage replaces this object
	 * rather than reusing it.
	 */
	private ClockBitmapStorage mClockBitmapStorage = new ClockBitmapStorage();

	/**
	 * The private constructor and the holder class give a single instance. The JVM creates it
	 * once, when the holder class is first initialized by the first getInstance call. The fields
	 * themselves carry no locking.
	 */
	private SettingsParser() {}
	private static final class SettingsParserHolder { private static final SettingsParser settingsParser = new SettingsParser(); }
	public static SettingsParser getInstance() { return SettingsParserHolder.settingsParser; }

	/**
	 * Log tag. The constants that follow are the element names, attribute names and attribute
	 * values that the parsers read and makeResultXML writes.
	 */
	public final static String TAG = SettingsParser.class.getSimpleName();
	public final static String TAG_APPLICATION = "Application";
	public final static String TAG_PACKAGE_NAME = "PackageName";
	public final static String TAG_DISPLAY_NAME = "DisplayName";
	public final static String TAG_PREVIEW = "Preview";
	public final static String TAG_ALL_LIST = "AllList";
	public final static String TAG_ITEM = "Item";
	public final static String TAG_TITLE = "Title";
	public final static String TAG_SUBTITLE = "SubTitle";
	public final static String TAG_RESULT = "Result";
	public final static String TAG_SELECTED_LIST = "SelectedList";
	public final static String TAG_DISPLAY_INFORMATION = "DisplayInformation";
	public final static String TAG_FRAGMENT = "Fragment";
	public final static String TAG_VIEW = "View";
	
	public final static String TAG_BACKGROUNDS = "Backgrounds";
	public final static String TAG_BACKGROUND = "Background";
	public final static String TAG_IMAGE_FILE_NAME = "ImageFileName";
	
	public final static String TAG_COMPLICATION = "Complication";
	public final static String TAG_COMPLICATION_BG = "ComplicationBG";
	public final static String TAG_DATE_BUTTON = "DateButton";
	
	public final static String TAG_DIAL = "Dial";
	public final static String TAG_CLOCKHANDS = "ClockHands";
	public final static String TAG_HOUR = "Hour";
	public final static String TAG_MAIN_TEXTURE = "MainTexture";
	public final static String TAG_SHADOW_TEXTURE = "ShadowTexture";
	public final static String TAG_BAR_TEXTURE = "BarTexture";
	public final static String TAG_MIN = "Min";
	public final static String TAG_SEC = "Sec";
	public final static String TAG_CLOCKHAND = "ClockHand";
	public final static String TAG_SAMPLER = "Sampler";
	
	public final static String TAG_FONT = "Font";
	public final static String TAG_TYPEFACES = "Typefaces";
	public final static String TAG_TYPEFACE = "Typeface";
	public final static String TAG_COLOR = "Color";
	public final static String TAG_COLOR_TABLES = "ColorTables";
	public final static String TAG_COLOR_TABLE = "ColorTable";
	public final static String TAG_COLOR_FLOW_TABLE = "ColorFlowTable";
	public final static String TAG_COLOR_FLOW_TABLES = "ColorFlowTables";
	public final static String TAG_COLOR_FLOW = "ColorFlow";
	public final static String TAG_PRE_COLOR = "PreColor";
	public final static String TAG_POST_COLOR = "PostColor";
	public final static String TAG_CLOCK_STYLE = "ClockStyle";
	public final static String TAG_STYLE = "Style";
	public final static String TAG_D_DAY = "D-Day";
	public final static String TAG_DATE = "Date";
	public final static String TAG_TEXT = "Text";
	public final static String TAG_SHORTCUT = "Shortcut";
	public final static String TAG_PKG_ID = "PkgId";
	public final static String TAG_VIEW_ITEM = "ViewItem";
	
	public final static String TAG_SCREEN = "Screen";
	
	public final static String TAG_COLOR_IMAGES = "ColorImages";
	public final static String TAG_COLOR_IMAGE = "ColorImage";
	
	public final static String TAG_CLOCK_TYPE = "ClockType";
	public final static String TAG_GALLERY_IMAGES = "GalleryImages";
	public final static String TAG_GALLERY_IMAGE = "GalleryImage";
	public final static String TAG_SHOW_DATE = "ShowDate";
	
	/**
	 * Attribute names read from the settings XML elements. The r, g, b and a values are kept as
	 * strings and passed unchanged into Color objects.
	 */
	public final static String ATTRIBUTE_NAME_ID = "id";
	
	public final static String ATTRIBUTE_NAME_FROM = "from";
	public final static String ATTRIBUTE_NAME_TO = "to";
	public final static String ATTRIBUTE_NAME_COLOR_R = "r";
	public final static String ATTRIBUTE_NAME_COLOR_G = "g";
	public final static String ATTRIBUTE_NAME_COLOR_B = "b";
	public final static String ATTRIBUTE_NAME_COLOR_A = "a";
	public final static String ATTRIBUTE_NAME_LOCATION = "location";
	
	public final static String ATTRIBUTE_NAME_LIST_TYPE = "list_type";
	public final static String ATTRIBUTE_NAME_USE_IMAGE = "usable_image";
	public final static String ATTRIBUTE_NAME_USE_SUB_LAYER = "usable_sub_layer";
	/**
	 * Values of the title_type and setting_type attributes. The parsers first map them to small
	 * integer cases and then switch on those cases.
	 */
	public final static String TITLE_TYPE_ATTRIBUTE="title_type";
	public final static String TITLE_TYPE_ATTRIBUTE_TITLE="title";
	public final static String SETTINGS_TYPE_ATTRIBUTE="setting_type";
	public final static String SETTINGS_TYPE_ATTRIBUTE_CATEGORY = "category";
	public final static String SETTINGS_TYPE_ATTRIBUTE_NO_ITEM = "noitem";
	public final static String SETTINGS_TYPE_ATTRIBUTE_CHECKBOX = "checkbox";
	public final static String SETTINGS_TYPE_ATTRIBUTE_SWITCH = "switch";
	public final static String SETTINGS_TYPE_ATTRIBUTE_INPUTBOX = "inputbox";
	public final static String SETTINGS_TYPE_ATTRIBUTE_LISTBOX = "listbox";
	public final static String SETTINGS_TYPE_ATTRIBUTE_CLOCK_HAND = "clock_hand";
	public final static String SETTINGS_TYPE_ATTRIBUTE_CLOCK_DIAL = "clock_dial";
	public final static String SETTINGS_TYPE_ATTRIBUTE_CLOCK_FONT = "clock_font";
	public final static String SETTINGS_TYPE_ATTRIBUTE_CLOCK_COLOR = "clock_color";
	public final static String SETTINGS_TYPE_ATTRIBUTE_BACKGROUND = "background";
	public final static String SETTINGS_TYPE_ATTRIBUTE_CLOCK_STYLE = "clock_style";

	public final static String ATTRIBUTE_NAME_PREVIEW = "preview";
	public final static String ATTRIBUTE_NAME_GROUP = "group";

	/**
	 * Attributes on the Preview and Background elements that name the initially selected entry or
	 * group, and that switch on the optional per-background id lists.
	 */
	public final static String ATTRIBUTE_NAME_SELECTED_DATE_BUTTON_ID = "selected_date_button_id";
	public final static String ATTRIBUTE_NAME_SELECTED_COMPLICATION_BG_ID = "selected_complication_bg_id";
	public final static String ATTRIBUTE_NAME_SELECTED_HAND_ID = "selected_hand_id";
	public final static String ATTRIBUTE_NAME_SELECTED_CLOCK_HANDS = "selected_clock_hands";
	public final static String ATTRIBUTE_NAME_SELECTED_DIAL = "selected_dial";
	public final static String ATTRIBUTE_NAME_SELECTED_FONT = "selected_font";
	public final static String ATTRIBUTE_NAME_SELECTED_STYLE = "selected_style";
	public final static String ATTRIBUTE_NAME_SELECTED_COLOR = "selected_color";
	public final static String ATTRIBUTE_NAME_SELECTED_BG = "selected_bg";
	public final static String ATTRIBUTE_NAME_GALLERY_MENU = "gallery_menu";
	public final static String ATTRIBUTE_NAME_CHANGEABLE_CLOCK_HAND = "changeable_clock_hand";
	public final static String ATTRIBUTE_NAME_CHANGEABLE_DATE_BUTTON = "changeable_date_button";
	public final static String ATTRIBUTE_NAME_CHANGEABLE_COMPLICATION_BG = "changeable_complication_bg";
	public final static String ATTRIBUTE_NAME_SHARE = "share";

	/**
	 * Entry point: resolves the settings and result paths for the current idle clock, parses the
	 * settings file, overlays the result file when it exists and is non-empty, and then fills the
	 * bitmap store. Early returns for a "null" file name, a missing settings file or a null
	 * document also skip storeBitmap. A caught parse or I/O exception falls through to
	 * storeBitmap.
	 */
	public void parseXML(Context context) {
		Log.i(TAG, "parseXML() - START");	
		mContext = context;
		
		// With a null context nothing is parsed, but storeBitmap still runs against whatever the
		// preview model already holds.
		if(mContext != null) {
			mDeviceId = HostManagerUtils.getCurrentDeviceID(mContext);
			mSettingFileName = ClockUtils.getIdleClockSetup(mContext).getSettingFileName();
			mSettingsXmlFileFullPath = ClockUtils.getGMDeviceFolderFullPath(mContext) + mSettingFileName;

			// Example: a settings file named "face_settings.xml" gives a result file named
			// "face_result.xml" in the same device folder.
			mResultFileName = this.getResultXMLFileName(mSettingFileName);
			mResultXmlFileFullPath = ClockUtils.getGMDeviceFolderFullPath(mContext) + mResultFileName;

			// Reset before any early return, so a failed parse leaves an empty item list rather
			// than the items of a previous clock.
			this.initSettingsItemInfoList();
			mSettingsAppInfo = new SettingsAppInfo();
			
			Log.d(TAG, ClockUtils.getIdleClockSetup(mContext).toString());
			// Compares against the literal text "null", which is what the setup reports when it
			// has no file name. Both paths are computed before this check, so they hold values
			// built from that text.
			if(ClockUtils.getIdleClockSetup(mContext).getSettingFileName().equals("null")) {
				Log.e(TAG, "SettingFileName is null!!!");
				Log.e(TAG, "Exit SettingsParser!!!");
				Log.i(TAG, "SettingsParser() Constructor - STOP, Parser is not working.");
				return;
			}

			File file_SettingsXml = new File(mSettingsXmlFileFullPath);
			File file_ResultXml = new File(mResultXmlFileFullPath);

			InputStream is_SettingsXml = null;
			InputStream is_ResultXml = null;

			try {
				// One builder parses both documents, one after the other.
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				
				// A missing settings file returns without parsing and without calling storeBitmap.
				if(!file_SettingsXml.exists()) {
					Log.e(TAG, "SettingFileName does not exist!!!");
					Log.e(TAG, "Exit SettingsParser!!!");
					Log.i(TAG, "SettingsParser() Constructor - STOP, Parser is not working.");
					return;
				}

				is_SettingsXml = new BufferedInputStream(new FileInputStream(file_SettingsXml));			
				Document settingsXML_Doc = builder.parse(is_SettingsXml, null);
				
				if(settingsXML_Doc != null) {
					mSettingRoot = settingsXML_Doc.getDocumentElement();
					// Clears the whole preview model before parsing, so sections that are skipped
					// later stay empty instead of keeping the previous clock's data.
					mSettingsClockPreviewInfo.clearAllInfoData();
					
					// Items are parsed before the preview. This fills the complication list and
					// the extra info list that PreviewTagParsing_ResultFile later looks up by
					// location and id.
					this.SettingsTagParsing_SettingsFile();
					this.PreviewTagParsing_SettingsFile();

					// Without a result file, the defaults from the settings file stand as the
					// current selection.
					if(file_ResultXml.exists()) {
						Log.i(TAG, "resultFile Exist!!!");

						// A zero-length result file is treated as having no saved choices. Parsing
						// it would throw a SAXException.
						if(file_ResultXml.length() > 0) {
							is_ResultXml = new BufferedInputStream(new FileInputStream(file_ResultXml));
							Document resultXML_Doc = builder.parse(is_ResultXml, null);

							if(resultXML_Doc != null) {
								mResultRoot = resultXML_Doc.getDocumentElement();
								// Item values such as checkbox states and list box selections are
								// restored first. The preview selections from the same document
								// are then applied on top of them.
								this.ResultTagParsing_ResultFile();
								this.PreviewTagParsing_ResultFile(mResultRoot);
							} else {
								Log.e(TAG, "resultXML_Doc is null!!!");
								Log.e(TAG, "Exit SettingsParser!!!");
								Log.i(TAG, "SettingsParser() Constructor - STOP, Parser is not working.");
								return;
							}
						} else {
							Log.e(TAG, "resultFile size is 0!!!");
							Log.e(TAG, "End of result.xml parsing!!!");
						}
					}
				} else {
					Log.e(TAG, "settingsXML_Doc is null!!!");
					Log.e(TAG, "Exit SettingsParser!!!");
					Log.i(TAG, "SettingsParser() Constructor - STOP, Parser is not working.");
					return;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace(); 
			} catch (ParserConfigurationException e) {
				e.printStackTrace(); 
			} catch (SAXException e) {
				e.printStackTrace(); 
			} catch (IOException e) {
				e.printStackTrace(); 
			} finally {
				// Both streams are closed here, including on the early returns inside the try,
				// because finally runs before a return leaves the method.
				if(is_SettingsXml != null) try { is_SettingsXml.close(); } catch(IOException e) { e.printStackTrace(); }
				if(is_ResultXml != null) try { is_ResultXml.close(); } catch(IOException e) { e.printStackTrace(); }
			}
		}

		// Reached after a full parse, after any caught exception, or when the context is null.
		this.storeBitmap();		
		Log.i(TAG, "parseXML() - END");
	}
	
	/**
	 * Rebuilds the bitmap store from the preview model in four passes: complication images, dials,
	 * clock hands and background previews. Each pass resolves file names against the clock
	 * resource folder. A missing file adds a 1x1 ARGB_4444 placeholder. In the dial, hand and
	 * background passes, a file that exists but fails to decode adds no entry, unlike in the
	 * complication pass. The method goes through getInstance, which is this same object.
	 */
	@SuppressWarnings("unused")
	public void storeBitmap() {
		Log.i(TAG, "storeBitmap()");
		
        SettingsParser settingsParsing = SettingsParser.getInstance();
        // Replaces the store first, so a second call does not append to the bitmaps of a previous
        // run.
        settingsParsing.initClockBitmapStorage();
        ClockBitmapStorage clockBitmapStorage = settingsParsing.getClockBitmapStorage();
		
        ArrayList<ClockExtraInfo> clockExtraInfoList;
		// This list is filled by the list box branch of SettingsTagParsing_SettingsFile. It stays
		// empty when the settings file has no list box item.
		clockExtraInfoList = settingsParsing.getSettingsClockPreviewInfo().getClockExtraInfoList();

		if(clockExtraInfoList != null) {
			int clockExtraInfoList_num = clockExtraInfoList.size();
			Log.d(TAG, "clockExtraInfoList_num : " + clockExtraInfoList_num);

			for(int i = 0; i < clockExtraInfoList_num; i++) {
				Bitmap temp_complicationBitmap = null;
				String clockExtraInfoFilePath = ClockUtils.getClockRscFolderFullPath(mContext) + clockExtraInfoList.get(i).getImageFileName();
				
				File clockExtraInfoFile = new File(clockExtraInfoFilePath);
				if(clockExtraInfoFile.exists()) {
					temp_complicationBitmap = BitmapFactory.decodeFile(clockExtraInfoFilePath);
					if(temp_complicationBitmap == null) {
						// A file that exists but cannot be decoded still gets a placeholder, so
						// the complication bitmaps keep one entry for each entry in the extra info
						// list.
						temp_complicationBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
					}
					clockBitmapStorage.addComplicationBitmap(temp_complicationBitmap);
				} else {
					temp_complicationBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
					clockBitmapStorage.addComplicationBitmap(temp_complicationBitmap);
				}
			}
		}

		// Dials come from the preview model. Their list stays empty when the settings Preview has
		// no selected_dial attribute.
		ArrayList<Dial> dialList = settingsParsing.getSettingsClockPreviewInfo().getDialsInfo().getDialList();
		if(dialList != null) {
			int dialList_num = dialList.size();
			Log.d(TAG, "dialList_num : " + dialList_num);
            String packageName  = ClockUtils.getIdleClockSetup(mContext).getPackageName();
            // For this one package, the dial bitmaps come from bundled drawables chosen by the
            // dial's preview name. For all other packages they are decoded from files.
            if(ClockUtils.CLOCK_TYPE_FITNESS_PRO4_FIT2.equals(packageName)) {
				Log.d(TAG, "packageName : " + packageName);
                     for (int i = 0; i < dialList_num; i++) {
                         Bitmap temp_dialBitmap = null;
                         String previewName = dialList.get(i).getPreview();

                        // The four checks run in order, and the first substring match picks the
                        // drawable. A preview name that matches none of them gets a placeholder,
                        // so every dial adds exactly one bitmap in this branch.
                        if (previewName.contains("gearmanager_preview_watch_e_bg_1")) {
                            temp_dialBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shealth_e_basic_bg);
                        } else if (previewName.contains("gearmanager_preview_watch_e_bg_2")) {
                            temp_dialBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shealth_e_dot_bg);
                        } else if (previewName.contains("gearmanager_preview_watch_e_bg_3")) {
                            temp_dialBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shealth_e_solid_bg);
                        } else if (previewName.contains("gearmanager_preview_watch_e_bg_4")) {
                            temp_dialBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.shealth_e_line_bg);
                        }

                        if (temp_dialBitmap != null) {
                            clockBitmapStorage.addDialBitmap(temp_dialBitmap);
                        } else {
                            temp_dialBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
                            clockBitmapStorage.addDialBitmap(temp_dialBitmap);
                        }
                    }
                } else {
                    for(int i = 0; i < dialList_num; i++) {
                        Bitmap temp_dialBitmap = null;
                        // The dial's preview attribute, not its image file name, is used as the
                        // file to decode.
                        String dialFilePath = ClockUtils.getClockRscFolderFullPath(mContext) + dialList.get(i).getPreview();

                        File dialFile = new File(dialFilePath);
                        if(dialFile.exists()) {
                            temp_dialBitmap = BitmapFactory.decodeFile(dialFilePath);
                            if(temp_dialBitmap != null) {
                                clockBitmapStorage.addDialBitmap(temp_dialBitmap);
                            }
                        } else {
                            temp_dialBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
                            clockBitmapStorage.addDialBitmap(temp_dialBitmap);
                        }
                    }
                }
            }

		// Hand bitmaps are decoded from each ClockHand's preview attribute. The texture file names
		// parsed for hour, minute and second are not used here.
		ArrayList<ClockHand> clockHandList = settingsParsing.getSettingsClockPreviewInfo().getClockHandsInfo().getClockHandList();
		if(clockHandList != null) {
			int clockHandList_num = clockHandList.size();
			Log.d(TAG, "clockHandList_num : " + clockHandList_num);

			for(int i = 0; i < clockHandList_num; i++) {
				Bitmap temp_clockHandsBitmap = null;
				String clockHandsFilePath = ClockUtils.getClockRscFolderFullPath(mContext) + clockHandList.get(i).getPreview();
				
				File clockHandsFile = new File(clockHandsFilePath);
				if(clockHandsFile.exists()) {
					temp_clockHandsBitmap = BitmapFactory.decodeFile(clockHandsFilePath);
					if(temp_clockHandsBitmap != null) {
						clockBitmapStorage.addHandsBitmap(temp_clockHandsBitmap);
					}
				} else {
					temp_clockHandsBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
					clockBitmapStorage.addHandsBitmap(temp_clockHandsBitmap);
				}
			}
		}
		
		
		/* bgPreviewList */
		ArrayList<String> bgPreviewList = settingsParsing.getSettingsClockPreviewInfo().getBGInfo().getPreviewList();
		// Background previews come from the preview attributes collected per background. That list
		// skips backgrounds without a preview attribute, so its indices can differ from those of
		// the background list.
		if(bgPreviewList != null) {
			int bgPreviewList_num = bgPreviewList.size();
			Log.d(TAG, "bgPreviewList_num : " + bgPreviewList_num);

			for(int i = 0; i < bgPreviewList_num; i++) {
				Bitmap temp_bgPreviewBitmap = null;

				String bgPreviewFilePath = ClockUtils.getClockRscFolderFullPath(mContext) + bgPreviewList.get(i);

				File bgPreviewFile = new File(bgPreviewFilePath);
				if(bgPreviewFile.exists()) {
					temp_bgPreviewBitmap = BitmapFactory.decodeFile(bgPreviewFilePath);
					if(temp_bgPreviewBitmap != null) {
						clockBitmapStorage.addBGPreviewBitmap(temp_bgPreviewBitmap);
					}
				} else {
					temp_bgPreviewBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
					clockBitmapStorage.addBGPreviewBitmap(temp_bgPreviewBitmap);
				}
			}
		}
	}
	
	/**
	 * Clears the old list before dropping it, so a list obtained earlier through
	 * getSettingsItemInfoList is emptied as well, not left holding stale items.
	 */
	private void initSettingsItemInfoList() {
		if(mSettingsItemInfoList != null) {
			mSettingsItemInfoList.clear();
			mSettingsItemInfoList = null;
		}
		mSettingsItemInfoList = new ArrayList<SettingsItemInfo>();
	}

	/**
	 * Parses the first Preview element of the settings file into the preview model, one section at
	 * a time: backgrounds, complication backgrounds, dials, hands, fonts, color tables, color
	 * flows, styles and color images. The whole body shares one try. A missing required element or
	 * a bad number throws, the exception is printed, and every later section is skipped and left
	 * as cleared.
	 */
	private void PreviewTagParsing_SettingsFile() {
		Log.i(TAG, "PreviewTagParsing_SettingsFile() - START");
		try {
			NodeList Settings_Background_NL = null;
			NodeList Settings_DialParent_NL = null;
			NodeList Settings_FontsParent_NL = null;
			NodeList Settings_ColorTables_NL = null;
			NodeList Settings_ColorFlowTable_NL = null;
			NodeList Settings_ClockStyle_NL = null;
			Element Temp_Preview_E = null;
			Element Temp_Complication_BG_E = null; 
			// A settings file without a Preview element makes this null, and the next access
			// throws into the outer catch.
			Temp_Preview_E = (Element)mSettingRoot.getElementsByTagName(TAG_PREVIEW).item(0);
			
			mSettingsClockPreviewInfo.clearBGInfo();
			// selected_bg is 1-based, and -1 means no selection. A non-numeric value throws
			// NumberFormatException and ends the method.
			int iSelectedBG = -1;
			String temp_SelectedBG = null;
			temp_SelectedBG = Temp_Preview_E.getAttribute(ATTRIBUTE_NAME_SELECTED_BG);
			if(null != temp_SelectedBG && !temp_SelectedBG.isEmpty()) 	
				iSelectedBG = Integer.parseInt(Temp_Preview_E.getAttribute(ATTRIBUTE_NAME_SELECTED_BG));
			
			// The first Background element is required. Its ImageFileName children become the
			// background list.
			Settings_Background_NL = ((Element)Temp_Preview_E.getElementsByTagName(TAG_BACKGROUND).item(0)).getElementsByTagName(TAG_IMAGE_FILE_NAME);
			// These flags are stored as raw attribute strings. The isChangeable checks in the loop
			// below read them back.
			mSettingsClockPreviewInfo.getBGInfo().setGalleryMenuState(((Element)Temp_Preview_E.getElementsByTagName(TAG_BACKGROUND).item(0)).getAttribute(ATTRIBUTE_NAME_GALLERY_MENU));
			mSettingsClockPreviewInfo.getBGInfo().setClockHandChangeableState(((Element)Temp_Preview_E.getElementsByTagName(TAG_BACKGROUND).item(0)).getAttribute(ATTRIBUTE_NAME_CHANGEABLE_CLOCK_HAND));
			mSettingsClockPreviewInfo.getBGInfo().setDateButtonChangeableState(((Element)Temp_Preview_E.getElementsByTagName(TAG_BACKGROUND).item(0)).getAttribute(ATTRIBUTE_NAME_CHANGEABLE_DATE_BUTTON));
			mSettingsClockPreviewInfo.getBGInfo().setComplicationBGChangeableState(((Element)Temp_Preview_E.getElementsByTagName(TAG_BACKGROUND).item(0)).getAttribute(ATTRIBUTE_NAME_CHANGEABLE_COMPLICATION_BG));
			int bgItemLength = Settings_Background_NL.getLength();
			Log.d(TAG, "bgItemLength : " + bgItemLength);
			// Each background always adds its text to the background list. Its id and preview are
			// added only when non-empty, so those lists can be shorter and out of step with it.
			// The hand, date button and complication background id lists get one entry per
			// background, even an empty one, whenever their flag is on.
			for(int i = 0; i < bgItemLength; i++){
				mSettingsClockPreviewInfo.getBGInfo().getBGList()
				.add(Settings_Background_NL.item(i).getTextContent());
				Log.d(TAG, "getBGList().add(Settings_Background_NL.item(" + i + ").getTextContent()) : " + Settings_Background_NL.item(i).getTextContent());
				if(((Element)Settings_Background_NL.item(i)).getAttribute(ATTRIBUTE_NAME_ID) != null && !(((Element)Settings_Background_NL.item(i)).getAttribute(ATTRIBUTE_NAME_ID).isEmpty())) {
					mSettingsClockPreviewInfo.getBGInfo().getBGIdList()
					.add(((Element)Settings_Background_NL.item(i)).getAttribute(ATTRIBUTE_NAME_ID));
					Log.d(TAG, "getBGIdList().add(Settings_Background_NL.item(" + i + ").getAttribute(ATTRIBUTE_NAME_ID)) : " + ((Element)Settings_Background_NL.item(i)).getAttribute(ATTRIBUTE_NAME_ID));
				}
				if(((Element)Settings_Background_NL.item(i)).getAttribute(ATTRIBUTE_NAME_PREVIEW) != null && !(((Element)Settings_Background_NL.item(i)).getAttribute(ATTRIBUTE_NAME_PREVIEW).isEmpty())) {
					mSettingsClockPreviewInfo.getBGInfo().getPreviewList()
					.add(((Element)Settings_Background_NL.item(i)).getAttribute(ATTRIBUTE_NAME_PREVIEW));
					Log.d(TAG, "getPreviewList().add(Settings_Background_NL.item(" + i + ").getAttribute(ATTRIBUTE_NAME_PREVIEW)) : " + ((Element)Settings_Background_NL.item(i)).getAttribute(ATTRIBUTE_NAME_PREVIEW));
				}
				if(mSettingsClockPreviewInfo.getBGInfo().isChangeableClockHand()) {
					mSettingsClockPreviewInfo.getBGInfo().getClockHandIdList()
					.add(((Element)Settings_Background_NL.item(i)).getAttribute(ATTRIBUTE_NAME_SELECTED_HAND_ID));
					Log.d(TAG, "getClockHandIdList().add(Settings_Background_NL.item(" + i + ").getAttribute(ATTRIBUTE_NAME_SELECTED_HAND_ID)) : " + ((Element)Settings_Background_NL.item(i)).getAttribute(ATTRIBUTE_NAME_SELECTED_HAND_ID));
				}
				if(mSettingsClockPreviewInfo.getBGInfo().isChangeableDateButton()) {
					mSettingsClockPreviewInfo.getBGInfo().getDateButtonIdList()
					.add(((Element)Settings_Background_NL.item(i)).getAttribute(ATTRIBUTE_NAME_SELECTED_DATE_BUTTON_ID));
					Log.d(TAG, "getDateButtonIdList().add(Settings_Background_NL.item(" + i + ").getAttribute(ATTRIBUTE_NAME_SELECTED_DATE_BUTTON_ID)) : " + ((Element)Settings_Background_NL.item(i)).getAttribute(ATTRIBUTE_NAME_SELECTED_DATE_BUTTON_ID));
				}
				if(mSettingsClockPreviewInfo.getBGInfo().isChangeableComplicationBG()) {
					mSettingsClockPreviewInfo.getBGInfo().getComplicationBGIdList()
					.add(((Element)Settings_Background_NL.item(i)).getAttribute(ATTRIBUTE_NAME_SELECTED_COMPLICATION_BG_ID));
					Log.d(TAG, "getComplicationBGIdList().add(Settings_Background_NL.item(" + i + ").getAttribute(ATTRIBUTE_NAME_SELECTED_COMPLICATION_BG_ID)) : " + ((Element)Settings_Background_NL.item(i)).getAttribute(ATTRIBUTE_NAME_SELECTED_COMPLICATION_BG_ID));					
				}
					
				// Example: selected_bg="2" matches the loop index 1, so the second ImageFileName
				// text becomes the selected background.
				if(iSelectedBG != -1) {
					if(iSelectedBG == (i+1)) {
						mSettingsClockPreviewInfo.getBGInfo().getSelectedBGList()
						.add(Settings_Background_NL.item(i).getTextContent());
						Log.d(TAG, "getSelectedBGList().add(Settings_Background_NL.item(" + i + ").getTextContent()) : " + Settings_Background_NL.item(i).getTextContent());
						// Called right after the selected entry is added. makeResultXML later
						// parses the stored wallpaper id as an integer for one package.
						mSettingsClockPreviewInfo.getBGInfo().setSelectedWallPaperId();
					}
				}
			}
			mSettingsClockPreviewInfo.clearComplicationBGsInfo();
			// The ComplicationBG element is read only when the background enables it. In that case
			// it is required, and its absence throws into the outer catch.
			if(mSettingsClockPreviewInfo.getBGInfo().isChangeableComplicationBG()) {
				Temp_Complication_BG_E = (Element)Temp_Preview_E.getElementsByTagName(TAG_COMPLICATION_BG).item(0);
				NodeList complicationBGImageFileNameItem_NL = Temp_Complication_BG_E.getElementsByTagName(TAG_IMAGE_FILE_NAME);
				int complicationBGImageFileNameItemLength = complicationBGImageFileNameItem_NL.getLength();
				Log.d(TAG, "complicationBGImageFileNameItemLength : " + complicationBGImageFileNameItemLength);
				
				for(int i = 0; i < complicationBGImageFileNameItemLength; i++){
					Element imageFileName_E = (Element)complicationBGImageFileNameItem_NL.item(i);
					String id = imageFileName_E.getAttribute(ATTRIBUTE_NAME_ID);
					String imageFileName = imageFileName_E.getTextContent();
					mSettingsClockPreviewInfo.getComplicationBGsInfo().getComplicationBGsList().add(new ComplicationBG(id, imageFileName));
					Log.d(TAG, "ComplicationBG("+i+") : "
							+ " / id : " + id
							+ " / imageFileName : " + imageFileName);
				}				
			}
			mSettingsClockPreviewInfo.clearDialsInfo();
			String temp_SelectedDial = Temp_Preview_E.getAttribute(ATTRIBUTE_NAME_SELECTED_DIAL);
			// Dials are parsed only when selected_dial is set. Otherwise the dial list stays empty
			// and storeBitmap adds no dial bitmaps.
			if(null != temp_SelectedDial && !temp_SelectedDial.isEmpty()) {
				mSettingsClockPreviewInfo.getDialsInfo().setSelectedGroup(temp_SelectedDial);
				Log.d(TAG, "selected_dial : " + temp_SelectedDial);
				
				// Collects every Dial element anywhere under Preview, in document order.
				Settings_DialParent_NL = Temp_Preview_E.getElementsByTagName(TAG_DIAL);
				int dialItemLength = Settings_DialParent_NL.getLength();
				Log.d(TAG, "dialItemLength : " + dialItemLength);
				for(int i = 0; i < dialItemLength; i++){
					Element dialItem_E = (Element)Settings_DialParent_NL.item(i);

					Dial dial = new Dial();
					dial.setId(dialItem_E.getAttribute(ATTRIBUTE_NAME_ID));
					dial.setGroup(dialItem_E.getAttribute(ATTRIBUTE_NAME_GROUP));
					dial.setPreview(dialItem_E.getAttribute(ATTRIBUTE_NAME_PREVIEW));
					dial.setImageFileName(dialItem_E.getTextContent());
					String strUsableImage = dialItem_E.getAttribute(ATTRIBUTE_NAME_USE_IMAGE);
					if(null != strUsableImage && !strUsableImage.isEmpty()) {
						// Only the exact value "yes" turns usable_image on. Any other value leaves
						// the dial's default.
						if(strUsableImage.equals("yes"))
							dial.setUsableImageState(true);
					}
					
					mSettingsClockPreviewInfo.getDialsInfo().getDialList().add(dial);
				}	
			} else {
				Log.e(TAG, "No Dial!!!");
			}
			mSettingsClockPreviewInfo.clearClockHandsInfo();
			String temp_SelectedClockHands = Temp_Preview_E.getAttribute(ATTRIBUTE_NAME_SELECTED_CLOCK_HANDS);
			if(null != temp_SelectedClockHands && !temp_SelectedClockHands.isEmpty()) {
				mSettingsClockPreviewInfo.getClockHandsInfo().setSelectedGroup(temp_SelectedClockHands);
				Log.d(TAG, "selected_clock_hands : " + temp_SelectedClockHands);
				
				// Each ClockHand must contain Hour and Min elements, or the cast element is null
				// and the access throws into the outer catch. Sec is optional.
				NodeList clockHandItem_NL = Temp_Preview_E.getElementsByTagName(TAG_CLOCKHAND);
				int clockHandItemLength = clockHandItem_NL.getLength();
				Log.d(TAG, "clockHandItemLength : " + clockHandItemLength);
				for(int i = 0; i < clockHandItemLength; i++) {
					// This is the same node as clockHandItem_NL.item(i), fetched again from a
					// fresh list.
					Element clockHandItem_E = (Element)Temp_Preview_E.getElementsByTagName(TAG_CLOCKHAND).item(i);
					String id = clockHandItem_E.getAttribute(ATTRIBUTE_NAME_ID);
					String group = clockHandItem_E.getAttribute(ATTRIBUTE_NAME_GROUP);
					String peview = clockHandItem_E.getAttribute(ATTRIBUTE_NAME_PREVIEW);
					ClockHand clockHand = new ClockHand();
					clockHand.setId(id);
					clockHand.setGroup(group);
					clockHand.setPreview(peview);
					
					NodeList clockHand_Hour_NL = ((Element)clockHandItem_E.getElementsByTagName(TAG_HOUR).item(0)).getElementsByTagName(TAG_IMAGE_FILE_NAME);
					int hourItemLength = clockHand_Hour_NL.getLength();
					Log.d(TAG, "hourItemLength : " + hourItemLength);
					for(int j = 0; j < hourItemLength; j++){
						Element imageFileName_E = (Element)clockHand_Hour_NL.item(j);
						String name = imageFileName_E.getAttribute(ATTRIBUTE_NAME_ID);
						// The id attribute picks the texture slot. Unknown ids are ignored, and a
						// repeated id overwrites the earlier file name.
						if(name.equals(TAG_MAIN_TEXTURE)) {
							clockHand.getHourTexture().setMainTexture(imageFileName_E.getTextContent());
						} else if(name.equals(TAG_SHADOW_TEXTURE)) {
							clockHand.getHourTexture().setShadowTexture(imageFileName_E.getTextContent());
						} else if(name.equals(TAG_BAR_TEXTURE)) {
							clockHand.getHourTexture().setBarTexture(imageFileName_E.getTextContent());
						}
						Log.d(TAG, "Settings_ClockHands_Hour_NL.item(" + j + ").getTextContent() : " + imageFileName_E.getTextContent());
					}

					NodeList clockHands_Min_NL = ((Element)clockHandItem_E.getElementsByTagName(TAG_MIN).item(0)).getElementsByTagName(TAG_IMAGE_FILE_NAME);
					int minItemLength = clockHands_Min_NL.getLength();
					for(int j = 0; j < minItemLength; j++){
						Element imageFileName_E = (Element)clockHands_Min_NL.item(j);
						String name = imageFileName_E.getAttribute(ATTRIBUTE_NAME_ID);
						if(name.equals(TAG_MAIN_TEXTURE)) {
							clockHand.getMinTexture().setMainTexture(imageFileName_E.getTextContent());
						} else if(name.equals(TAG_SHADOW_TEXTURE)) {
							clockHand.getMinTexture().setShadowTexture(imageFileName_E.getTextContent());
						} else if(name.equals(TAG_BAR_TEXTURE)) {
							clockHand.getMinTexture().setBarTexture(imageFileName_E.getTextContent());
						}

						Log.d(TAG, "Settings_ClockHands_Min_NL.item(" + j + ").getTextContent() : " + imageFileName_E.getTextContent());
					}

					NodeList Settings_ClockHands_Sec_NL = clockHandItem_E.getElementsByTagName(TAG_SEC);
					// Second-hand textures are read only when a Sec element exists, so hands
					// without one keep an empty second texture.
					if(Settings_ClockHands_Sec_NL != null && Settings_ClockHands_Sec_NL.getLength() > 0) {
						Settings_ClockHands_Sec_NL = ((Element)clockHandItem_E.getElementsByTagName(TAG_SEC).item(0)).getElementsByTagName(TAG_IMAGE_FILE_NAME);
						int secItemLength = Settings_ClockHands_Sec_NL.getLength();
						for(int j = 0; j < secItemLength; j++){
							Element imageFileName_E = (Element)Settings_ClockHands_Sec_NL.item(j);
							String name = imageFileName_E.getAttribute(ATTRIBUTE_NAME_ID);
							if(name.equals(TAG_MAIN_TEXTURE)) {
								clockHand.getSecTexture().setMainTexture(imageFileName_E.getTextContent());
							} else if(name.equals(TAG_SHADOW_TEXTURE)) {
								clockHand.getSecTexture().setShadowTexture(imageFileName_E.getTextContent());
							} else if(name.equals(TAG_BAR_TEXTURE)) {
								clockHand.getSecTexture().setBarTexture(imageFileName_E.getTextContent());
							}
							Log.d(TAG, "Settings_ClockHands_Sec_NL.item(" + j + ").getTextContent() : " + imageFileName_E.getTextContent());
						}
					}
					mSettingsClockPreviewInfo.getClockHandsInfo().getClockHandList().add(clockHand);
				}			
			} else {
				Log.e(TAG, "No Hands!!!");
			}
			mSettingsClockPreviewInfo.clearFontsInfo();
			String temp_SelectedFont = Temp_Preview_E.getAttribute(ATTRIBUTE_NAME_SELECTED_FONT);
			if(null != temp_SelectedFont && !temp_SelectedFont.isEmpty()) {
				mSettingsClockPreviewInfo.getFontsInfo().setSelectedGroup(temp_SelectedFont);
				Log.d(TAG, "selected_font : " + temp_SelectedFont);
				
				// When selected_font is set, a Typefaces element is required. Each Typeface
				// becomes a Font with its id, group and preview.
				Settings_FontsParent_NL = ((Element)Temp_Preview_E.getElementsByTagName(TAG_TYPEFACES).item(0)).getElementsByTagName(TAG_TYPEFACE);
				int temp_fontsItemLength = Settings_FontsParent_NL.getLength();
				Log.d(TAG, "typefaceLength : " + temp_fontsItemLength);
				for(int i = 0; i < temp_fontsItemLength; i++){
					Element fontsItem_E = (Element)Settings_FontsParent_NL.item(i);
					String id = fontsItem_E.getAttribute(ATTRIBUTE_NAME_ID);
					String group = fontsItem_E.getAttribute(ATTRIBUTE_NAME_GROUP);
					String peview = fontsItem_E.getAttribute(ATTRIBUTE_NAME_PREVIEW);
					Font font = new Font();
					font.setId(id);
					font.setGroup(group);
					font.setPreview(peview);
					mSettingsClockPreviewInfo.getFontsInfo().getFontList().add(font);
				}			
			} else {
				Log.e(TAG, "No Font!!!");
			}
			mSettingsClockPreviewInfo.clearColorTable();
			String temp_SelectedColor = Temp_Preview_E.getAttribute(ATTRIBUTE_NAME_SELECTED_COLOR);
			if(null != temp_SelectedColor && !temp_SelectedColor.isEmpty()) {
				mSettingsClockPreviewInfo.setSelectedColorIndex(temp_SelectedColor);
				Log.d(TAG, "selected_color : " + temp_SelectedColor);

				// The share attribute of the first ColorTables element is applied to every color
				// table that is built below.
				String temp_colorTableShareVlaue = ((Element)Temp_Preview_E.getElementsByTagName(TAG_COLOR_TABLES).item(0)).getAttribute(ATTRIBUTE_NAME_SHARE);
				// Collects every ColorTable under Preview, in document order. The first one is the
				// table that selected_color indexes into.
				Settings_ColorTables_NL = Temp_Preview_E.getElementsByTagName(TAG_COLOR_TABLE);
				int temp_colorTableItemLength = Settings_ColorTables_NL.getLength();
				Log.d(TAG, "colorTableLength : " + temp_colorTableItemLength);
				for(int i = 0; i < temp_colorTableItemLength; i++){
					Element colorTableItem_E = (Element)Settings_ColorTables_NL.item(i);
					String colorTableId = colorTableItem_E.getAttribute(ATTRIBUTE_NAME_ID);
					String colorTableGroup = colorTableItem_E.getAttribute(ATTRIBUTE_NAME_GROUP);
					
					Log.d(TAG, "colorTableId : " + colorTableId
							+ ", colorGroup : " + colorTableGroup
							+ ", colorShare : " + temp_colorTableShareVlaue);
					ColorTable colorTable = new ColorTable(colorTableId, colorTableGroup, temp_colorTableShareVlaue);

					NodeList Settings_Color_NL = colorTableItem_E.getElementsByTagName(TAG_COLOR);
					int colorItemLength = Settings_Color_NL.getLength();
					Log.d(TAG, "colorItemLength : " + colorItemLength);
					for(int j = 0; j < colorItemLength; j++){
						Element colorTable_Item_E = (Element)Settings_Color_NL.item(j);
						// Each Color keeps the id, the r, g, b and a attribute strings, and the
						// element text as the color code, all unconverted.
						colorTable.getColorList().add(new Color(colorTable_Item_E.getAttribute(ATTRIBUTE_NAME_ID),
																colorTable_Item_E.getAttribute(ATTRIBUTE_NAME_COLOR_R),
																colorTable_Item_E.getAttribute(ATTRIBUTE_NAME_COLOR_G),
																colorTable_Item_E.getAttribute(ATTRIBUTE_NAME_COLOR_B),
																colorTable_Item_E.getAttribute(ATTRIBUTE_NAME_COLOR_A),
																colorTable_Item_E.getTextContent()));
					}
					mSettingsClockPreviewInfo.getColorTablesList().add(colorTable);
				}
				/* the selected color is looked up by its index in the first color table */
				int color_table_id = Integer.parseInt(temp_SelectedColor);
				// An index past the end of the first table, or the absence of any table, throws.
				// The outer catch then skips the color flow, style and color image sections.
				mSettingsClockPreviewInfo.setSelectedColorValue(mSettingsClockPreviewInfo.getColorTablesList().get(0).getColorList().get(color_table_id));
			} else {
				Log.e(TAG, "No ColorTable!!!");
			}
			
			// Color flow tables are parsed whether or not a color is selected. This method does
			// not clear the flow list before appending to it.
			Settings_ColorFlowTable_NL = Temp_Preview_E.getElementsByTagName(TAG_COLOR_FLOW_TABLE);
			if(Settings_ColorFlowTable_NL != null && Settings_ColorFlowTable_NL.getLength() > 0) {
				int temp_colorFlowTableItemLength = Settings_ColorFlowTable_NL.getLength();
				Log.d(TAG, "colorFlowTableLength : " + temp_colorFlowTableItemLength);
				for(int i = 0; i < temp_colorFlowTableItemLength; i++){
					Element colorFlowTable_E = (Element)Settings_ColorFlowTable_NL.item(i);
					String mFrom = colorFlowTable_E.getAttribute(ATTRIBUTE_NAME_FROM);
					String mTo = colorFlowTable_E.getAttribute(ATTRIBUTE_NAME_TO);
					
					ColorFlowTable colorFlowTable = new ColorFlowTable(mFrom, mTo);
					
					NodeList Settings_ColorFlow_NL = colorFlowTable_E.getElementsByTagName(TAG_COLOR_FLOW);
					int temp_colorFlowItemLength = Settings_ColorFlow_NL.getLength();
					Log.d(TAG, "colorFlowLength : " + temp_colorFlowItemLength);
					for(int j = 0; j < temp_colorFlowItemLength; j++){
						// Each ColorFlow needs both a PreColor and a PostColor child. The Colors
						// built from them carry a null id.
						Element PreColor_E = (Element)((Element)Settings_ColorFlow_NL.item(j)).getElementsByTagName(TAG_PRE_COLOR).item(0);
						Element PostColor_E = (Element)((Element)Settings_ColorFlow_NL.item(j)).getElementsByTagName(TAG_POST_COLOR).item(0);

						colorFlowTable.addColorFlow(new Color(null, PreColor_E.getAttribute(ATTRIBUTE_NAME_COLOR_R), PreColor_E.getAttribute(ATTRIBUTE_NAME_COLOR_G),
																	PreColor_E.getAttribute(ATTRIBUTE_NAME_COLOR_B), PreColor_E.getAttribute(ATTRIBUTE_NAME_COLOR_A),
																	PreColor_E.getTextContent()),
									new Color(null, PostColor_E.getAttribute(ATTRIBUTE_NAME_COLOR_R), PostColor_E.getAttribute(ATTRIBUTE_NAME_COLOR_G),
											PostColor_E.getAttribute(ATTRIBUTE_NAME_COLOR_B), PostColor_E.getAttribute(ATTRIBUTE_NAME_COLOR_A),
											PostColor_E.getTextContent()));
					}
					mSettingsClockPreviewInfo.getColorFlowTable().add(colorFlowTable);
				}
			} else {
				Log.e(TAG, "No ColorFlowTable!!!");
			}
			
			mSettingsClockPreviewInfo.clearClockStyle();
			String temp_SelectedCStyle = Temp_Preview_E.getAttribute(ATTRIBUTE_NAME_SELECTED_STYLE);
			// The selected style group is stored on its own. Matching it against the parsed style
			// list is left to the preview model.
			if(null != temp_SelectedCStyle && !temp_SelectedCStyle.isEmpty()) {
				mSettingsClockPreviewInfo.setSelectedStyleGroup(temp_SelectedCStyle);
				Log.d(TAG, "selected_style : " + temp_SelectedCStyle);
			} 	
			
			Settings_ClockStyle_NL = Temp_Preview_E.getElementsByTagName(TAG_CLOCK_STYLE);
			if(Settings_ClockStyle_NL != null && Settings_ClockStyle_NL.getLength() > 0) {
				// Only Style elements under the first ClockStyle are used. The element text
				// becomes the style's group.
				NodeList Settings_Styles_NL = ((Element)Settings_ClockStyle_NL.item(0)).getElementsByTagName(TAG_STYLE);
				int temp_stylesItemLength = Settings_Styles_NL.getLength();
				
				for(int i = 0; i < temp_stylesItemLength; i++){
					Element stylesItem_E = (Element)Settings_Styles_NL.item(i);
								
					String id = stylesItem_E.getAttribute(ATTRIBUTE_NAME_ID);
					String peview = stylesItem_E.getAttribute(ATTRIBUTE_NAME_PREVIEW);
					String group = stylesItem_E.getTextContent();
					
					// getInstance returns this same object, so this adds to
					// mSettingsClockPreviewInfo.
					getInstance().getSettingsClockPreviewInfo().getStyleList().add(new Style(id, group, peview));
				}
			} else {
				Log.e(TAG, "No ClockStyle!!!");
			}
			
			mSettingsClockPreviewInfo.clearColorImages();
			
			NodeList Settings_ColorImages_NL = Temp_Preview_E.getElementsByTagName(TAG_COLOR_IMAGES);
			int temp_colorImagesItemLength = Settings_ColorImages_NL.getLength();
			Log.d(TAG, "colorImagesLength : " + temp_colorImagesItemLength);
			for(int i = 0; i < temp_colorImagesItemLength; i++) {
				ColorImages colorImages = new ColorImages();
				
				Element colorImages_E = (Element)Settings_ColorImages_NL.item(i);
				colorImages.setGroup(colorImages_E.getAttribute(ATTRIBUTE_NAME_GROUP));
			
				NodeList Settings_ColorImage_NL = colorImages_E.getElementsByTagName(TAG_COLOR_IMAGE);
				int temp_colorImageItemLength = Settings_ColorImage_NL.getLength();
				Log.d(TAG, "colorImageLength : " + temp_colorImageItemLength);
				for(int j = 0; j < temp_colorImageItemLength; j++) {
					ColorImage colorImage = new ColorImage();
					
					Element colorImage_E = (Element)Settings_ColorImage_NL.item(j);
					colorImage.setId(colorImage_E.getAttribute(ATTRIBUTE_NAME_ID));
					
					// The ColorImage is added before its file names are read. The list holds the
					// same object, so the names added below appear in it.
					colorImages.getColorImageList().add(colorImage);
					
					NodeList Settings_ImageFileName_NL = colorImage_E.getElementsByTagName(TAG_IMAGE_FILE_NAME);
					int temp_imageFileNameItemLength = Settings_ImageFileName_NL.getLength();
					Log.d(TAG, "imageFileNameLength : " + temp_imageFileNameItemLength);
					for(int k = 0; k < temp_imageFileNameItemLength; k++) {
						Element imageFileName_E = (Element)Settings_ImageFileName_NL.item(k);
						colorImage.getImageFileNameList().add(imageFileName_E.getTextContent());
					}
				}
				
				getInstance().getSettingsClockPreviewInfo().getColorImagesList().add(colorImages);	
			}
		}
		catch(Exception ex){ ex.printStackTrace(); }
		
		Log.i(TAG, "PreviewTagParsing_SettingsFile() - END");
	}
	
	/**
	 * Overlays the selections saved in a result document onto the preview model: background, dial
	 * group, hand group, font group, color, style and complications. Each lookup takes the first
	 * element with that tag anywhere under the given root. A missing element only logs and keeps
	 * the value from the settings file.
	 */
	public void PreviewTagParsing_ResultFile(Element result_root_element) {
		Log.i(TAG, "PreviewTagParsing_ResultFile() - START");
		
		if(result_root_element != null) {
			Element Temp_BG_E = (Element)result_root_element.getElementsByTagName(TAG_BACKGROUND).item(0);
			if(Temp_BG_E != null) {
				String selectedBG = Temp_BG_E.getTextContent();
				ArrayList<String> selectedBGPathList = new ArrayList<String>();
				selectedBGPathList.add(selectedBG);
				// The saved background path replaces the selected background list. The hands info
				// is passed along with it.
				mSettingsClockPreviewInfo.getBGInfo().setSelectedBGList(mSettingsClockPreviewInfo.getClockHandsInfo(), selectedBGPathList);
			} else {
				Log.e(TAG, "No Background!!!");		
			}
			// Stays empty when the result has no Dial element. It is also the key under which the
			// color below is stored, so a color without a saved dial is stored under the empty
			// key.
			String selectedDialPathDefault = "";
			Element Temp_Dial_E = (Element)result_root_element.getElementsByTagName(TAG_DIAL).item(0);
			if(Temp_Dial_E != null) {
				selectedDialPathDefault = Temp_Dial_E.getTextContent();
				mSettingsClockPreviewInfo.getDialsInfo().setSelectedGroup(selectedDialPathDefault);
			} else {
				Log.e(TAG, "No Dial!!!");	
			}
			
			Element Temp_ClockHands_E = (Element)result_root_element.getElementsByTagName(TAG_CLOCKHANDS).item(0);
			if(Temp_ClockHands_E != null) {
				String selctedClockHandsGroup = Temp_ClockHands_E.getTextContent();
				mSettingsClockPreviewInfo.getClockHandsInfo().setSelectedGroup(selctedClockHandsGroup);
			} else {
				Log.e(TAG, "No ClockHands!!!");
			}
			
			Element Temp_Font_E = (Element)result_root_element.getElementsByTagName(TAG_FONT).item(0);
			if(Temp_Font_E != null) {
				String selectedFontGroup = Temp_Font_E.getTextContent();
				mSettingsClockPreviewInfo.getFontsInfo().setSelectedGroup(selectedFontGroup);
			}
			
			Element Temp_Color_E = (Element)result_root_element.getElementsByTagName(TAG_COLOR).item(0);
			if(Temp_Color_E != null) {
				Color color = new Color(Temp_Color_E.getAttribute(ATTRIBUTE_NAME_ID),
										Temp_Color_E.getAttribute(ATTRIBUTE_NAME_COLOR_R),
										Temp_Color_E.getAttribute(ATTRIBUTE_NAME_COLOR_G),
										Temp_Color_E.getAttribute(ATTRIBUTE_NAME_COLOR_B),
										Temp_Color_E.getAttribute(ATTRIBUTE_NAME_COLOR_A),
										Temp_Color_E.getTextContent());
				Log.d(TAG, "PreviewTagParsing_ResultFile() - " + "selected_color : " + color.getId());
				// Keys the saved color by the dial group text. makeResultXML later reads it back
				// with the selected dial group.
				mSettingsClockPreviewInfo.setSelectedColor(selectedDialPathDefault, color);
			} else {
				Log.e(TAG, "No Color!!!");
			}

			Element Temp_Style_E = (Element)result_root_element.getElementsByTagName(TAG_STYLE).item(0);
			if(Temp_Style_E != null) {
				String selectedStyleGroup = Temp_Style_E.getTextContent();
				mSettingsClockPreviewInfo.setSelectedStyleGroup(selectedStyleGroup);
			} else {
				Log.e(TAG, "No Style!!!");
			}
			
			NodeList Result_Complication_NL = result_root_element.getElementsByTagName(TAG_COMPLICATION);
			int complicationItem_length = 0;
			if(Result_Complication_NL != null) {
				complicationItem_length = Result_Complication_NL.getLength();
				Log.d(TAG, "complicationItemLength : " + complicationItem_length);
			} else {
				Log.e(TAG, "No Complication!!!");	
			}
			
			ArrayList<ClockExtraInfo> clockExtraInfoList = getInstance().getSettingsClockPreviewInfo().getClockExtraInfoList();

			// Each Complication gives an id, a name from its text, a location and an optional
			// Shortcut PkgId. The id is then applied both to the preview complication and to any
			// list item at the same location.
			for(int i = 0; i < complicationItem_length; i++){
				Element Complication_E = (Element)Result_Complication_NL.item(i);
				
				String id = Complication_E.getAttribute(ATTRIBUTE_NAME_ID);
				String name = Complication_E.getTextContent();
				
				String pkgClassName = null;
				Element Shortcut_E = (Element)Complication_E.getElementsByTagName(TAG_SHORTCUT).item(0);
				if(Shortcut_E != null) {
					// A Shortcut without a PkgId child makes item(0) null and throws. No catch in
					// this method handles it, so it reaches the caller.
					pkgClassName = Shortcut_E.getElementsByTagName(TAG_PKG_ID).item(0).getTextContent();
				} else {
					Log.e(TAG, "shortcut is null!!!");
				}
				
				String location = Complication_E.getAttribute(ATTRIBUTE_NAME_LOCATION);
				Log.d(TAG, "id : " + id + " / name : " + name + " / location : " + location);						
				// shortcut ids may carry a trailing line or the package id; keep only the leading part
				if (id!= null && id.contains("shortcut")){
					Log.d(TAG, "id.contains(\"shortcut\")");
					if (id.contains("\n")){
						Log.d(TAG, "id.contains(\"\\n\")");
						// Example: the id "shortcut_a\nrest" becomes "shortcut_a".
						String[] tempArr = id.split("\n");
						id = tempArr[0];
						
					}
					if (pkgClassName!= null){
						if (id.contains(pkgClassName)){
							Log.d(TAG, "id.contains(pkgId)");
							// split treats pkgClassName as a regular expression, so a dot in it
							// matches any character. Example: the id "shortcut_x" followed by the
							// package id keeps only "shortcut_x". If the id starts with the
							// package id, the first part, and so the new id, is the empty string.
							String[] tempArr = id.split(pkgClassName);
							id = tempArr[0];
						}
					} else {
						Log.e(TAG, "pkgId is null!!!");
					}
					Log.e(TAG, "id = "+ id + ", location = " + location );
				}
				// The complication is looked up by location among those registered while parsing
				// the settings file. A location with no registered complication is skipped here,
				// but list items are still updated below.
				Complication complication = mSettingsClockPreviewInfo.getCurrentComplication(location);
				if(complication != null) {
					complication.setID(id);
					
					Element D_Day_E = (Element)Complication_E.getElementsByTagName(TAG_D_DAY).item(0);
					if(D_Day_E != null) {
						// A D-Day element must hold both Date and Text children, or the access
						// throws.
						String UTC_D_day = ((Element)D_Day_E.getElementsByTagName(TAG_DATE).item(0)).getTextContent();
						String hintText_D_day = ((Element)D_Day_E.getElementsByTagName(TAG_TEXT).item(0)).getTextContent();
						
						complication.setUTC_D_day(UTC_D_day);
						complication.setHintText_D_day(hintText_D_day);
					}
					if(Shortcut_E != null) {
						if(pkgClassName != null){
							complication.setShortcutAppClassName(pkgClassName);
						} else {
							Log.e(TAG, "pkgId is null!!!");
						}					
					} else {
						Log.e(TAG, "shortcut is null!!!");
					}
				}
				
				// Every item whose list entry has this location gets the new id. Its package and
				// display names come from the first extra info entry with the same id, and if no
				// entry matches, the old names are kept.
				Iterator<SettingsItemInfo> ite = mSettingsItemInfoList.iterator();
				while(ite.hasNext()) {
					SettingsItemInfo temp = ite.next();
					SettingsItemAppsClockListItem appsClockListItem = temp.getAppsClockListItem();
					if(appsClockListItem != null) {
						if(appsClockListItem.getLocation().equals(location)) {
							appsClockListItem.setID(id);
						
							Iterator <ClockExtraInfo> clockExtraInfo_list = clockExtraInfoList.iterator();
							while(clockExtraInfo_list.hasNext()) {
								ClockExtraInfo single_Info_temp = clockExtraInfo_list.next();
								if(single_Info_temp.getID().equals(id)) {
									appsClockListItem.setPackageName(single_Info_temp.getPackageName());
									appsClockListItem.setDisplayName(single_Info_temp.getDisplayName());
									break;
								}
							}								
						} else {
							continue;
						}
					}
				}
			}
		} else {
			Log.e(TAG, "mResultRoot is null!!!");
			Log.e(TAG, "result.xml is not exist!!!");
		}
		Log.i(TAG, "PreviewTagParsing_ResultFile - END");
	}

	/**
	 * Reads the application info and the Item elements of the settings file into
	 * mSettingsItemInfoList and the preview model. A MotherCondition element, when present,
	 * selects which branch's Items are used. A NullPointerException from a missing element shows
	 * an error toast. Any exception stops the remaining items, and the items added so far remain
	 * in the list.
	 */
	private void SettingsTagParsing_SettingsFile() {
		Log.i(TAG, "SettingsTagParsing_SettingsFile() - START");
		
		try {	
			String settingFile_Type = mSettingRoot.getAttribute("type");
			
			// PackageName, DisplayName and ClockType are required. A missing one is null here and
			// throws into the NullPointerException handler.
			Element settingFile_Package_Name_E = (Element) mSettingRoot.getElementsByTagName(TAG_PACKAGE_NAME).item(0);
			String settingFile_Package_Name = settingFile_Package_Name_E.getTextContent();
			Element settingFile_Display_Name_E = (Element)mSettingRoot.getElementsByTagName(TAG_DISPLAY_NAME).item(0);
			String settingFile_Display_Name = settingFile_Display_Name_E.getTextContent();		
			Element settingFile_ClockType_E = (Element)mSettingRoot.getElementsByTagName(TAG_CLOCK_TYPE).item(0);
			String settingFile_ClockType = settingFile_ClockType_E.getTextContent();
			Log.d(TAG, "settingFile_PackageName : " + settingFile_Package_Name);
			Log.d(TAG, "settingFile_DisplayName : " + settingFile_Display_Name);
			Log.d(TAG, "settingFile_ClockType : " + settingFile_ClockType);

			// get settings applications appInfo
			mSettingsAppInfo.setType(settingFile_Type);
			// The package name comes from the idle clock setup. The file's PackageName text is
			// only logged.
			mSettingsAppInfo.setPackageName(ClockUtils.getIdleClockSetup(mContext).getPackageName());
			// The DisplayName text is treated as a string resource name. When no such resource
			// exists, the text itself is used.
			mSettingsAppInfo.setDisplayName(this.getStringResourceByName(settingFile_Display_Name));
			
			if(settingFile_ClockType != null && !settingFile_ClockType.isEmpty()) {
				mSettingsClockPreviewInfo.setSelectedClockType(settingFile_ClockType);
				Log.d(TAG, "settingFile_ClockType : " + settingFile_ClockType);
			}		
			NodeList Settings_Information_NL = null;
			// A missing MotherCondition throws at the next line, and the catch falls back to every
			// Item of the root. Any other failure inside this block takes the same fallback, for
			// example a non-numeric minVersionCode or a missing onTrue or onFalse element.
			try {
				Element motherCondition_Element = (Element)mSettingRoot.getElementsByTagName("MotherCondition").item(0);
				String motherConditon_type = motherCondition_Element.getAttribute("type");
				String motherConditon_required_mother_packageName = motherCondition_Element.getAttribute("PackageName");
				String motherConditon_required_mother_versionCode = motherCondition_Element.getAttribute("minVersionCode");
				Log.d(TAG, "condition_type: " + motherConditon_type + ", condition_packageName: " + motherConditon_required_mother_packageName + ", condition_minVersionCode: " + motherConditon_required_mother_versionCode);
				// For any type other than RequiredMother, the node list stays null, and the method
				// returns below without adding any items.
				if( motherConditon_type.equals("RequiredMother") == true){
					double requiredPackageValue = -1;
					// Versions are compared as doubles. Example: with minVersionCode "120" and
					// version 130 installed, 120 <= 130 holds and the onTrue Items are used.
					requiredPackageValue = Double.valueOf(motherConditon_required_mother_versionCode);
					double currentVersionCode = -1;
					Boolean isInstalled = false;
					try{
						// This throws NameNotFoundException when the package is absent, which
						// selects the onFalse branch.
						mContext.getPackageManager().getApplicationInfo(motherConditon_required_mother_packageName, PackageManager.GET_META_DATA);
						currentVersionCode = mContext.getPackageManager().getPackageInfo(motherConditon_required_mother_packageName, PackageManager.GET_META_DATA).versionCode;
						isInstalled = true;
					}catch(PackageManager.NameNotFoundException e){
						Log.d(TAG, "RequiredMother >> NameNotFoundException not installed the requiredPackage");	
						isInstalled = false;
					}
					if( isInstalled == true && requiredPackageValue <= currentVersionCode){
						Log.d(TAG, "__ onTrue __");	
						Settings_Information_NL = ((Element)motherCondition_Element.getElementsByTagName("onTrue").item(0)).getElementsByTagName(TAG_ITEM);
					}else{
						Log.d(TAG, "__ onFalse __");							
						Settings_Information_NL = ((Element)motherCondition_Element.getElementsByTagName("onFalse").item(0)).getElementsByTagName(TAG_ITEM); 	
					}
				}
			}catch(Exception ex){
				Log.d(TAG, "Not exist MotherCondition !!");
				// getElementsByTagName on the root returns every Item descendant, including any
				// nested inside condition branches.
				Settings_Information_NL = mSettingRoot.getElementsByTagName(TAG_ITEM);
			}
			// Cleared before the null check, so an unrecognized condition type leaves the
			// complication list empty.
			mSettingsClockPreviewInfo.clearComplicationList();
			
			if(Settings_Information_NL == null){
				Log.e(TAG, "InformationNode is null!!!");
				return;
			}
			
			int settingFileInformationNodeCount = Settings_Information_NL.getLength();
			Log.d(TAG, "InformationNode_count : " + settingFileInformationNodeCount);

			for(int i=0; i<settingFileInformationNodeCount; i++) {
				Element item_E = (Element)Settings_Information_NL.item(i);

				String id = item_E.getAttribute("id");
				String title_type = item_E.getAttribute(TITLE_TYPE_ATTRIBUTE);
				String settings_type = item_E.getAttribute(SETTINGS_TYPE_ATTRIBUTE);
				String conditional = item_E.getAttribute("conditional");
				
				// A noitem entry ends the loop. This item and every Item after it are not added.
				if(settings_type.equals(SETTINGS_TYPE_ATTRIBUTE_NO_ITEM)) {
					break;
				}

				// Every processed Item needs a Title child.
				String title = (((Element)item_E.getElementsByTagName(TAG_TITLE).item(0)).getTextContent());
				
				SettingsItemInfo settingsItemInfo = new SettingsItemInfo();
				settingsItemInfo.setID(id);
				settingsItemInfo.setTitleType(title_type);
				settingsItemInfo.setSettingType(settings_type);
				settingsItemInfo.setTitle(title);
				settingsItemInfo.setConditional(conditional);
				
				// A non-empty conditional attribute requires a Condition child. Its type attribute
				// and text become the item's condition.
				if(conditional.length() > 0) {
					settingsItemInfo.setCondition(new SettingsCondition(((Element)item_E.getElementsByTagName("Condition").item(0)).getAttribute("type"),
																		((Element)item_E.getElementsByTagName("Condition").item(0)).getTextContent()));
				}
				if(title_type.equals(TITLE_TYPE_ATTRIBUTE_TITLE)) {
					
					int iSettingsItemCase = -1;
					switch(settings_type) {
						case SETTINGS_TYPE_ATTRIBUTE_CHECKBOX :
							iSettingsItemCase = 0;
							break;
						case SETTINGS_TYPE_ATTRIBUTE_INPUTBOX :
							iSettingsItemCase = 1;
							break;
						case SETTINGS_TYPE_ATTRIBUTE_CLOCK_DIAL :
							iSettingsItemCase = 2;
							break;
						case SETTINGS_TYPE_ATTRIBUTE_CLOCK_FONT :
							iSettingsItemCase = 3;
							break;
						case SETTINGS_TYPE_ATTRIBUTE_CLOCK_HAND :
							iSettingsItemCase = 4;
							break;
						case SETTINGS_TYPE_ATTRIBUTE_CLOCK_COLOR :
							iSettingsItemCase = 5;
							break;
						default:
							break;
					}
					
					// In the title layout, checkbox reads the checked state, inputbox reads the
					// subtitle, and the four clock types read a Fragment of View elements. Switch,
					// listbox and other types get only the common fields.
					switch(iSettingsItemCase) {
						case 0:
							Element Settings_CheckBox_E = ((Element)item_E.getElementsByTagName("CheckBox").item(0));
							String checked_value = Settings_CheckBox_E.getAttribute("checked");
							SettingsItemCheckBox checkBox = new SettingsItemCheckBox();
							checkBox.setChecked(checked_value);
							settingsItemInfo.setCheckBox(checkBox);
							break;
						case 1:
							Element Settings_SubTitle_E = (Element)item_E.getElementsByTagName(TAG_SUBTITLE).item(0);
							String subTitle = Settings_SubTitle_E.getTextContent();
							settingsItemInfo.setSubTitle(subTitle);
							break;
						case 2://clock_dial
						case 3://clock_font
						case 4://clock_hand
						case 5://clock_color
							Element Settings_Fragment_E = (Element)item_E.getElementsByTagName(TAG_FRAGMENT).item(0);
							NodeList Settings_View_NL = Settings_Fragment_E.getElementsByTagName(TAG_VIEW);
							int settingsItemDynamicFragmentListCount = Settings_View_NL.getLength();
							ArrayList<SettingsItemDynamicFragment>	settingsItemDynamicFragmentList = new ArrayList<SettingsItemDynamicFragment>();
							ArrayList<String> itemList = new ArrayList<String>();
							
							for(int j = 0; j < settingsItemDynamicFragmentListCount; j++) {
								Element temp_View_E = (Element) Settings_View_NL.item(j);
								// Each View gets its own list, so fragments do not share item
								// lists.
								itemList = new ArrayList<String>();
								
								String categoryName = temp_View_E.getAttribute("category_name");
								String viewType = temp_View_E.getAttribute("view_type");
								String itemType = temp_View_E.getAttribute("item_type");
								// A missing or non-numeric selected attribute throws
								// NumberFormatException. That is handled by the RuntimeException
								// catch without a toast and stops the remaining items.
								int selected = Integer.valueOf(temp_View_E.getAttribute("selected"));
								
								Log.d(TAG, "settingsItemDynamicFragmentList["+j+"] = "
										+ "/ categoryName : " + categoryName
										+ " / viewType : " + viewType
										+ " / itemType : " + itemType
										+ " / selected : " + selected);
								
								NodeList Settings_ViewItem_NL = temp_View_E.getElementsByTagName(TAG_VIEW_ITEM);
								if(Settings_ViewItem_NL != null) {
									int settingsViewItemListCount = Settings_ViewItem_NL.getLength();
									for(int k = 0; k < settingsViewItemListCount; k++) {
										itemList.add(Settings_ViewItem_NL.item(k).getTextContent());
										Log.d(TAG, "TAG_ViewItem_NL.item("+k+").getTextContent() : " + Settings_ViewItem_NL.item(k).getTextContent());
									}
								}
								settingsItemDynamicFragmentList.add(new SettingsItemDynamicFragment(categoryName, viewType, itemType, selected, itemList));
							}
							settingsItemInfo.setDynamicFragmentItemList(settingsItemDynamicFragmentList);
							break;
						default:
							break;
					}
				} 
				else {
					// The non-title layout requires a SubTitle. It is applied to the item after
					// the switch.
					Element temp_Settings_SubTitle_E = (Element)item_E.getElementsByTagName(TAG_SUBTITLE).item(0);
					String subTitle = temp_Settings_SubTitle_E.getTextContent();

					int iSettingsItemCase = -1;
					switch(settings_type) {
						case SETTINGS_TYPE_ATTRIBUTE_CHECKBOX : iSettingsItemCase = 0; break;
						case SETTINGS_TYPE_ATTRIBUTE_LISTBOX : iSettingsItemCase = 1; break;
						default: break;
					}
					
					switch(iSettingsItemCase) {
						case 0:
							Element Settings_CheckBox_E = (Element)item_E.getElementsByTagName("CheckBox").item(0);
							String check_id = Settings_CheckBox_E.getAttribute("id");
							String checkbox_checked = Settings_CheckBox_E.getAttribute("checked");
							SettingsItemCheckBox checkBox = new SettingsItemCheckBox();
							// The checkbox id is set only when the attribute is non-empty, so
							// makeResultXML writes an id attribute only in that case.
							if(!check_id.isEmpty()) {
								checkBox.setId(check_id);
							}
							checkBox.setChecked(checkbox_checked);
							
							NodeList Settings_CheckBox_Item = item_E.getElementsByTagName("CheckBoxItem");
							int CheckBoxItem_length = Settings_CheckBox_Item.getLength();
							// The CheckBoxItem texts are kept in order.
							// ResultTagParsing_ResultFile uses the first two of them as alternate
							// subtitles when the checked state changes.
							String[] string_checkBoxItem = new String[CheckBoxItem_length];
							
							for(int j = 0; j < CheckBoxItem_length; j++){
								Element Settings_CheckBoxItem = (Element)Settings_CheckBox_Item.item(j);
								string_checkBoxItem[j] = Settings_CheckBoxItem.getTextContent();
							}
							checkBox.setItem(string_checkBoxItem);
							settingsItemInfo.setCheckBox(checkBox);
							break;
						case 1:
							// The list_type attribute names the child tag to collect. Example:
							// list_type="App" reads the App children of AllList.
							Element Settings_AllList_E = (Element)item_E.getElementsByTagName(TAG_ALL_LIST).item(0);
							String temp_listType_all = Settings_AllList_E.getAttribute(ATTRIBUTE_NAME_LIST_TYPE);
							NodeList Settings_List_Apps_NL = Settings_AllList_E.getElementsByTagName(temp_listType_all);
							int appsCount = Settings_List_Apps_NL.getLength();
							// Cleared per list box item, so only the last list box item's entries
							// remain as extra info.
							mSettingsClockPreviewInfo.clearClockExtraInfoList();
							// Declared outside the loop, so an entry without an ImageFileName
							// reuses the previous entry's value, and a first such entry gets null.
							String strImageFileName = null;
							for(int j = 0; j < appsCount; j++){
								Element Settings_AppsItem_E = (Element)Settings_List_Apps_NL.item(j);
								
								String appId = Settings_AppsItem_E.getAttribute(ATTRIBUTE_NAME_ID);
								String packageName = Settings_AppsItem_E.getElementsByTagName(TAG_PACKAGE_NAME).item(0).getTextContent();
								String displayName = Settings_AppsItem_E.getElementsByTagName(TAG_DISPLAY_NAME).item(0).getTextContent();
								if(Settings_AppsItem_E.getElementsByTagName(TAG_IMAGE_FILE_NAME) != null &&
										Settings_AppsItem_E.getElementsByTagName(TAG_IMAGE_FILE_NAME).getLength() > 0) {
									strImageFileName = Settings_AppsItem_E.getElementsByTagName(TAG_IMAGE_FILE_NAME).item(0).getTextContent();

								}
								getInstance().getSettingsClockPreviewInfo().addClockExtraInfo(appId, packageName, displayName, strImageFileName);
							}
							Element Settings_SelectedList_E = (Element)item_E.getElementsByTagName(TAG_SELECTED_LIST).item(0);
							String temp_listType_selected = Settings_SelectedList_E.getAttribute(ATTRIBUTE_NAME_LIST_TYPE);
							NodeList Settings_List_Selected_NL = Settings_SelectedList_E.getElementsByTagName(temp_listType_selected);
							int selectedCount = Settings_List_Selected_NL.getLength();
							SettingsItemAppsClockListItem[] settingsItemAppsClockListItem = new SettingsItemAppsClockListItem[selectedCount];
							// The complications are rebuilt from the SelectedList entries, one per
							// location.
							mSettingsClockPreviewInfo.clearComplicationList();
							
							for(int j = 0; j < selectedCount; j++){
								Element Settings_SelectedItem_E = (Element)Settings_List_Selected_NL.item(j);
								
								String selectedId = Settings_SelectedItem_E.getAttribute(ATTRIBUTE_NAME_ID);								
								String location = Settings_SelectedItem_E.getAttribute(ATTRIBUTE_NAME_LOCATION);								
								String packageName = Settings_SelectedItem_E.getElementsByTagName(TAG_PACKAGE_NAME).item(0).getTextContent();								
								String displayName = Settings_SelectedItem_E.getElementsByTagName(TAG_DISPLAY_NAME).item(0).getTextContent();								
								// Each selected entry must contain PackageName, DisplayName and
								// Screen children.
								String screen = Settings_SelectedItem_E.getElementsByTagName(TAG_SCREEN).item(0).getTextContent();
								
								settingsItemAppsClockListItem[j] = new SettingsItemAppsClockListItem(selectedId, location, packageName, displayName, screen);//id, location, package_name, displayname, screen
								mSettingsClockPreviewInfo.addComplication(location, selectedId);
							}
							// With no selected entries the item is skipped entirely and is not
							// added to the list.
							if(selectedCount == 0) continue;
							// every selected entry but the last becomes its own copy of this item
							SettingsItemInfo[] array_settingsItemInfo = new SettingsItemInfo[selectedCount - 1];
							for(int l = 0; l < selectedCount - 1; l++) {
								// Example: with three selected entries, two copies get entries 0
								// and 1 and are added now. The original item gets entry 2 and is
								// added at the end of the loop, so the list keeps the selected
								// order.
								array_settingsItemInfo[l] = new SettingsItemInfo(settingsItemInfo);
								array_settingsItemInfo[l].setAppsClockListItem(settingsItemAppsClockListItem[l]);
								array_settingsItemInfo[l].setSubTitle(subTitle);
								mSettingsItemInfoList.add(array_settingsItemInfo[l]);
							}
							settingsItemInfo.setAppsClockListItem(settingsItemAppsClockListItem[selectedCount - 1]);
							break;
						default:
							break;
					}
					// Every non-title item gets its subtitle, including the original list box item
					// after its copies.
					settingsItemInfo.setSubTitle(subTitle);
				}
				mSettingsItemInfoList.add(settingsItemInfo);
			}		
		}
		catch (NullPointerException ex){
			ex.printStackTrace(); 
			try { this.showErrorToast(); } 
			catch (Exception e) { Log.d(TAG, e.toString()); }
		}
		catch (RuntimeException ex) { ex.printStackTrace(); }
		catch (Exception ex) { ex.printStackTrace(); }
		Log.i(TAG, "SettingsTagParsing_SettingsFile() - END");
	}

	/**
	 * Applies the Item elements of the result file to the already parsed settings items, which are
	 * matched by id. The checked states, input subtitles and list box selections are updated, and
	 * the complication list is rebuilt from the list box DisplayInformation entries. Any runtime
	 * failure is printed and stops the remaining result items.
	 */
	@SuppressWarnings("unused")
	private void ResultTagParsing_ResultFile() {
		Log.i(TAG, "ResultTagParsing_ResultFile() - START");
		try {
			NodeList resultXmlNodeList = mResultRoot.getElementsByTagName(TAG_ITEM);
			int resultXmlList_counts = resultXmlNodeList.getLength();
			Log.d(TAG, "resultXmlNodeList.getLength() : " + resultXmlNodeList.getLength());

			int findIndex = 0;
			Element Temp_CheckBox_E = null;
			for(int i = 0; i < resultXmlList_counts; i++) {
				Element item_E = (Element)resultXmlNodeList.item(i);

				String id = item_E.getAttribute("id");
				Log.d(TAG, "string_id : " + id);

				int settingItemList_Counts = mSettingsItemInfoList.size();
				Log.d(TAG, "mSettingsItemInfoList_count : " + settingItemList_Counts);
				
				findIndex = -1;
				for(int j = 0; j < settingItemList_Counts; j++) {
					// Takes the first settings item with this id. For a list box, that is the
					// first of its consecutive copies.
					if(mSettingsItemInfoList.get(j).getID().equals(id)) {
						findIndex = j;
						break;
					}
				}
				Log.i(TAG, "findIndex : " + findIndex);
				// A result item whose id is unknown to the settings file is ignored.
				if(findIndex == -1) continue;
					
				String title_type = item_E.getAttribute(TITLE_TYPE_ATTRIBUTE);
				String setting_type = item_E.getAttribute(SETTINGS_TYPE_ATTRIBUTE);
					
				if(title_type.equals(TITLE_TYPE_ATTRIBUTE_TITLE)) {
					int iSettingsItemCase = -1;
					switch(setting_type) {
						case SETTINGS_TYPE_ATTRIBUTE_CHECKBOX :
							iSettingsItemCase = 0;
							break;
						case SETTINGS_TYPE_ATTRIBUTE_CATEGORY :
							iSettingsItemCase = 1;
							break;
						default:
							break;
					}
					switch(iSettingsItemCase) {
						case 0:
							Temp_CheckBox_E = (Element)item_E.getElementsByTagName("CheckBox").item(0);
							String checked_value = Temp_CheckBox_E.getAttribute("checked");
							mSettingsItemInfoList.get(findIndex).getCheckBox().setChecked(checked_value);
							break;
						case 1:
							break;
						default:
							break;
					}
				}
				else {
					int iSettingsItemCase = -1;
					switch(setting_type) {
						case SETTINGS_TYPE_ATTRIBUTE_CHECKBOX : iSettingsItemCase = 0; break;
						case SETTINGS_TYPE_ATTRIBUTE_INPUTBOX : iSettingsItemCase = 1; break;
						case SETTINGS_TYPE_ATTRIBUTE_LISTBOX : iSettingsItemCase = 2; break;
						default: break;
					}
							
					switch(iSettingsItemCase) {
						case 0:
							Temp_CheckBox_E = (Element)item_E.getElementsByTagName("CheckBox").item(0);
							String Temp_checked = Temp_CheckBox_E.getAttribute("checked");
				
							// The subtitle switches only when the checked value actually changes.
							// Example: with items ["On","Off"], the subtitle "On" becomes "Off",
							// and any other subtitle becomes "On". A single item always becomes
							// the subtitle.
							if ( !mSettingsItemInfoList.get(findIndex).getCheckBox().getChecked().equals(Temp_checked) ) {
								mSettingsItemInfoList.get(findIndex).getCheckBox().setChecked(Temp_checked);
								String[] stringArray = mSettingsItemInfoList.get(findIndex).getCheckBox().getItem();				
								String subtitle = mSettingsItemInfoList.get(findIndex).getSubTitle();
								if(stringArray.length > 0)
								{
									if(stringArray[0].equals(subtitle) && stringArray.length > 1)
										mSettingsItemInfoList.get(findIndex).setSubTitle(stringArray[1]);			
									else
										mSettingsItemInfoList.get(findIndex).setSubTitle(stringArray[0]);
								}
							}
							break;
						case 1:
							Element Settings_SubTitle_E = (Element)item_E.getElementsByTagName(TAG_SUBTITLE).item(0);
							String subTitle = Settings_SubTitle_E.getTextContent();
							mSettingsItemInfoList.get(findIndex).setSubTitle(subTitle);
							break;
						case 2 :
							// Uses the first AllList of the whole settings document, not the one
							// inside the matching item.
							Element Settings_ListLocation_AllList_E = (Element)mSettingRoot.getElementsByTagName(TAG_ALL_LIST).item(0);
							String temp_listType = Settings_ListLocation_AllList_E.getAttribute(ATTRIBUTE_NAME_LIST_TYPE);
							NodeList Settings_List_Item = Settings_ListLocation_AllList_E.getElementsByTagName(temp_listType);
							
							NodeList Result_DisplayInformation_NL = item_E.getElementsByTagName(TAG_DISPLAY_INFORMATION);
							// The complications are rebuilt from the saved DisplayInformation
							// entries, in order.
							mSettingsClockPreviewInfo.clearComplicationList();
							for(int l = 0; l < Result_DisplayInformation_NL.getLength(); l++){
								Element Result_DisplayInformation = (Element)Result_DisplayInformation_NL.item(l);
								String result_id = Result_DisplayInformation.getAttribute("id");
								String temp_result_displayName = Result_DisplayInformation.getTextContent();
								String location = Result_DisplayInformation.getAttribute(ATTRIBUTE_NAME_LOCATION);
								String temp_settings_displayName = null;
								Element settings_packageNameElement = null;
								// This is a linear search by id. The package element keeps
								// whatever the last examined entry held, so when no id matches, it
								// is the last entry's package and the display name stays null.
								for(int k = 0; k < Settings_List_Item.getLength(); k++){
									Element Settings_Item = (Element)Settings_List_Item.item(k);
									String settings_id = Settings_Item.getAttribute("id");
								
									Element settings_displayNameElement = (Element)Settings_Item.getElementsByTagName(TAG_DISPLAY_NAME).item(0);
									settings_packageNameElement = (Element)Settings_Item.getElementsByTagName("PackageName").item(0);
								
									Log.i(TAG, "result_id : " + result_id);
									Log.i(TAG, "settings_id : " + settings_id);
									Log.i(TAG, "settings_displayElement : " + settings_displayNameElement.getTextContent());
									Log.i(TAG, "settings_packageNameElement : " + settings_packageNameElement.getTextContent());
									if(settings_id.equals(result_id)) {
										Log.i(TAG, "settings_id equal to result_id!!!");
										Log.i(TAG, "set settings_diplayName to result_displayName.");
										temp_settings_displayName = settings_displayNameElement.getTextContent();
										break;
									}
								}
								SettingsItemAppsClockListItem settingsItemAppsClockListItem = mSettingsItemInfoList.get(findIndex).getAppsClockListItem();
								if(settingsItemAppsClockListItem != null) {
									settingsItemAppsClockListItem.setID(result_id);
									if(settings_packageNameElement != null)
										settingsItemAppsClockListItem.setPackageName(settings_packageNameElement.getTextContent());
									settingsItemAppsClockListItem.setDisplayName(temp_settings_displayName);
									settingsItemAppsClockListItem.setLocation(location);
								} else {
									Log.e(TAG, "settingsItemAppsClockListItem is null!!!");
								}
								mSettingsItemInfoList.get(findIndex).setSubTitle(temp_settings_displayName);
								mSettingsClockPreviewInfo.addComplication(location, result_id);
								
								// The k-th DisplayInformation goes to the k-th consecutive copy.
								// Example: copies at indices 4, 5 and 6 receive the three entries.
								// Extra entries move on to the following item or past the end of
								// the list, which throws into the catch.
								findIndex++;
							}
							break;
					}
				}
			}		
		} catch (RuntimeException ex) { ex.printStackTrace(); }
		catch (Exception ex) { ex.printStackTrace(); }
		Log.i(TAG, "SettingsTagParsing_ResultFile() - END");
	}
	

	/**
	 * Builds a new result document: Application with its type, then PackageName, DisplayName,
	 * Preview and Result. Preview holds the clock type, background, colors, hands and style, plus
	 * the Dial, Font, Complication and ShowDate entries added per item. Result holds one Item per
	 * settings item, with list box copies merged. The document is written to the result path as
	 * indented UTF-8, overwriting any existing file. Parser, transformer and file-not-found errors
	 * are printed and rethrown, and other exceptions pass through.
	 */
	public void makeResultXML() throws Exception {
		Log.i(TAG, "makeResultXML()");
		FileOutputStream fos = null;
		Element resultRootForResult = null;
		try {			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc_result = builder.newDocument();
			
			String packageName = mSettingsAppInfo.getPackageName();
			String displayName = mSettingsAppInfo.getDisplayName();
			String clockType = mSettingsClockPreviewInfo.getSelectedClockType();
			
			Element applicationElement = doc_result.createElement(TAG_APPLICATION);
			doc_result.appendChild(applicationElement);
			applicationElement.setAttribute("type", mSettingsAppInfo.getType());
			
			Element packageNameElement = doc_result.createElement(TAG_PACKAGE_NAME);
			packageNameElement.setTextContent(packageName);
			applicationElement.appendChild(packageNameElement);
			
			Element displayNameElement = doc_result.createElement(TAG_DISPLAY_NAME);
			displayNameElement.setTextContent(displayName);
			applicationElement.appendChild(displayNameElement);
			
			Element previewElement = doc_result.createElement(TAG_PREVIEW);
			applicationElement.appendChild(previewElement);
			
			Element clockTypeElement = doc_result.createElement(TAG_CLOCK_TYPE);
			clockTypeElement.setTextContent(clockType);
			previewElement.appendChild(clockTypeElement);
			
			
			ArrayList<String> bgPathList = mSettingsClockPreviewInfo.getBGInfo().getSelectedBGList();
			Element backgroundElement = doc_result.createElement(TAG_BACKGROUND);
			// Only the first selected background is written, and only when one exists.
			if(bgPathList != null && !bgPathList.isEmpty()) {
				String bgPath = mSettingsClockPreviewInfo.getBGInfo().getSelectedBGList().get(0);
				
				backgroundElement.setTextContent(bgPath);
				previewElement.appendChild(backgroundElement);
				Log.d(TAG, "mSettingsAppInfo.getPackageName(): " + mSettingsAppInfo.getPackageName());
				// For this package, a Color is also written with the id one less than the
				// wallpaper id. Example: wallpaper id "3" gives id "2". A non-numeric wallpaper id
				// throws out of the method.
				if(mSettingsAppInfo.getPackageName().equals(ClockUtils.CLOCK_TYPE_COLOR_BAND_FIT2)) {	
					int wallPaperId = Integer.parseInt(mSettingsClockPreviewInfo.getBGInfo().getSelectedWallPaperId());
					Element colorElement = doc_result.createElement(TAG_COLOR);
					colorElement.setAttribute(ATTRIBUTE_NAME_ID, String.valueOf(wallPaperId-1));
					colorElement.setTextContent(mSettingsClockPreviewInfo.getBGInfo().getSelectedBGList().get(0));
					previewElement.appendChild(colorElement);
				}
			}		
			
			Dials temp_dials = mSettingsClockPreviewInfo.getDialsInfo();
			if(temp_dials != null) {
				String selectedDialGroup = temp_dials.getSelectedGroup();
				// The color is looked up by the selected dial group, matching how
				// PreviewTagParsing_ResultFile stored it. Nothing is written when none is found.
				Color temp_color = mSettingsClockPreviewInfo.getSelectedColor(selectedDialGroup);
				
				if(temp_color != null) {
					Element colorElement = doc_result.createElement(TAG_COLOR);
					colorElement.setAttribute(ATTRIBUTE_NAME_ID, temp_color.getId());
					colorElement.setAttribute(ATTRIBUTE_NAME_COLOR_R, temp_color.getR());
					colorElement.setAttribute(ATTRIBUTE_NAME_COLOR_G, temp_color.getG());
					colorElement.setAttribute(ATTRIBUTE_NAME_COLOR_B, temp_color.getB());
					colorElement.setAttribute(ATTRIBUTE_NAME_COLOR_A, temp_color.getA());
					colorElement.setTextContent(temp_color.getColorCode());
					previewElement.appendChild(colorElement);
				}
			}
			
			ClockHands temp_clockHands = mSettingsClockPreviewInfo.getClockHandsInfo();
			if(temp_clockHands != null) {
				String temp_selected_group = temp_clockHands.getSelectedGroup();
	
				if(temp_selected_group != null) {
					Element clockHandsElement = doc_result.createElement(TAG_CLOCKHANDS);
					clockHandsElement.setTextContent(temp_selected_group);
					previewElement.appendChild(clockHandsElement);
				}
			}
			Style temp_style = mSettingsClockPreviewInfo.getSelectedStyle();
			if(temp_style != null) {
				Element styleElement = doc_result.createElement(TAG_STYLE);
				styleElement.setAttribute(ATTRIBUTE_NAME_ID, temp_style.getId());
				styleElement.setTextContent(temp_style.getGroup());
				previewElement.appendChild(styleElement);
			}
			// Preview children appended later in the loop still land inside Preview, ahead of
			// Result in the output.
			resultRootForResult = doc_result.createElement(TAG_RESULT);
			applicationElement.appendChild(resultRootForResult);
			
			int settingsItemInfoListCount = mSettingsItemInfoList.size();
			for(int i = 0; i < settingsItemInfoListCount; i++) {
				SettingsItemInfo settingsItemInfo = mSettingsItemInfoList.get(i);
				String settings_type = mSettingsItemInfoList.get(i).getSettingType();

				Element item = doc_result.createElement(TAG_ITEM);
				
				// list box entries are merged into one result item further below
				boolean booleanItemCheck = settings_type.equals(SETTINGS_TYPE_ATTRIBUTE_LISTBOX);
				if(!booleanItemCheck) {
					resultRootForResult.appendChild(item);
				}
				// The attributes are set even on a list box element that is never attached. Only
				// its id is used, for the merge lookup below.
				item.setAttribute("id", settingsItemInfo.getID());
				item.setAttribute(TITLE_TYPE_ATTRIBUTE, settingsItemInfo.getTitleType());
				item.setAttribute(SETTINGS_TYPE_ATTRIBUTE, settingsItemInfo.getSettingType());
				
				int iSettingsTypeCase = -1;
				
				// clock_hand, clock_color and other types get only the id and type attributes in
				// Result.
				switch(settings_type) {
					case SETTINGS_TYPE_ATTRIBUTE_CHECKBOX : iSettingsTypeCase = 1; break;
					case SETTINGS_TYPE_ATTRIBUTE_SWITCH : iSettingsTypeCase = 2; break;
					case SETTINGS_TYPE_ATTRIBUTE_INPUTBOX : iSettingsTypeCase = 3; break;
					case SETTINGS_TYPE_ATTRIBUTE_LISTBOX : iSettingsTypeCase = 4; break;
					case SETTINGS_TYPE_ATTRIBUTE_CLOCK_DIAL : iSettingsTypeCase = 5; break;
					case SETTINGS_TYPE_ATTRIBUTE_CLOCK_FONT : iSettingsTypeCase = 6; break;
					default: break;
				}

				switch(iSettingsTypeCase) {
					case 1:
						Element checkBoxElement = doc_result.createElement("CheckBox");
						
						String checkbox_id = settingsItemInfo.getCheckBox().getId();
						String checkbox_checked = settingsItemInfo.getCheckBox().getChecked();
						
						if(checkbox_id != null) {
							checkBoxElement.setAttribute("id", checkbox_id);
						}
						checkBoxElement.setAttribute("checked", checkbox_checked);
						item.appendChild(checkBoxElement);
						break;
					// Writes the switch state both on the item and as a ShowDate element in
					// Preview.
					case 2:
						Element switchBtnElement = doc_result.createElement("SwitchButton");
						
						String switchBtn_id = settingsItemInfo.getSwitchBtn().getId();
						String switchBtn_checked = settingsItemInfo.getSwitchBtn().getSwitchChecked();
						
						if(switchBtn_id != null) {
							switchBtnElement.setAttribute("id", switchBtn_id);
						}
						switchBtnElement.setAttribute("switch_checked", switchBtn_checked);
						item.appendChild(switchBtnElement);
						
						Element showDateElement = doc_result.createElement("ShowDate");
						showDateElement.setTextContent(switchBtn_checked);
						previewElement.appendChild(showDateElement);
						break;
					case 3:
						// An input box with a null or empty subtitle is written without a SubTitle
						// child.
						if(settingsItemInfo.getSubTitle() != null && settingsItemInfo.getSubTitle().length() > 0) {
							Element subTitleElement = doc_result.createElement(TAG_SUBTITLE);
							subTitleElement.setTextContent(settingsItemInfo.getSubTitle());
							item.appendChild(subTitleElement);
						}
						break;
					case 4:
						// getElementsByTagName finds only elements already attached to the
						// document, so the first copy of a list box id gets a new Item appended
						// below, and later copies add to it. Example: three copies with id "7"
						// produce one Item with three DisplayInformation children.
						Element Result_ViewElement = item;
						boolean bItemExist = false;
						NodeList Temp_Result_NL = doc_result.getElementsByTagName(TAG_ITEM);
						for(int offset = 0; offset < Temp_Result_NL.getLength(); offset++) {
							Element Temp_Result_E = (Element)Temp_Result_NL.item(offset);
							if(Result_ViewElement.getAttribute("id").equals(Temp_Result_E.getAttribute("id"))) {
								Result_ViewElement = Temp_Result_E;
								bItemExist = true;
								break;
							}
						}

						SettingsItemAppsClockListItem settingsItemAppsClockListItem = settingsItemInfo.getAppsClockListItem();
						Element displayInformationElement = doc_result.createElement(TAG_DISPLAY_INFORMATION);
						displayInformationElement.setAttribute(ATTRIBUTE_NAME_ID, settingsItemAppsClockListItem.getID());
						displayInformationElement.setAttribute(ATTRIBUTE_NAME_LOCATION, settingsItemAppsClockListItem.getLocation());
						Element tempPackageNameElement = doc_result.createElement(TAG_PACKAGE_NAME);
						tempPackageNameElement.setTextContent(mSettingsItemInfoList.get(i).getAppsClockListItem().getPackageName());
						Log.d(TAG, "settingsItemAppsClockListItem.getPackageName() : " + settingsItemAppsClockListItem.getPackageName());
						displayInformationElement.appendChild(tempPackageNameElement);
						Element tempDisplayNameElement = doc_result.createElement(TAG_DISPLAY_NAME);
						tempDisplayNameElement.setTextContent(mSettingsItemInfoList.get(i).getAppsClockListItem().getDisplayName());
						Log.d(TAG, "settingsItemAppsClockListItem.getDisplayName() : " + settingsItemAppsClockListItem.getDisplayName());
						displayInformationElement.appendChild(tempDisplayNameElement);
						Result_ViewElement.appendChild(displayInformationElement);

						if(!bItemExist)
							resultRootForResult.appendChild(Result_ViewElement);
						
						// Each list box entry also adds a Complication to Preview, with the
						// package name as its text.
						Element complicationElement = doc_result.createElement(TAG_COMPLICATION);
						String complicationID = settingsItemAppsClockListItem.getID();
						String complicationLocation = settingsItemAppsClockListItem.getLocation();
						String complicationPackageName = settingsItemAppsClockListItem.getPackageName();
						complicationElement.setAttribute(ATTRIBUTE_NAME_ID, complicationID);
						complicationElement.setAttribute(ATTRIBUTE_NAME_LOCATION, complicationLocation);
						complicationElement.setTextContent(complicationPackageName);
						previewElement.appendChild(complicationElement);
						break;
					case 5://clock_dial
						if(temp_dials != null) {
							// A dial is written only when the dials model reports a selected dial.
							// Its text is the selected group.
							Dial temp_dial = temp_dials.getSelectedDial();
							
							if(temp_dial != null) {
								Element dialElement = doc_result.createElement(TAG_DIAL);
								dialElement.setAttribute(ATTRIBUTE_NAME_ID, temp_dial.getId());
								dialElement.setTextContent(temp_dials.getSelectedGroup());
								previewElement.appendChild(dialElement);
							}
						}
						break;
					case 6://clock_font
						Fonts temp_fonts = mSettingsClockPreviewInfo.getFontsInfo();
						if(temp_fonts != null) {
							Font temp_font = temp_fonts.getSelectedFont();
							if(temp_font != null) {
								Element fontElement = doc_result.createElement(TAG_FONT);
								fontElement.setAttribute(ATTRIBUTE_NAME_ID, temp_font.getId());
								fontElement.setTextContent(temp_fonts.getSelectedGroup());
	
								previewElement.appendChild(fontElement);					
							}
						}
						break;
					default:
						break;
				}
			}
			
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transFormer = transFactory.newTransformer();
			transFormer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transFormer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource domSource = new DOMSource(doc_result);
			// Created only after the whole document is built, so an exception while building
			// leaves the previous file untouched.
			fos = new FileOutputStream(new File(mResultXmlFileFullPath));
			
			transFormer.transform(domSource, new StreamResult(fos));
			
			Log.d(TAG, "File saved!");
		} catch(ParserConfigurationException ex1) { ex1.printStackTrace(); throw ex1; }
		catch(TransformerException ex2) { ex2.printStackTrace(); throw ex2; }
		catch(FileNotFoundException ex3) { ex3.printStackTrace(); throw ex3; }
		finally { if (fos != null) try { fos.close(); } catch (IOException e) { e.printStackTrace(); } }
	}

	/**
	 * Regenerates the result file and then sends it for installation. If generation throws,
	 * nothing is sent.
	 */
	public void sendSettingResultInfoForInstall(String deviceId) {
		Log.i(TAG, "sendSettingResultInfoForInstall()");
		try {
			this.makeResultXML();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		this.sendSettingResultForInstall(deviceId);
	}
	/**
	 * Same as the install variant, but it ends in the modify send.
	 */
	public void sendSettingResultInfoForModify(String deviceId) {
		Log.i(TAG, "sendSettingResultInfoForModify()");
		try {
			this.makeResultXML();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		this.sendSettingResultForModify(deviceId);
	}
	/**
	 * Does nothing when the result file does not exist. Otherwise it reads the file to its end and
	 * passes the stored device id, a fixed number, the given deviceId, the app's package and
	 * display names, and the result file name to the host manager.
	 */
	public void sendSettingResultForInstall (String deviceId)
	{
		Log.i(TAG, "sendSettingResultForInstall()");
		File resultFile = new File(mResultXmlFileFullPath);
		if(resultFile.exists()) {
			long fileLen = resultFile.length();
			int rLen = 0;
			FileInputStream fis2 = null;
			BufferedInputStream bis = null;
			try {
				Log.d(TAG, "sendSettingResultForInstall() getPath = " + resultFile.getPath());
				fis2 = new FileInputStream(resultFile);
				bis = new BufferedInputStream(fis2);
				byte[] buf1 = null;
				Log.d(TAG, "sendSettingResultForInstall() size of xml file = "+ fileLen);
				buf1 = new byte[(int)fileLen];
				try{
					while (( rLen = bis.read(buf1)) > 0)
					{
						// read through to the end of the file
					}
				}finally {
					fis2.close();
					bis.close();
				}
				Log.d(TAG, "sendSettingResultForInstall() len=" + rLen + " , -1 is OK");
				HostManagerInterface hmInterface = HostManagerInterface.getInstance();
				Log.d(TAG, "packageName = " + mSettingsAppInfo.getPackageName() + ", label = " + mSettingsAppInfo.getDisplayName() + ", mResultFileName = " + mResultFileName);
				// Only the result file's name is passed, not its contents or full path.
				hmInterface.sendSettingResultJSONDataFromAppForInstall(mDeviceId, 5037, deviceId, mSettingsAppInfo.getPackageName(), mSettingsAppInfo.getDisplayName(), mResultFileName);
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Mirrors sendSettingResultForInstall, but uses the modify call with its own fixed number.
	 */
	public void sendSettingResultForModify (String deviceId)
	{
		Log.i(TAG, "sendSettingResultForModify()");
		File resultFile = new File(mResultXmlFileFullPath);
		if(resultFile.exists()) {
			long fileLen = resultFile.length();
			int rLen = 0;
			FileInputStream fis2 = null;
			BufferedInputStream bis = null;
			try {
				Log.d(TAG, "sendSettingResultForModify() getPath = " + resultFile.getPath());
				fis2 = new FileInputStream(resultFile);
				bis = new BufferedInputStream(fis2);
				byte[] buf1 = null;
				Log.d(TAG, "sendSettingResultForModify() size of xml file = "+ fileLen);
				buf1 = new byte[(int)fileLen];
				try{
					while (( rLen = bis.read(buf1)) > 0)
					{
						// read through to the end of the file
					}
				}finally {
					fis2.close();
					bis.close();
				}
				Log.d(TAG, "sendSettingResultForModify() len=" + rLen + " , -1 is OK");
				HostManagerInterface hmInterface = HostManagerInterface.getInstance();
				Log.d(TAG, "packageName = " + mSettingsAppInfo.getPackageName() + ", label = " + mSettingsAppInfo.getDisplayName() + ", mResultFileName = " + mResultFileName);
				hmInterface.sendSettingResultJSONDataFromAppForModify(mDeviceId, 5040, deviceId, mSettingsAppInfo.getPackageName(), mSettingsAppInfo.getDisplayName(), mResultFileName);
			}catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Shows the error toast only when Utilities.DEBUGGABLE() returns true. The caller wraps this
	 * call in a try, so a failure here, such as calling from a thread without a looper, is only
	 * logged.
	 */
	private void showErrorToast() {
		Log.i(TAG, "showErrorToast()");
		if(Utilities.DEBUGGABLE()) {
			Toast.makeText(mContext, R.string.error_occurred, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Resolves a string resource by its name in this app's package. getIdentifier returns 0 when
	 * none exists, and then the name itself is returned. Example: "clock_title" gives its
	 * localized text if defined, and otherwise "clock_title".
	 */
	public String getStringResourceByName(String aString) {
		String packageName = mContext.getPackageName();
		int resId = mContext.getResources().getIdentifier(aString, "string", packageName);
		if(resId != 0) {
			return mContext.getString(resId);
		} else {
			return aString;
		}		
	}

	public SettingsAppInfo getSettingsAppInfo() { 
		return mSettingsAppInfo; 
	}
	
	/**
	 * Returns the live list. initSettingsItemInfo clears it on the next parse.
	 */
	public ArrayList<SettingsItemInfo> getSettingsItemInfoList() { 
		return mSettingsItemInfoList; 
	}

	public SettingsClockPreviewInfo getSettingsClockPreviewInfo() {
		return mSettingsClockPreviewInfo;
	}

	public ClockBitmapStorage getClockBitmapStorage() { 
		return mClockBitmapStorage; 
	}
	
	/**
	 * Clears the old store before replacing it, so any reference still held to the old store sees
	 * it emptied.
	 */
	public void initClockBitmapStorage() {
		mClockBitmapStorage.clearClockBitmapStorage();
		mClockBitmapStorage = new ClockBitmapStorage();
	}
	
	/**
	 * Splits on "_settings.xml", where the dot is a regular expression wildcard, and appends
	 * "_result.xml" to the part before the first match. Example: "watch_settings.xml" becomes
	 * "watch_result.xml", and a name without the suffix, such as "watch.xml", becomes
	 * "watch.xml_result.xml".
	 */
	public String getResultXMLFileName(String settingsXMLFileName) {
		Log.i(TAG, "getResultXMLFileName()");
		Log.i(TAG, "settingFileName : " + settingsXMLFileName);
		String temp[] = null;
		String resultXMLFileName = null;
		temp = settingsXMLFileName.split("_settings.xml");
		resultXMLFileName = temp[0] + "_result.xml";
		Log.i(TAG, "resultXMLFileName : " + resultXMLFileName);
		
		return resultXMLFileName;
	}
}

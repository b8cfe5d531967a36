package com.samsung.android.hostmanager.jsoncontroller;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.hostmanager.HMApplication;
import com.samsung.android.hostmanager.pm.log.Log;
import com.samsung.android.hostmanager.status.StatusUtils;
import com.samsung.android.hostmanager.utils.PrefUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Handles JSON-driven updates to the per-device app lists kept as shared preferences and XML
 * files.
 */
public class PMJSONReceiver implements JSONReceiver {
    private static final String TAG = "PM:PMJSONReceiver";

    /**
     * Clears an uninstalled package from the cached app lists and then calls manageSetup. Only
     * request types 0, 1 and 7 clear the preferences, but the XML list is updated for every
     * request type. Package types 1 and 6 share the clock files.
     */
    public void updateAppListOnUninstalled(int uninstallRequestType, String bPackageName, int packageType, String deviceId)
    {
        Log.i(TAG, "updateAppListOnUninstalled() - uninstallRequestType : " + uninstallRequestType + " / bPackageName : " + bPackageName +" / packageType : "+ packageType);

        String wearableModelName = PrefUtils.getPreferenceWithFilename(HMApplication.getAppContext(),deviceId,
                "bnr_wearableinfoforsamsungapps", "MODELNAME");
        SharedPreferences prefs = null;

        if (uninstallRequestType == 1 || uninstallRequestType == 0 || uninstallRequestType == 7) {
            switch (packageType) {
                case 1:
                case 6:
                    prefs = HMApplication.getAppContext().getSharedPreferences(wearableModelName + "_bnr_installed_" + "clock" + "_app", Context.MODE_PRIVATE);
                    break;

                case 3:
                    prefs = HMApplication.getAppContext().getSharedPreferences(wearableModelName + "_bnr_installed_" + "font" + "_app", Context.MODE_PRIVATE);
                    break;

                case 5:
                    prefs = HMApplication.getAppContext().getSharedPreferences(wearableModelName + "_bnr_installed_" + "ime" + "_app", Context.MODE_PRIVATE);
                    break;

                case 4:
                    prefs = HMApplication.getAppContext().getSharedPreferences(wearableModelName + "_bnr_installed_" + "tts" + "_app", Context.MODE_PRIVATE);
                    break;

                case 2:
                    prefs = HMApplication.getAppContext().getSharedPreferences(wearableModelName + "_bnr_installed_" + "wapp" + "_app", Context.MODE_PRIVATE);
                    break;

                default:
                    Log.d(TAG, "HandleWappsInstallResultResponse()-->No need to update shared pref for an unknown group-app.");
                    break;
            }

            //if this pType have a certain SharedPreferences(match)
            if(prefs != null) {
                // "empty" is the not-found sentinel, so a stored alias that is literally "empty"
                // is treated as missing. In that case nothing is removed.
                String appAlias = prefs.getString(bPackageName, "empty");
                if(appAlias.equals("empty")){
                    Log.d(TAG, "updateAppListOnUninstalled(), shared pref for " + appAlias + " can not be updated." );
                }
                else {
                    SharedPreferences.Editor edit = prefs.edit();
                    // The list holds both alias and package-name keys for each app, so both are
                    // removed together.
                    edit.remove(appAlias);
                    edit.remove(bPackageName);
                    // Editor changes are not visible until apply, so this read still sees the
                    // stored value.
                    String masterAppPkgName = prefs.getString(bPackageName + "_master_app_packagename", "empty");
                    if(!masterAppPkgName.equals("empty")) { //slave app case
                        edit.remove(bPackageName + "_master_app_name");
                        edit.remove(bPackageName + "_slave_app_name");
                        edit.remove(bPackageName + "_master_app_packagename");
                        edit.remove(bPackageName + "_master_app_deeplink");
                        // This key is stored under the master's package name, not the slave's.
                        edit.remove(masterAppPkgName + "_consumer_packagename");
                    }

                    edit.apply();
                    Log.d(TAG, "updateAppListOnUninstalled(), updated shared pref for " + appAlias );
                }
            }
        }

        String folderPath = null;
        switch (packageType) {
            case 1:
            case 6:
                folderPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "clocklist.xml", deviceId);
                break;

            case 3:
                folderPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "fontlist.xml", deviceId);
                break;

            case 5:
                folderPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "imelist.xml", deviceId);
                break;

            case 4:
                folderPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "ttslist.xml", deviceId);
                break;

            case 2:
                folderPath = StatusUtils.getDataFileDirAsType(HMApplication.getAppContext(), "wapplist.xml", deviceId);
                break;

            default:
                Log.d(TAG, "HandleWappsInstallResultResponse()-->No need to update applist.xml for an unknown group-app.");
                break;
        }

        // Parse, transform and IO errors are printed and swallowed. manageSetup still runs after a
        // failure.
        if (folderPath != null) {
            InputStream in= null;
            try {
                File targetXML = new File(folderPath);
                in = new BufferedInputStream(new FileInputStream(targetXML));
                Document doc= DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
                Element targetElem= null;
                NodeList child= doc.getElementsByTagName("item");
                int numOfItems = child.getLength();
                Log.d( TAG, "updateAppListOnUninstalled() - path : "+folderPath+" / nodelist_count : "+numOfItems);

                // Only the first item whose PackageName matches is handled. Items with no
                // PackageName child never match.
                for (int i= 0; i<numOfItems; i++) {
                    Element e= (Element) child.item(i);
                    Node k = e.getElementsByTagName("PackageName").item(0);
                    if (bPackageName.equals(k == null ? null : k.getTextContent())) {
                        targetElem= e;
                        break;
                    }
                }

                // Every type except TTS removes the matched element. TTS sets this to false and
                // may set it back.
                boolean forceRemove = true;
                if (targetElem != null) {
                    Node shownNode = null;
                    switch(packageType) {
                        case 1:
                        case 6:

                            shownNode = targetElem.getElementsByTagName("IsShown").item(0);
                            if (shownNode != null && "true".equals(shownNode.getTextContent())) {
                                // The first item in document order becomes the shown clock. This
                                // element may be the one that is about to be removed.
                                Element targetElement = (Element) child.item(0);
                                Log.d(TAG, "updateAppListOnUninstalled() - idle clock was removed. so, set new idle clock to " + targetElement.getElementsByTagName("PackageName").item(0).getTextContent());
                                targetElement.getElementsByTagName("IsShown").item(0).setTextContent("true");
                                // Type 6 is passed on as 1 only when the shown clock was removed.
                                // manageSetup below then sees 1 even though the call came in as 6.
                                packageType = 1;
                            }
                            break;

                        case 5: {

                            shownNode = targetElem.getElementsByTagName("IsShown").item(0);
                            if (shownNode != null && "true".equals(shownNode.getTextContent())) {
                                // The default IME and font are read from one preferences file that
                                // is not keyed by device.
                                SharedPreferences devinfo= HMApplication.getAppContext().getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
                                String def_ime_class= devinfo.getString("DEFAULT_IME_CLASSNAME", null);
                                Log.d(TAG, "updateAppListOnUninstalled(), idle ime was removed and default ime class: " + def_ime_class);
                                if (def_ime_class != null) {
                                    // Searches all items, including the one being uninstalled, for
                                    // the default class. If nothing matches, no item is left
                                    // shown.
                                    for (int i= 0; i<numOfItems; i++) {
                                        Element e= (Element) child.item(i);
                                        Node k = e.getElementsByTagName("ClassName").item(0);
                                        if (def_ime_class.equals(k == null ? null : k.getTextContent())) {
                                            Node subNode = e.getElementsByTagName("IsShown").item(0);
                                            // Older entries may lack IsShown, so it is created
                                            // before it is set.
                                            if (subNode == null) {
                                                subNode = doc.createElement("IsShown");
                                                e.appendChild(subNode);
                                                Log.d(TAG, "updateAppListOnUninstalled()-->IsShown tag was added for app: " + bPackageName);
                                            }
                                            subNode.setTextContent("true");
                                            Log.d(TAG, "updateAppListOnUninstalled(), default ime-->set shown status to true");
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        }

                        case 3: {

                            shownNode = targetElem.getElementsByTagName("IsShown").item(0);
                            if (shownNode != null && "true".equals(shownNode.getTextContent())) {
                                SharedPreferences devinfo= HMApplication.getAppContext().getSharedPreferences("bnr_deviceinfo", Context.MODE_PRIVATE);
                                String def_font_name= devinfo.getString("DEFAULT_FONT_FAMILYNAME", null);
                                Log.d(TAG, "updateAppListOnUninstalled(), idle font was removed and default font family: " + def_font_name);
                                if (def_font_name != null) {
                                    for (int i= 0; i<numOfItems; i++) {
                                        Element e= (Element) child.item(i);
                                        Node k = e.getElementsByTagName("FamilyName").item(0);
                                        if (def_font_name.equals(k == null ? null : k.getTextContent())) {
                                            Node subNode = e.getElementsByTagName("IsShown").item(0);
                                            // Older entries may lack IsShown, so it is created
                                            // before it is set.
                                            if (subNode == null) {
                                                subNode = doc.createElement("IsShown");
                                                e.appendChild(subNode);
                                                Log.d(TAG, "updateAppListOnUninstalled()-->IsShown tag was added for app: "+bPackageName);
                                            }
                                            subNode.setTextContent("true");
                                            Log.d(TAG, "updateAppListOnUninstalled(), default clock-->set shown status to true");
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        }

                        case 2:
                            break;

                        case 4:

                            // These preferences are opened again here, even if the request type
                            // skipped the cleanup above.
                            SharedPreferences ttshared = HMApplication.getAppContext().getSharedPreferences(wearableModelName + "_bnr_installed_" + "tts" + "_app", Context.MODE_PRIVATE);
                            // The entry is dropped only when the stored flag is exactly "false". A
                            // missing flag defaults to "true", so the entry is kept and marked not
                            // installed.
                            boolean preFlag = "false".equals(ttshared.getString(bPackageName + "_pre_list_flag", "true"));

                            SharedPreferences.Editor ttseditor = ttshared.edit();
                            // The flag is always cleared, whichever branch runs below, so a second
                            // uninstall of the same package reads the default.
                            ttseditor.remove(bPackageName + "_pre_list_flag");
                            ttseditor.apply();
                            forceRemove = false;

                            if (preFlag) {
                                forceRemove = true;
                            } else {
                                // Older entries may lack IsInstalled, so the tag is added before
                                // it is set to false.
                                shownNode = targetElem.getElementsByTagName("IsInstalled").item(0);
                                if (shownNode == null) {
                                    shownNode = doc.createElement("IsInstalled");
                                    targetElem.appendChild(shownNode);
                                    Log.d(TAG, "updateAppListOnUninstalled()-->IsInstalled tag was added for app: " + bPackageName);
                                }
                                shownNode.setTextContent("false");
                                Log.d(TAG, "updateAppListOnUninstalled()-->IsInstalled tag was set to false for app: " + bPackageName);
                            }
                            break;

                        default:
                            Log.d(TAG, "updateAppListOnUninstalled()-->No need to update nodes in applist.xml for an unknown group-app.");
                            break;
                    }

                    // Runs after the shown state has been moved to another item. The removed
                    // element's own IsShown value no longer matters.
                    if (forceRemove) targetElem.getParentNode().removeChild(targetElem);
                }

                // The file is rewritten even when no matching item was found. In that case the
                // content is re-serialized unchanged.
                Transformer tran= TransformerFactory.newInstance().newTransformer();
                tran.transform( new DOMSource(doc), new StreamResult(targetXML));
            } catch (ParserConfigurationException e1) {
                e1.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            } catch (DOMException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the reader whether or not the parse or the write succeeded.
                if(in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        manageSetup(packageType, deviceId);
    }

    /**
     * Builds the per-device-type directory, ending with a separator. For example, files dir
     * "/data/x/files" and type "t" give "/data/x/files/t/".
     */
    public static String getInternalPathForDeviceType(Context pContext, String deviceType) {
        String path = getInternalFilePath(pContext) + File.separator + StatusUtils.getDeviceType(deviceType) + File.separator;

        Log.i(TAG, "getInternalPathForDeviceType "+path);
        return path;
    }

    public static String getInternalFilePath(Context pContext) {
        return pContext.getFilesDir().getPath();
    }
}

package com.samsung.android.hostmanager.wallpaper;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The gallery background list (HomeBackground_Gallery.xml): the gallery image each clock shows,
 * one Clock element with PackageName and GalleryName per clock. It is made with the file's path or
 * with the Gallery folder that holds it. The file is read when the object is made; changes reach it
 * with writeBackgroundXML, and at once with removeBackground.
 */
public class HMHomeBackgroundXML {
    private static final String TAG = "HMHomeBackgroundXML";
    private static final String TAG_ROOT = "HomeBackground";
    private static final String TAG_CLOCK = "Clock";
    private static final String ATTR_PACKAGE_NAME = "PackageName";
    private static final String ATTR_GALLERY_NAME = "GalleryName";
    private static final String FILE_NAME = "HomeBackground_Gallery.xml";

    private final String mFilePath;
    private final ArrayList<String> mPackageNames = new ArrayList<String>();
    private final ArrayList<String> mGalleryNames = new ArrayList<String>();

    public HMHomeBackgroundXML(String filePath) {
        if (filePath.endsWith(File.separator)) {
            filePath += FILE_NAME;
        }
        mFilePath = filePath;
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList clocks = factory.newDocumentBuilder().parse(file).getElementsByTagName(TAG_CLOCK);
            for (int i = 0; i < clocks.getLength(); i++) {
                Element clock = (Element) clocks.item(i);
                mPackageNames.add(clock.getAttribute(ATTR_PACKAGE_NAME));
                mGalleryNames.add(clock.getAttribute(ATTR_GALLERY_NAME));
            }
        } catch (Exception e) {
            Log.e(TAG, "read " + filePath + ": " + e);
        }
    }

    public int getClockCount() {
        return mPackageNames.size();
    }

    public String getPackageName(int index) {
        return mPackageNames.get(index);
    }

    public String getGalleryName(int index) {
        return mGalleryNames.get(index);
    }

    public void updateBackground(String packageName, String galleryName) {
        int index = mPackageNames.indexOf(packageName);
        if (index < 0) {
            mPackageNames.add(packageName);
            mGalleryNames.add(galleryName);
        } else {
            mGalleryNames.set(index, galleryName);
        }
    }

    /** Whether the clock shows this gallery image as its background. */
    public boolean isSetBackground(String packageName, String galleryName) {
        int index = mPackageNames.indexOf(packageName);
        return index >= 0 && mGalleryNames.get(index).equals(galleryName);
    }

    public void removeBackground(String packageName) {
        int index = mPackageNames.indexOf(packageName);
        if (index >= 0) {
            mPackageNames.remove(index);
            mGalleryNames.remove(index);
            writeBackgroundXML();
        }
    }

    public void writeBackgroundXML() {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(TAG_ROOT);
            doc.appendChild(root);
            for (int i = 0; i < mPackageNames.size(); i++) {
                Element clock = doc.createElement(TAG_CLOCK);
                clock.setAttribute(ATTR_PACKAGE_NAME, mPackageNames.get(i));
                clock.setAttribute(ATTR_GALLERY_NAME, mGalleryNames.get(i));
                root.appendChild(clock);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(doc), new StreamResult(new File(mFilePath)));
        } catch (Exception e) {
            Log.e(TAG, "write " + mFilePath + ": " + e);
        }
    }
}

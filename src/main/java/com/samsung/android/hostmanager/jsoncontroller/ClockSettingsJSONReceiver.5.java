package com.samsung.android.hostmanager.jsoncontroller;

import android.util.Log;
import com.samsung.android.hostmanager.wearablesettings.SettingsClockPreviewInfo;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ClockHand;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Color;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorFlowTable;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorImage;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorImages;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ColorTable;
import com.samsung.android.hostmanager.wearablesettings.datamodels.ComplicationBG;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Dial;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Font;
import com.samsung.android.hostmanager.wearablesettings.datamodels.Style;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds a SettingsClockPreviewInfo from a watch face's settings XML file.
 */
public class ClockSettingsJSONReceiver implements JSONReceiver {
    private static final String TAG;

    /**
     * Reads the watch face's settings XML file and fills the preview information with
     * backgrounds, complication backgrounds, dials, clock hands, fonts, colors, color flows,
     * styles and color images.
     */
    private void PreviewTagParsing_SettingsFile(SettingsClockPreviewInfo previewInfo, String packageName, String watchFace_Name, String previewName) {
        try {
            Log.i(TAG, "PreviewTagParsing_SettingsFile() - START");

            // The settings file name comes from the watch face name. For example, "Classic" gives
            // "Classic_settings.xml".
            String fileName = watchFace_Name + "_settings.xml";
            File currentFile = new File(getDataFileDir(packageName, fileName));
            BufferedInputStream bufferedInputStream = null;

            try {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(currentFile));

                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                // Keep external entities in the settings file from being resolved
                try {
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // The parser does not support these features; go on with its defaults
                }
                DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                // The null system id gives the parser no base for resolving relative references in
                // the file.
                Document document = docBuilder.parse(bufferedInputStream, null);
                NodeList NL = document.getElementsByTagName("Preview");

                // Only the first Preview element is used. If there is none, this is null and the
                // next attribute read throws, which skips the whole parse.
                Element tagName_Preview = (Element)NL.item(0);

                // Each section is cleared before it is filled, so parsing the file again replaces
                // earlier results instead of appending to them.
                previewInfo.clearBGInfo();

                String bg_temp = tagName_Preview.getAttribute("selected_bg");
                // -1 means no background is selected. selected_bg is 1-based, so "2" selects the
                // second ImageFileName (i == 1). A non-numeric value throws NumberFormatException
                // before any background is read.
                int selectedBGTemp = -1;

                if(bg_temp != null && !bg_temp.isEmpty()) {
                    selectedBGTemp = Integer.parseInt(bg_temp);
                }

                String BackGround_menu_temp = null;
                String BackGround_ClockHand_Change_State_temp = null;
                String BackGround_DateButton_Change_State_temp = null;
                String BackGround_ComplicationBG_Change_State_temp = null;

                // A Background element is required. Without it the getAttribute call below throws.
                Element tagName_Preview_BackGround = (Element)tagName_Preview.getElementsByTagName("Background").item(0);
                BackGround_menu_temp = tagName_Preview_BackGround.getAttribute("gallery_menu");
                // The three changeable_* states must be set before the loop below, because the
                // loop reads them to decide which id lists to fill.
                previewInfo.getBGInfo().setGalleryMenuState(BackGround_menu_temp);

                BackGround_ClockHand_Change_State_temp = tagName_Preview_BackGround.getAttribute("changeable_clock_hand");
                previewInfo.getBGInfo().setClockHandChangeableState(BackGround_ClockHand_Change_State_temp);

                BackGround_DateButton_Change_State_temp = tagName_Preview_BackGround.getAttribute("changeable_date_button");
                previewInfo.getBGInfo().setDateButtonChangeableState(BackGround_DateButton_Change_State_temp);

                BackGround_ComplicationBG_Change_State_temp = tagName_Preview_BackGround.getAttribute("changeable_complication_bg");
                previewInfo.getBGInfo().setComplicationBGChangeableState(BackGround_ComplicationBG_Change_State_temp);

                // getElementsByTagName searches all descendants in document order, so nested
                // ImageFileName elements under Background are collected too.
                NodeList Settings_Background_NL = tagName_Preview_BackGround.getElementsByTagName("ImageFileName");
                int bgItemLength = Settings_Background_NL.getLength();
                Log.d(TAG, "bgItemLength" + " : " + bgItemLength);


                for( int i =0 ; i < bgItemLength; i ++ )
                {
                    Element Settings_Background_ImageFileName_Element = ((Element) Settings_Background_NL.item(i));

                    previewInfo.getBGInfo().getBGList().add(Settings_Background_NL.item(i).getTextContent());
                    Log.d(TAG, "getBGList().add(Settings_Background_NL.item("+ i + ").getTextContent())" + " : " + Settings_Background_NL.item(i).getTextContent());

                    // The id and preview lists grow only when the attribute is non-empty, so they
                    // can be shorter than the BG list and their indices need not match it.
                    String getAttTemp = Settings_Background_ImageFileName_Element.getAttribute("id");
                    if(getAttTemp != null && !getAttTemp.isEmpty())
                    {
                        previewInfo.getBGInfo().getBGIdList().add(Settings_Background_ImageFileName_Element.getAttribute("id"));
                        Log.d(TAG, "getBGIdList().add(Settings_Background_NL.item("+ i + ").getAttribute(ATTRIBUTE_NAME_ID))" + " : " + Settings_Background_ImageFileName_Element.getAttribute("id"));
                    }

                    getAttTemp = Settings_Background_ImageFileName_Element.getAttribute("preview");
                    if(getAttTemp != null && !getAttTemp.isEmpty())
                    {
                        previewInfo.getBGInfo().getPreviewList().add(Settings_Background_ImageFileName_Element.getAttribute("preview"));
                        Log.d(TAG, "getPreviewList().add(Settings_Background_NL.item("+ i + ").getAttribute(ATTRIBUTE_NAME_PREVIEW))" + " : " + Settings_Background_ImageFileName_Element.getAttribute("preview"));
                    }

                    // The hand, date button and complication BG id lists add the attribute even
                    // when it is empty. While a state is on, its list therefore stays
                    // index-aligned with the BG list.
                    if( previewInfo.getBGInfo().isChangeableClockHand() )
                    {
                        previewInfo.getBGInfo().getClockHandIdList().add(Settings_Background_ImageFileName_Element.getAttribute("selected_hand_id"));
                        Log.d(TAG, "getClockHandIdList().add(Settings_Background_NL.item("+ i + ").getAttribute(ATTRIBUTE_NAME_SELECTED_HAND_ID))" + " : " + Settings_Background_ImageFileName_Element.getAttribute("selected_hand_id"));
                    }

                    if( previewInfo.getBGInfo().isChangeableDateButton() )
                    {
                        previewInfo.getBGInfo().getDateButtonIdList().add(Settings_Background_ImageFileName_Element.getAttribute("selected_date_button_id"));
                        Log.d(TAG, "getDateButtonIdList().add(Settings_Background_NL.item("+ i + ").getAttribute(ATTRIBUTE_NAME_SELECTED_DATE_BUTTON_ID))" + " : " + Settings_Background_ImageFileName_Element.getAttribute("selected_date_button_id"));
                    }

                    if( previewInfo.getBGInfo().isChangeableComplicationBG() )
                    {
                        previewInfo.getBGInfo().getComplicationBGIdList().add(Settings_Background_ImageFileName_Element.getAttribute("selected_complication_bg_id"));
                        Log.d(TAG, "getComplicationBGIdList().add(Settings_Background_NL.item("+ i + ").getAttribute(ATTRIBUTE_NAME_SELECTED_COMPLICATION_BG_ID))" + " : " + Settings_Background_ImageFileName_Element.getAttribute("selected_complication_bg_id"));
                    }

                    if( selectedBGTemp != -1 )
                    {
                        // Since i + 1 differs on every pass, at most one background is added to
                        // the selected list per parse. The selected wallpaper id is set only after
                        // that add.
                        if( selectedBGTemp == i +1)
                        {
                            previewInfo.getBGInfo().getSelectedBGList().add(Settings_Background_NL.item(i).getTextContent());
                            Log.d(TAG, "getSelectedBGList().add(Settings_Background_NL.item("+ i + ").getTextContent())" + " : " + Settings_Background_NL.item(i).getTextContent());

                            previewInfo.getBGInfo().setSelectedWallPaperId();
                        }
                    }
                }

                // The complication BG list is cleared on every parse, but filled only when
                // changeable_complication_bg made the state true. In that case a ComplicationBG
                // element must exist.
                previewInfo.clearComplicationBGsInfo();
                if( previewInfo.getBGInfo().isChangeableComplicationBG() )
                {
                    NodeList Settings_ComplicationBG_NL = tagName_Preview.getElementsByTagName("ComplicationBG");
                    Element Settings_ComplicationBG_Element = (Element)Settings_ComplicationBG_NL.item(0);
                    NodeList Settings_ComplicationBG_ImageFileName_NL = Settings_ComplicationBG_Element.getElementsByTagName("ImageFileName");
                    int complicationBGImageFileNameItemLength = Settings_ComplicationBG_ImageFileName_NL.getLength();

                    String complicationBGId = null;
                    String complicationBGImageFileName = null;

                    Log.d(TAG, "complicationBGImageFileNameItemLength" + " : " + complicationBGImageFileNameItemLength);

                    for(int i = 0; i <complicationBGImageFileNameItemLength ; i++ )
                    {

                        Element Settings_ComplicationBG_ImageFileName_Element = ((Element) Settings_ComplicationBG_ImageFileName_NL.item(i));
                        complicationBGId = Settings_ComplicationBG_ImageFileName_Element.getAttribute("id");
                        complicationBGImageFileName = Settings_ComplicationBG_ImageFileName_Element.getTextContent();

                        previewInfo.getComplicationBGsInfo().getComplicationBGsList().add(new ComplicationBG(complicationBGId, complicationBGImageFileName));

                        Log.d(TAG, "ComplicationBG(" +i + ") :  / id : " + complicationBGId + " / imageFileName : " + complicationBGImageFileName);
                    }
                }

                previewInfo.clearDialsInfo();
                String selected_dial_temp = tagName_Preview.getAttribute("selected_dial");

                // Dials are read only when selected_dial is set. Otherwise the dial list stays
                // empty after the clear above.
                if( selected_dial_temp != null && !selected_dial_temp.isEmpty())
                {
                    previewInfo.getDialsInfo().setSelectedGroup(selected_dial_temp);
                    Log.d(TAG, "selected_dial" + " : " + selected_dial_temp);

                    // This collects every Dial under Preview at any depth, not only direct
                    // children.
                    NodeList Settings_Dial_NL = tagName_Preview.getElementsByTagName("Dial");
                    int dialItemLength = Settings_Dial_NL.getLength();
                    Dial dial;

                    Log.d(TAG, "dialItemLength" + " : " + dialItemLength);

                    for(int i = 0; i < dialItemLength; i ++) {

                        Element Settings_Dial_Element = ((Element) Settings_Dial_NL.item(i));

                        dial = new Dial();
                        dial.setId(Settings_Dial_Element.getAttribute("id"));
                        dial.setGroup(Settings_Dial_Element.getAttribute("group"));
                        dial.setPreview(Settings_Dial_Element.getAttribute("preview"));
                        dial.setImageFileName(Settings_Dial_Element.getTextContent());

                        String usableImageState_temp = Settings_Dial_Element.getAttribute("usable_image");

                        if( usableImageState_temp != null && !usableImageState_temp.isEmpty()) {
                            // Only the exact value "yes" sets the usable state. Any other value
                            // leaves the Dial's own default in place.
                            if (usableImageState_temp.equals("yes")) {
                                dial.setUsableImageState(true);
                            }
                        }

                        previewInfo.getDialsInfo().getDialList().add(dial);

                    }
                }
                else
                {
                    Log.e(TAG, "No Dial!!!");
                }

                previewInfo.clearClockHandsInfo();
                String clock_Hands_Temp = tagName_Preview.getAttribute("selected_clock_hands");

                if( clock_Hands_Temp != null && !clock_Hands_Temp.isEmpty()) {

                    previewInfo.getClockHandsInfo().setSelectedGroup(clock_Hands_Temp);
                    Log.d(TAG, "selected_clock_hands : " + clock_Hands_Temp);

                    NodeList Settings_ClockHands_NL = tagName_Preview.getElementsByTagName("ClockHand");
                    int clockHandItemLength = Settings_ClockHands_NL.getLength();

                    Log.d(TAG, "clockHandItemLength : " + clockHandItemLength);

                    String clockHandId = null;
                    String clockHandGroup = null;
                    String clockHandPreview = null;

                    Element Settings_ClockHands_Hand_Element;



                    for (int i = 0; i < clockHandItemLength; i++) {

                        // A fresh getElementsByTagName call returns the same document-ordered list
                        // each time, so item(i) here is the same element as in the list measured
                        // above.
                        Settings_ClockHands_Hand_Element = (Element) tagName_Preview.getElementsByTagName("ClockHand").item(i);

                        clockHandId = Settings_ClockHands_Hand_Element.getAttribute("id");
                        clockHandGroup = Settings_ClockHands_Hand_Element.getAttribute("group");
                        clockHandPreview = Settings_ClockHands_Hand_Element.getAttribute("preview");

                        ClockHand clockHand = new ClockHand();

                        clockHand.setId(clockHandId);
                        clockHand.setGroup(clockHandGroup);
                        clockHand.setPreview(clockHandPreview);

                        // Every ClockHand needs an Hour and a Min element. Either one missing
                        // makes the next line throw. Sec is the only optional part.
                        Element Settings_ClockHands_Hour_Element = (Element) Settings_ClockHands_Hand_Element.getElementsByTagName("Hour").item(0);
                        NodeList Settings_ClockHands_Hour_NL = Settings_ClockHands_Hour_Element.getElementsByTagName("ImageFileName");
                        int hourItemLength = Settings_ClockHands_Hour_NL.getLength();

                        Log.d(TAG, "hourItemLength : " + hourItemLength);

                        Element Settings_ClockHands_Hour_ImageFileName_Element;
                        String texture;

                        for (int j = 0; j < hourItemLength; j++) {
                            Settings_ClockHands_Hour_ImageFileName_Element = (Element) Settings_ClockHands_Hour_NL.item(j);
                            texture = Settings_ClockHands_Hour_ImageFileName_Element.getAttribute("id");

                            // Only MainTexture, ShadowTexture and BarTexture are kept. Other ids
                            // are logged but ignored. A repeated id overwrites the earlier
                            // texture.
                            if (texture.equals("MainTexture")) {
                                clockHand.getHourTexture().setMainTexture(Settings_ClockHands_Hour_ImageFileName_Element.getTextContent());
                            } else if (texture.equals("ShadowTexture")) {
                                clockHand.getHourTexture().setShadowTexture(Settings_ClockHands_Hour_ImageFileName_Element.getTextContent());
                            } else if (texture.equals("BarTexture")) {
                                clockHand.getHourTexture().setBarTexture(Settings_ClockHands_Hour_ImageFileName_Element.getTextContent());
                            }

                            Log.d(TAG, "Settings_ClockHands_Hour_NL.item(" + j + ").getTextContent()" + " : " + Settings_ClockHands_Hour_ImageFileName_Element.getTextContent());
                        }

                        Element Settings_ClockHands_Min_Element = (Element) Settings_ClockHands_Hand_Element.getElementsByTagName("Min").item(0);
                        NodeList Settings_ClockHands_Min_NL = Settings_ClockHands_Min_Element.getElementsByTagName("ImageFileName");
                        int minItemLength = Settings_ClockHands_Min_NL.getLength();


                        for (int j = 0; j < minItemLength; j++) {
                            Element Settings_ClockHands_Min_ImageFileName_Element = (Element) Settings_ClockHands_Min_NL.item(j);
                            texture = Settings_ClockHands_Min_ImageFileName_Element.getAttribute("id");

                            if (texture.equals("MainTexture")) {
                                clockHand.getMinTexture().setMainTexture(Settings_ClockHands_Min_ImageFileName_Element.getTextContent());

                            } else if (texture.equals("ShadowTexture")) {
                                clockHand.getMinTexture().setShadowTexture(Settings_ClockHands_Min_ImageFileName_Element.getTextContent());
                            }
                            else if (texture.equals("BarTexture")) {
                                clockHand.getMinTexture().setBarTexture(Settings_ClockHands_Min_ImageFileName_Element.getTextContent());
                            }

                            Log.d(TAG, "Settings_ClockHands_Min_NL.item(" + j + ").getTextContent()" + " : " + Settings_ClockHands_Min_ImageFileName_Element.getTextContent());

                        }

                        Element Settings_ClockHands_Sec_Element;

                        NodeList hands_Sec_List = Settings_ClockHands_Hand_Element.getElementsByTagName("Sec");

                        // The second hand is optional
                        if( hands_Sec_List != null&& hands_Sec_List.getLength() > 0) {

                            Settings_ClockHands_Sec_Element = (Element) Settings_ClockHands_Hand_Element.getElementsByTagName("Sec").item(0);


                            NodeList Settings_ClockHands_Sec_NL = Settings_ClockHands_Sec_Element.getElementsByTagName("ImageFileName");
                            int secItemLength = Settings_ClockHands_Sec_NL.getLength();

                            for (int j = 0; j < secItemLength; j++) {
                                Element Settings_ClockHands_Sec_ImageFileName_Element = (Element) Settings_ClockHands_Sec_NL.item(j);
                                texture = Settings_ClockHands_Sec_ImageFileName_Element.getAttribute("id");

                                if(texture.equals("MainTexture"))
                                {
                                    clockHand.getSecTexture().setMainTexture(Settings_ClockHands_Sec_ImageFileName_Element.getTextContent());
                                }
                                else if(texture.equals("ShadowTexture"))
                                {
                                    clockHand.getSecTexture().setShadowTexture(Settings_ClockHands_Sec_ImageFileName_Element.getTextContent());
                                }
                                else if(texture.equals("BarTexture"))
                                {
                                    clockHand.getSecTexture().setBarTexture(Settings_ClockHands_Sec_ImageFileName_Element.getTextContent());
                                }

                                Log.d(TAG, "Settings_ClockHands_Sec_NL.item(" + j + ").getTextContent()" + " : " + Settings_ClockHands_Sec_ImageFileName_Element.getTextContent());

                            }
                        }

                        previewInfo.getClockHandsInfo().getClockHandList().add(clockHand);
                    }
                }
                else
                {
                    Log.e(TAG, "No Hands!!!");
                }

                previewInfo.clearFontsInfo();
                String selected_font_temp = tagName_Preview.getAttribute("selected_font");

                // Fonts are read only when selected_font is set. A Typefaces element is then
                // required, and only the first one is used.
                if( selected_font_temp != null && !selected_font_temp.isEmpty())
                {
                    previewInfo.getFontsInfo().setSelectedGroup(selected_font_temp);
                    Log.d(TAG, "selected_font : " + selected_font_temp);

                    Element Settings_Fonts_Typefaces_Element = (Element)tagName_Preview.getElementsByTagName("Typefaces").item(0);
                    NodeList Settings_Fonts_Typeface_NL = Settings_Fonts_Typefaces_Element.getElementsByTagName("Typeface");
                    int typefaceLength = Settings_Fonts_Typeface_NL.getLength();

                    Log.d(TAG, "typefaceLength : " + typefaceLength);

                    String fontId = null;
                    String fontGroup = null;
                    String fontPreview = null;

                    Font font;

                    for(int i = 0; i < typefaceLength; i++)
                    {
                        Element Settings_Fonts_Typeface_Element = (Element)Settings_Fonts_Typeface_NL.item(i);

                        fontId = Settings_Fonts_Typeface_Element.getAttribute("id");
                        fontGroup = Settings_Fonts_Typeface_Element.getAttribute("group");
                        fontPreview = Settings_Fonts_Typeface_Element.getAttribute("preview");

                        font = new Font();
                        font.setId(fontId);
                        font.setGroup(fontGroup);
                        font.setPreview(fontPreview);

                        previewInfo.getFontsInfo().getFontList().add(font);
                    }
                }
                else
                {
                    Log.e(TAG, "No Font!!!");
                }

                previewInfo.clearColorTable();
                String selected_color_temp = tagName_Preview.getAttribute("selected_color");

                if( selected_color_temp != null && !selected_color_temp.isEmpty()) {
                    previewInfo.setSelectedColorIndex(selected_color_temp);
                    Log.d(TAG, "selected_color : " + selected_color_temp);

                    Element Settings_Colors_ColorTables_Element = (Element) tagName_Preview.getElementsByTagName("ColorTables").item(0);
                    // The share attribute of the first ColorTables element is given to every
                    // ColorTable, including tables nested elsewhere under Preview.
                    String colorShare = Settings_Colors_ColorTables_Element.getAttribute("share");

                    // ColorTables are read from anywhere under Preview, so their list order is
                    // document order. Entry 0 is the table that selected_color indexes.
                    NodeList Settings_ColorTable_NL = tagName_Preview.getElementsByTagName("ColorTable");

                    int colorTableLength = Settings_ColorTable_NL.getLength();

                    Log.d(TAG, "colorTableLength : " + colorTableLength);

                    String colorTableId = null;
                    String colorGroup = null;

                    for (int i = 0; i < colorTableLength; i++) {
                        Element dataField_DB_Element = (Element) Settings_ColorTable_NL.item(i);
                        colorTableId = dataField_DB_Element.getAttribute("id");
                        colorGroup = dataField_DB_Element.getAttribute("group");

                        Log.d(TAG, "colorTableId : " + colorTableId + ", colorGroup : " + colorGroup + ", colorShare : " + colorShare);

                        ColorTable mColorTable = new ColorTable(colorTableId, colorGroup, colorShare);

                        NodeList Settings_Color_NL = dataField_DB_Element.getElementsByTagName("Color");

                        int colorItemLength = Settings_Color_NL.getLength();
                        Log.d(TAG, "colorItemLength : " + colorItemLength);

                        Element dataField_Color_Element;
                        Color mColor;

                        for (int j = 0; j < colorItemLength; j++) {
                            dataField_Color_Element = (Element) Settings_Color_NL.item(j);

                            // The Color constructor takes the id, the r, g, b and a attributes,
                            // and the text content as strings. Absent attributes arrive as empty
                            // strings.
                            mColor = new Color(dataField_Color_Element.getAttribute("id"), dataField_Color_Element.getAttribute("r"), dataField_Color_Element.getAttribute("g"), dataField_Color_Element.getAttribute("b"), dataField_Color_Element.getAttribute("a"), dataField_Color_Element.getTextContent());

                            mColorTable.getColorList().add(mColor);
                        }

                        previewInfo.getColorTablesList().add(mColorTable);
                    }

                    // selected_color is a 0-based index into the colors of the first ColorTable
                    // only. For example, "0" picks that table's first Color and "2" its third. A
                    // non-numeric value, a value past the end, or no ColorTable at all throws
                    // here, and every section after this one is then skipped.
                    previewInfo.setSelectedColorValue(previewInfo.getColorTablesList().get(0).getColorList().get(Integer.parseInt(selected_color_temp)));

                }
                else
                {
                    Log.e(TAG, "No ColorTable!!!");
                }

                NodeList ColorFlowTable_NL = tagName_Preview.getElementsByTagName("ColorFlowTable");

                // This section is optional. It has no clear call of its own, so flow tables are
                // added to whatever the list already holds.
                if( ColorFlowTable_NL != null && ColorFlowTable_NL.getLength() > 0) {


                    int colorFlowTableLength = ColorFlowTable_NL.getLength();

                    Log.d(TAG, "colorFlowTableLength : " + colorFlowTableLength);
                    ColorFlowTable colorFlowTable;
                    Element colorFlowTable_Element;
                    String from_state_temp = null;
                    String to_state_temp = null;

                    Element Settings_ColorFlowTable_Element;
                    NodeList Settings_ColorFlow_NL;
                    int colorFlowLength;

                    Element colorFlow_Element;
                    Element preColor_Element;
                    Element postColor_Element;

                    Color preColor;
                    Color postColor;

                    for (int i = 0; i < colorFlowTableLength; i++) {

                        colorFlowTable_Element = (Element) ColorFlowTable_NL.item(i);

                        from_state_temp = colorFlowTable_Element.getAttribute("from");
                        to_state_temp = colorFlowTable_Element.getAttribute("to");

                        colorFlowTable = new ColorFlowTable(from_state_temp, to_state_temp);

                        // This is the same element as colorFlowTable_Element, fetched again by the
                        // same index from the same document-ordered query.
                        Settings_ColorFlowTable_Element = (Element) tagName_Preview.getElementsByTagName("ColorFlowTable").item(i);
                        Settings_ColorFlow_NL = Settings_ColorFlowTable_Element.getElementsByTagName("ColorFlow");
                        colorFlowLength = Settings_ColorFlow_NL.getLength();

                        Log.d(TAG, "colorFlowLength : " + colorFlowLength);

                        for (int j = 0; j < colorFlowLength; j++) {
                            colorFlow_Element = (Element) Settings_ColorFlow_NL.item(j);

                            // Each ColorFlow needs both a PreColor and a PostColor element,
                            // otherwise the Color built below throws. Flow colors carry a null id.
                            preColor_Element = (Element) colorFlow_Element.getElementsByTagName("PreColor").item(0);
                            postColor_Element = (Element) colorFlow_Element.getElementsByTagName("PostColor").item(0);

                            preColor = new Color(null, preColor_Element.getAttribute("r"), preColor_Element.getAttribute("g"), preColor_Element.getAttribute("b"), preColor_Element.getAttribute("a"), preColor_Element.getTextContent());
                            postColor = new Color(null, postColor_Element.getAttribute("r"), postColor_Element.getAttribute("g"), postColor_Element.getAttribute("b"), postColor_Element.getAttribute("a"), postColor_Element.getTextContent());

                            colorFlowTable.addColorFlow(preColor, postColor);

                        }

                        previewInfo.getColorFlowTable().add(colorFlowTable);
                    }

                }
                else
                {
                    Log.e(TAG, "No ColorFlowTable!!!");
                }

                String selected_style_temp;
                Element ClockStyle_Element;
                NodeList ClockStyle_NL;

                previewInfo.clearClockStyle();
                selected_style_temp = tagName_Preview.getAttribute("selected_style");

                // selected_style only records the chosen group. The styles themselves are read
                // below whether or not it is set.
                if( selected_style_temp != null && !selected_style_temp.isEmpty()) {

                    previewInfo.setSelectedStyleGroup(selected_style_temp);

                    Log.d(TAG, "selected_style : " + selected_style_temp);
                }

                String styleId;
                String previewId_temp;
                String styleTextContent;
                Element style_Element;
                Style clockStyle;
                ClockStyle_NL = tagName_Preview.getElementsByTagName("ClockStyle");

                if( ClockStyle_NL != null && ClockStyle_NL.getLength() > 0) {
                    // Only the first ClockStyle element is read. Its Style descendants become the
                    // style list in document order.
                    ClockStyle_Element = (Element) ClockStyle_NL.item(0);

                    NodeList Settings_ClockStyle_Style_NL = ClockStyle_Element.getElementsByTagName("Style");
                    int styleLength = Settings_ClockStyle_Style_NL.getLength();

                    for (int i = 0; i < styleLength; i++) {
                        style_Element = (Element) Settings_ClockStyle_Style_NL.item(i);

                        styleId = style_Element.getAttribute("id");
                        previewId_temp = style_Element.getAttribute("preview");
                        styleTextContent = style_Element.getTextContent();

                        // The Style constructor order is id, text content, then preview, which
                        // differs from the attribute read order above.
                        clockStyle = new Style(styleId, styleTextContent, previewId_temp);
                        previewInfo.getStyleList().add(clockStyle);


                    }
                }
                    else
                    {
                        Log.e(TAG, "No ClockStyle!!!");
                    }

                    NodeList ColorImages_List;
                    Element ColorImages_Element;
                    ColorImage colorImage;
                    ColorImages colorImages;
                    Element ColorImage_Element;
                    NodeList ColorImage_NL;
                    Element ColorImage_ImageFileName_Element;
                    NodeList ColorImage_ImageFileName_NL;

                    String colorImagesGroup;
                    String colorImageId;
                    String colorImageFileName;

                    previewInfo.clearColorImages();
                    ColorImages_List = tagName_Preview.getElementsByTagName("ColorImages");

                    int colorImagesLength = ColorImages_List.getLength();
                    Log.d(TAG, "colorImagesLength : " + colorImagesLength);

                    // ColorImages groups are optional. With none present, the list stays empty
                    // after the clear.
                    for (int i = 0; i < colorImagesLength; i++) {

                        colorImages = new ColorImages();

                        ColorImages_Element = (Element) ColorImages_List.item(i);

                        colorImagesGroup = ColorImages_Element.getAttribute("group");
                        colorImages.setGroup(colorImagesGroup);

                        ColorImage_NL = ColorImages_Element.getElementsByTagName("ColorImage");

                        int colorImageLength = ColorImage_NL.getLength();
                        Log.d(TAG, "colorImageLength : " + colorImageLength);

                        for (int j = 0; j < colorImageLength; j++) {
                            colorImage = new ColorImage();

                            ColorImage_Element = (Element) ColorImage_NL.item(j);
                            colorImageId = ColorImage_Element.getAttribute("id");
                            colorImage.setId(colorImageId);

                            // The ColorImage is added before its file names are filled. The loop
                            // below then fills that same object, so the list entry gets them.
                            colorImages.getColorImageList().add(colorImage);


                            ColorImage_ImageFileName_NL = ColorImage_Element.getElementsByTagName("ImageFileName");

                            int colorImageFileNameLength = ColorImage_ImageFileName_NL.getLength();
                            Log.d(TAG, "imageFileNameLength : " + colorImageFileNameLength);


                            // ImageFileName descendants are gathered at any depth under the
                            // ColorImage, in document order.
                            for (int k = 0; k < colorImageFileNameLength; k++) {

                                ColorImage_ImageFileName_Element = (Element) ColorImage_ImageFileName_NL.item(k);
                                colorImageFileName = ColorImage_ImageFileName_Element.getTextContent();

                                colorImage.getImageFileNameList().add(colorImageFileName);
                            }
                        }
                        previewInfo.getColorImagesList().add(colorImages);
                    }
            }
            catch (Exception e)
            {
                // Any exception above ends parsing at that point. Sections already cleared and
                // filled keep their new contents, and later sections keep whatever previewInfo
                // held before. The error is only printed, never passed to the caller.
                e.printStackTrace();
            }
            finally {
                // The stream is closed whether parsing finished or threw. A failing close is only
                // printed.
                if(bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.i(TAG, "PreviewTagParsing_SettingsFile() - END");
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
}

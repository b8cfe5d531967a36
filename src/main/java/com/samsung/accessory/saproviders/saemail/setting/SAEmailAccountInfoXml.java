/*
 * Keeps a small XML file, AccountInfo.xml in the app's files directory, that stores each email
 * account's id, a display name and a checkVal flag that decides whether notifications are sent for
 * that account. An instance must first call loadXml or createXml, which fill the shared file,
 * document and root fields. Each mutating method then edits the DOM and rewrites the whole file
 * through saveXml. The static isXmlAccountChecked reads an account's flag, rebuilding the file
 * from the email account table when the file is missing. The static reconcileAccountInfoXml adds,
 * renames and removes entries so the file follows that table.
 */
package com.samsung.accessory.saproviders.saemail.setting;

import android.content.Context;
import android.database.Cursor;

import com.samsung.accessory.saproviders.saemail.SAEmailConfig;
import com.samsung.accessory.saproviders.saemail.SAEmailResourceHelper;
import com.samsung.accessory.saproviders.saemail.backend.SAEmailNotiLogs;
import com.samsung.accessory.saproviders.saemail.datamodel.SAEmailNotificationJsonDataModel.AccountIdList;
import com.samsung.accessory.saproviders.saemail.setting.activity.SAEmailSettingActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SAEmailAccountInfoXml {
    
    /**
     * mFile, mDoc and mRoot are set only by loadXml or createXml. Every other instance method uses
     * them, so one of those two calls has to succeed first.
     */
    private File mFile;    
    private Document mDoc;    
    private Node mRoot;
    private DocumentBuilderFactory mDocFactory;
    private DocumentBuilder mDocBuilder;
    private static String TAG = "SAEmailAccountInfoXml";
    
    /**
     * Parses AccountInfo.xml into mDoc and keeps its root element as mRoot. It returns false when
     * the file is absent or parsing throws, and in that case mDoc and mRoot stay as they were
     * (null on a fresh instance).
     */
    public boolean loadXml(Context context){
        mDocFactory = DocumentBuilderFactory.newInstance();        
        
        try {            
            mDocBuilder = mDocFactory.newDocumentBuilder();
            mFile = context.getFileStreamPath("AccountInfo.xml");
            if(mFile.exists()){
                mDoc = mDocBuilder.parse(mFile);
                
                //get root
                mRoot = mDoc.getDocumentElement();
                SAEmailNotiLogs.LogD(TAG, "xml has been loaded.");
                return true;
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
        }
        
        return false;
    }
    
    /**
     * Starts an empty document with only an AccInfo root and saves it at once, which overwrites
     * any existing file. It returns false only if no DocumentBuilder is available.
     */
    public boolean createXml(Context context){
        mDocFactory = DocumentBuilderFactory.newInstance();        
        
        try {            
            mDocBuilder = mDocFactory.newDocumentBuilder();
            mFile = context.getFileStreamPath("AccountInfo.xml");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        
        if(mDocBuilder != null){
            
            mDoc = mDocBuilder.newDocument();
            
            // add root element (AccInfo)
            mRoot = mDoc.createElement("AccInfo");
            mDoc.appendChild(mRoot);
            
            SAEmailNotiLogs.LogD(TAG, "xml has been created.");
            
            saveXml();   
            
            return true;
        }else{
            SAEmailNotiLogs.LogD(TAG, "fail to create xml.");
            return false;
        }      
    }
    
    /**
     * Serializes the entire document over mFile, so every add, rename, check or remove costs a
     * full rewrite. Transform errors are only printed, and the in-memory change is kept either
     * way.
     */
    public void saveXml(){
        
        TransformerFactory transformerFactory = TransformerFactory.newInstance();

        Transformer transformer;
        try {
            transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(mDoc);
            StreamResult result = new StreamResult(mFile);
            transformer.transform(source, result);
            
            SAEmailNotiLogs.LogD(TAG, "xml has been saved.");
            
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Overwrites the text of each displayName child, matched ignoring case, and saves once per
     * match. The lookup result is used directly, so callers confirm the account exists first, as
     * reconcileAccountInfoXml does through hasAccount.
     */
    public void changeAccountName(int accountId, String displayName){
        
        String id = Integer.toString(accountId);
        Node account = mDoc.getElementById(id);
        
        NodeList attribute = account.getChildNodes();
        
        for (int index = 0; index < attribute.getLength(); index++){
            Node item = attribute.item(index);
            if ("displayName".equalsIgnoreCase(item.getNodeName())) {
                item.setTextContent(displayName);
                saveXml();
            }               
        }        
    }
    
    /**
     * Appends an account element with an id attribute, then a displayName child, then a checkVal
     * child, and saves. getAccountIds depends on displayName being the first child. Duplicates are
     * not checked here, so callers test hasAccount before calling.
     */
    public void addAccount(int accountId, String displayName, String check){
        
        Element account = mDoc.createElement("account");
        mRoot.appendChild(account);
        
        //set id attribute
        Attr id = mDoc.createAttribute("id");
        id.setValue(Integer.toString(accountId));
        account.setAttributeNode(id);
        
        // displayName
        Element displayNameElement = mDoc.createElement("displayName");
        displayNameElement.appendChild(mDoc.createTextNode(displayName));
        account.appendChild(displayNameElement);
        
        // check
        Element checkedElement = mDoc.createElement("checkVal");
        checkedElement.appendChild(mDoc.createTextNode(check));
        account.appendChild(checkedElement);
        
        SAEmailNotiLogs.LogD(TAG, accountId + " is added");
        
        saveXml();
        
    }

    
    public ArrayList<AccountIdList> getAccountIds(){
        
        ArrayList<AccountIdList> result = new ArrayList<AccountIdList>();
        
        // The loop bound is the root's total child count, but each item comes from a fresh
        // document-wide query for account elements. An index past the last account yields null and
        // is skipped.
        int accountLists = mRoot.getChildNodes().getLength();
        
        // get only accounts in xml list
        for (int index = 0; index < accountLists; index ++) {
            Node account = mDoc.getElementsByTagName("account").item(index);

            if( account != null){
                
                AccountIdList temp = new AccountIdList();
                
                NamedNodeMap attributes = account.getAttributes();
                NodeList elementsNode = account.getChildNodes();
                
                //set attribute "id"
                Node idNode = attributes.getNamedItem("id");
                // An account with no id attribute keeps whatever id a new AccountIdList starts
                // with.
                if (idNode != null) {
                    temp.setAccountId(Integer.parseInt(idNode.getTextContent()));
                }
                //set element "DisplayName"                
                Node displayNameNode = elementsNode.item(0);
                temp.setDisplayName(displayNameNode.getTextContent());
                result.add(temp);
            }
        }
        return result;
    }
    
    /**
     * Detaches the account element and still saves if removal throws a DOMException. The account
     * must be present, since the lookup result is used without a null test.
     */
    public void removeAccount(int accountId){
        String id = Integer.toString(accountId);
        Element account = mDoc.getElementById(id);
        try {
            account.getParentNode().removeChild(account);
            SAEmailNotiLogs.LogD(TAG, accountId + " is removed");
        } catch (DOMException e) {
            e.printStackTrace();
        }        
        saveXml();
    }
    
    /**
     * Stores the flag in checkVal as the text "true" or "false" and saves once per match. Like
     * changeAccountName, it needs an existing account.
     */
    public void setCheck(int accountId, boolean check){
        
        String id = Integer.toString(accountId);
        String checked = Boolean.toString(check);
        Node account = mDoc.getElementById(id);
        
        NodeList attribute = account.getChildNodes();
        
        for (int index = 0; index < attribute.getLength(); index++){
            Node item = attribute.item(index);
            if ("checkVal".equalsIgnoreCase(item.getNodeName())) {
                item.setTextContent(checked);
                saveXml();
            }               
        }
    }
    
    /**
     * Returns false for an unknown id or when there is no checkVal child. Otherwise it uses
     * Boolean.parseBoolean, so only "true" in any letter case counts as checked, and if several
     * checkVal children exist the last one decides.
     */
    public boolean getCheck(int accountId){
        
        SAEmailNotiLogs.LogD(TAG, "accountId : " + accountId);
        
        String id = Integer.toString(accountId);
        Node account = mDoc.getElementById(id);
        boolean checked = false;
        
        if(account != null){
        
            NodeList attribute = account.getChildNodes();  
        
            for (int index = 0; index < attribute.getLength(); index++){
                Node item = attribute.item(index);
                if ("checkVal".equalsIgnoreCase(item.getNodeName())) {
                    String check = item.getTextContent();
                    SAEmailNotiLogs.LogD(TAG, "check : " + check);
                    checked = Boolean.parseBoolean(check);
                }               
            }
        }
       
        return checked;
    }
    
    /**
     * True exactly when getElementById finds an element for the decimal form of the id.
     */
    public boolean hasAccount(int accountId){
        boolean checked = false;
        String id = Integer.toString(accountId);
        Node account = mDoc.getElementById(id);
        
        if(account != null){
            checked = true;
        }
        
        return checked;
    }
    
    /**
     * Compares only the first displayName child, ignoring case. For example, stored "Work" against
     * "work" is unchanged, but against "Home" it is changed. An account with no displayName child
     * reports false, and the account itself must exist.
     */
    public boolean isAccountNameChanged(int accountId, String accountName){
        
        String id = Integer.toString(accountId);
        Node account = mDoc.getElementById(id);
        boolean changed = false;
        
        NodeList attribute = account.getChildNodes();
        
        for (int index = 0; index < attribute.getLength(); index++){
            Node item = attribute.item(index);
            if ("displayName".equalsIgnoreCase(item.getNodeName())) {
                if(!item.getTextContent().equalsIgnoreCase(accountName)) {
                    changed = true;
                }
                
                break;
            }               
        }
        
        return changed;
    }
    
    /**
     * Loads the file afresh on every call through a new instance. If the file exists, the stored
     * flag decides the result. Otherwise the file is rebuilt from the account table, and the flag
     * is read only if the rebuilt ids match the table, so a mismatch returns false.
     */
    public static boolean isXmlAccountChecked(int accountId, Context context) {
        SAEmailNotiLogs.LogD(TAG, "isXmlAccountChecked");
        boolean result = false;        
        SAEmailAccountInfoXml accountInfoXml = new SAEmailAccountInfoXml();
        // open xml
        if(accountInfoXml.loadXml(context)){
            //xml exists            
            SAEmailNotiLogs.LogD(TAG, "xml exists");
            // check account is in xml
            if(getCheckFromXml(accountInfoXml, accountId)){
                SAEmailNotiLogs.LogD(TAG, "checked, allow to send noti to gear for this account");
                result = true;
            }
        }else{
            SAEmailNotiLogs.LogD(TAG, "xml doesn't exists, create and sync accountInfo from db");
            // xml doesn't exist, create xml and compare db info and xml info
            if(syncAccountInfoToXml(accountInfoXml, context)){
                if(getCheckFromXml(accountInfoXml, accountId)){
                    SAEmailNotiLogs.LogD(TAG, "checked, allow to send noti to gear for this account");
                    result = true;
                }
            }
        }
        return result;
    }
    
    /**
     * True only when the account is present in the document and its checkVal reads as true.
     */
    private static boolean getCheckFromXml(SAEmailAccountInfoXml accountInfoXml, int accountId){
        SAEmailNotiLogs.LogD(TAG, "getCheckFromXml");
        boolean result = false;
        // check account is in xml
        boolean hasAccount = accountInfoXml.hasAccount(accountId);
        SAEmailNotiLogs.LogD(TAG, "hasAccount : " + hasAccount);
        if(hasAccount){
            if(accountInfoXml.getCheck(accountId)){
                // checked, send notification
                result = true;
            }
        }else{
            SAEmailNotiLogs.LogD(TAG, "this account isn't in xml");
        }
        return result;
    }
    
    /**
     * Recreates the file from scratch, adds each listed account that is not already present with
     * checkVal "true", and then compares the document's ids with the queried ids. It returns false
     * if createXml fails.
     */
    private static boolean syncAccountInfoToXml(SAEmailAccountInfoXml accountInfoXml, Context context) {
        SAEmailNotiLogs.LogD(TAG, "syncAccountInfoToXml");
        boolean result = false;
        ArrayList<AccountIdList> accountList = new ArrayList<AccountIdList>();
        
        if (accountInfoXml.createXml(context)) {
            Cursor account = null;
            try {
                account = context.getContentResolver()
                        .query(SAEmailConfig.getAccountUri(),
                                SAEmailSettingActivity.EMAIL_ACCOUNT_CONTENT_PROJECTION,
                                "emailAddress!='snc@snc.snc'", null, null);
                if (account != null) {
                    int headerCount = account.getCount();
                    if (headerCount > 0) {
                        account.moveToFirst();

                        do {
                            SAEmailNotiLogs.LogD(TAG,
                                    "copyAccountInfoToXml : Accounts index : " + 0
                                            + " headerCount  " + headerCount);
                            int accountId = account.getInt(0);
                            String accountDisplayName = account.getString(1);
                            String accountEmail = account.getString(2);
                            // Each address must contain '@': index 1 is the text after the first
                            // '@'. The trim makes a domain written with surrounding spaces still
                            // match snc.snc.
                            String[] parseEmail = accountEmail.split("@");
                            String emailSuffix = parseEmail[1].trim();
                            if (!parseEmail[0].equals("snc") || !emailSuffix.equals("snc.snc")) {
                                
                                int colorInt =
                                        SAEmailResourceHelper.getInstance(context)
                                                .getAccountColorInt(accountId);
                                accountList.add(new AccountIdList(accountId, accountDisplayName,
                                        accountEmail, null, colorInt, false));

                                // add account (if not existed)
                                if (!accountInfoXml.hasAccount(accountId)) {
                                    // The address is written into the displayName element here. A
                                    // later reconcileAccountInfoXml therefore sees a name change
                                    // and rewrites it with the display name, unless the two match
                                    // ignoring case.
                                    accountInfoXml.addAccount(accountId, accountEmail, "true");
                                }
                            }
                        } while (account.moveToNext());
                    }
                }
            } finally {
                if (account != null)
                    account.close();
            }
            
            result = compareXmlAndDb(accountList, accountInfoXml.getAccountIds());
        }
        
        return result;
    }
    
    /**
     * First checks that every id in the document list is among the queried ids, stopping at the
     * first one that is missing. Only if that passes does it run the reverse check against the
     * document list. Example: document ids {1,2} and table ids {1} give a result of false, because
     * 2 is not found.
     */
    private static boolean compareXmlAndDb(ArrayList<AccountIdList> prevAccountInfo, ArrayList<AccountIdList> accountsInaccountInfoXml){
        SAEmailNotiLogs.LogD(TAG, "compareXmlAndDb");
        boolean accountInfoChecked = true;
        int accountLength = prevAccountInfo.size();
        
        for (AccountIdList id1 : accountsInaccountInfoXml) {
            boolean temp = false;
            for(int i = 0; i < accountLength; i++){
                if (id1.getAccountId() == prevAccountInfo.get(i).getAccountId()) {
                    temp = true;
                }
            }
            if(!temp){
                SAEmailNotiLogs.LogD(TAG, "cannot find db accountId : " + id1);
                accountInfoChecked = false;
                break;
            }
        }
        if(accountInfoChecked){
            for (AccountIdList id1 : prevAccountInfo) {
                boolean temp = false;
                for(int i = 0; i < accountLength; i++){               
                    if (id1.getAccountId() == accountsInaccountInfoXml.get(i).getAccountId()) {
                        temp = true;
                    }
                }
                if(!temp){
                    SAEmailNotiLogs.LogD(TAG, "cannot find xml accountId : " + id1);
                    accountInfoChecked = false;
                    break;
                }
            }
        }
        if(accountInfoChecked){
            SAEmailNotiLogs.LogD(TAG, "accountInfo in xml is the same as db");
        }
        return accountInfoChecked;
    }
    
    /**
     * Brings the file in line with the account table and returns whether anything was written. New
     * accounts are added with checkVal "true", accounts whose display name differs get the new
     * name, and accounts no longer in the table are removed. The incoming xmlUpdated value is
     * never read, so only the return value carries the result.
     */
    public static boolean reconcileAccountInfoXml(Context context, boolean xmlUpdated){
                
        SAEmailAccountInfoXml accountInfoXml = new SAEmailAccountInfoXml();
        // open xml
        if(!accountInfoXml.loadXml(context)){
            // create xml
            accountInfoXml.createXml(context);
        }
        
        // only changes made here are reported
        xmlUpdated = false;
        Cursor account = null;
        ArrayList<AccountIdList> accountList = new ArrayList<AccountIdList>();
        try {
            account = context.getContentResolver()
                    .query(SAEmailConfig.getAccountUri(),
                            SAEmailSettingActivity.EMAIL_ACCOUNT_CONTENT_PROJECTION,
                            "emailAddress!='snc@snc.snc'", null, null);
            // A null or empty cursor leaves accountList empty, so the removal pass below deletes
            // every account in the file.
            if (account != null && account.getCount() > 0) {
                
                account.moveToFirst();

                do{

                    int accountId = account.getInt(0);
                    String accountDisplayName = account.getString(1);
                    String accountEmail = account.getString(2);
                    String[] parseEmail = accountEmail.split("@");
                    String emailSuffix = parseEmail[1].trim();
                    if (!parseEmail[0].equals("snc") || !emailSuffix.equals("snc.snc")) {

                        int colorInt =
                                SAEmailResourceHelper.getInstance(context)
                                        .getAccountColorInt(accountId);
                        accountList.add(new AccountIdList(accountId, accountDisplayName,
                                accountEmail, null, colorInt, false));

                        // Renames are checked only for accounts already stored, because
                        // isAccountNameChanged and changeAccountName both need the element to
                        // exist.
                        if (!accountInfoXml.hasAccount(accountId)) {
                            accountInfoXml.addAccount(accountId, accountDisplayName, "true");
                            xmlUpdated = true;
                        } else {
                            if (accountInfoXml.isAccountNameChanged(accountId, accountDisplayName)) {
                                accountInfoXml.changeAccountName(accountId, accountDisplayName);
                                xmlUpdated = true;
                            }
                        }
                    }
                }while(account.moveToNext());
            }
        } finally {
            if (account != null)
                account.close();
        }
        
        //Delete account that doesn't exist in Email DB
        ArrayList<AccountIdList> accountsInaccountInfoXml = accountInfoXml.getAccountIds();
        // Example: file ids {1,2,3} and table ids {1,3} cause account 2 to be removed and true to
        // be returned. Each removal saves the file separately.
        for (AccountIdList id1 : accountsInaccountInfoXml) {
            boolean temp = false;
            for (AccountIdList id2 : accountList) {
                if (id1.getAccountId() == id2.getAccountId()) {
                    temp = true;
                }
            }
            if (!temp) {
                accountInfoXml.removeAccount(id1.getAccountId());
                xmlUpdated = true;
            }
        }
        return xmlUpdated;
    }
}

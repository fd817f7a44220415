/*
 * Keeps static pairs of lists that describe a camera's setting menus: one list of option labels
 * and a matching list of index strings for each setting. Constructing a ProfileItem clears most of
 * the lists, fills the self timer pair from constants, and starts an AsyncTask that sends one HTTP
 * GET on a pool thread. The reply string comes back to onPostExecute, which passes it to
 * parseItems to turn Item elements into ParseResult objects. It then copies each result's
 * Index-to-Id map into the pair chosen by its Cmd code. When the reply parses but holds no Item
 * elements, built-in defaults are used instead, and the capture size, cyclic recording and auto
 * power off pairs are then sorted by numeric index.
 */
package com.tortetec.util;

import android.os.AsyncTask;

import com.zenvitor.util.LogManager;
import com.zenvitor.util.ThreadPoolProxyFactory;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * All menu data lives in the static lists below, so every instance reads and rewrites the same
 * values.
 */
public class ProfileItem {

    /**
     * Each setting has a label list and an _index list kept at matching positions, so label i
     * belongs to index i; from a reply the indexes are the Index texts and the labels are the Id
     * texts, otherwise they are the fallback values set below.
     */
    public static ArrayList<String> list_capturesize = new ArrayList<String>();
    public static ArrayList<String> list_capturesize_index = new ArrayList<String>();
    public static ArrayList<String> list_cyclic_rec = new ArrayList<String>();
    public static ArrayList<String> list_cyclic_rec_index = new ArrayList<String>();
    public static ArrayList<String> list_movie_hdr = new ArrayList<String>();
    public static ArrayList<String> list_movie_hdr_index = new ArrayList<String>();
    public static ArrayList<String> list_movie_ev = new ArrayList<String>();
    public static ArrayList<String> list_movie_ev_index = new ArrayList<String>();
    public static ArrayList<String> list_movie_audio = new ArrayList<String>();
    public static ArrayList<String> list_movie_audio_index = new ArrayList<String>();
    public static ArrayList<String> list_dateimprint = new ArrayList<String>();
    public static ArrayList<String> list_dateimprint_index = new ArrayList<String>();
    public static ArrayList<String> list_movie_gsensor_sens = new ArrayList<String>();
    public static ArrayList<String> list_movie_gsensor_sens_index = new ArrayList<String>();
    public static ArrayList<String> list_set_auto_recording = new ArrayList<String>();
    public static ArrayList<String> list_set_auto_recording_index = new ArrayList<String>();
    public static ArrayList<String> list_auto_power_off = new ArrayList<String>();
    public static ArrayList<String> list_auto_power_off_index = new ArrayList<String>();
    public static ArrayList<String> list_language = new ArrayList<String>();
    public static ArrayList<String> list_language_index = new ArrayList<String>();
    public static ArrayList<String> list_tvformat = new ArrayList<String>();
    public static ArrayList<String> list_tvformat_index = new ArrayList<String>();
    public static ArrayList<String> list_self_time = new ArrayList<String>();
    public static ArrayList<String> list_self_time_index = new ArrayList<String>();
    /**
     * get_pofile never clears the photo quality pair, so entries from earlier constructions stay
     * and are kept unique only by the contains checks in case 9987.
     */
    public static ArrayList<String> list_photo_quality = new ArrayList<String>();
    public static ArrayList<String> list_photo_quality_index = new ArrayList<String>();
    /**
     * get_pofile does not clear the continue shot pair either; it is cleared inside its own case
     * instead.
     */
    public static ArrayList<String> list_continue_shot = new ArrayList<String>();
    public static ArrayList<String> list_continue_shot_index = new ArrayList<String>();

    /**
     * Each new instance resets the shared lists and starts a fresh request, so creating one
     * changes what every other reader of the lists sees.
     */
    public ProfileItem(){
        get_pofile();
    }
    public ArrayList<String > get_auto_power_off_list(){

        return null;
    }

    /**
     * Runs three steps in order: clear the lists, fill the self timer pair, then start the
     * request, so the clearing happens before any result from this request is added.
     */
    private void get_pofile(){
        list_capturesize.clear();
        list_capturesize_index.clear();

        list_cyclic_rec.clear();
        list_cyclic_rec_index.clear();

        list_self_time.clear();
        list_self_time_index.clear();

        list_movie_hdr.clear();
        list_movie_hdr_index.clear();

        list_movie_ev.clear();
        list_movie_ev_index.clear();

        list_movie_audio.clear();
        list_movie_audio_index.clear();

        list_dateimprint.clear();
        list_dateimprint_index.clear();

        list_movie_gsensor_sens.clear();
        list_movie_gsensor_sens_index.clear();

        list_set_auto_recording.clear();
        list_set_auto_recording_index.clear();

        list_auto_power_off.clear();
        list_auto_power_off_index.clear();

        list_language.clear();
        list_language_index.clear();

        list_tvformat.clear();
        list_tvformat_index.clear();

        // Self timer is never requested from the device; its six labels map to indexes 0 to 5, for
        // example "10 Seconds" is index 3.
        list_self_time.add("OFF");
        list_self_time.add("3 Seconds");
        list_self_time.add("5 Seconds");
        list_self_time.add("10 Seconds");
        list_self_time.add("30 Seconds");
        list_self_time.add("60 Seconds");

        list_self_time_index.add("0");
        list_self_time_index.add("1");
        list_self_time_index.add("2");
        list_self_time_index.add("3");
        list_self_time_index.add("4");
        list_self_time_index.add("5");

        // The reply is fetched on a pool thread and the lists are filled on the main thread, where
        // they are read, so the constructor returns before the lists below are filled. Readers
        // right after construction see them cleared; only self timer is already complete.
        new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        // Stays empty when the request throws; an empty string fails to parse in
                        // parseItems, which then returns null, so no list is filled, not even with
                        // defaults.
                        String profile = "";

                        try {
                            WXClient client = new WXClient();

                            // One GET per construction on a new client; whatever body comes back
                            // is returned as a string for onPostExecute.
                            profile = client.requestGet("http://192.168.1.254/?custom=1&cmd=3031&str=11223344", "application/json");
                            LogManager.e("","JSON = " + profile);
                        }catch (Exception e) {
                            e.printStackTrace();
                            LogManager.e("","JSON Exception = " + e.getMessage());
                        }
                        return profile;
                    }

                    @Override
                    protected void onPostExecute(String profile) {
                        // Runs on the main thread after doInBackground; a null list means the
                        // reply was empty or did not parse, and the whole update is skipped.
                        List<ParseResult> resultList = parseItems(profile);
                        if (resultList != null){
                            ParseResult parseResult;
                            Map map;
                            Set mset;
                            Iterator iterator;
                            // Results are handled in reply order, and a Cmd that appears in
                            // several Items adds to the same pair each time.
                            for(int i = 0; i < resultList.size(); i++){
                                parseResult = resultList.get(i);

                                // The map built by parseItems, keyed by Index text with Id text as
                                // value; its iteration order is HashMap order, not the order in
                                // the reply, which is why three pairs are sorted afterwards.
                                map = parseResult.getDeviceStatusMap();
                                mset = map.entrySet();
                                iterator = mset.iterator();
                                // The Cmd string selects the target pair; codes not listed fall to
                                // default and are ignored.
                                switch (parseResult.getCmd()){
                                    case "1002" :
                                        //capture size

                                        while (iterator.hasNext()) {
                                            Map.Entry mEntry = (Map.Entry) iterator.next();

                                            // Labels and indexes are checked for repeats
                                            // separately, so the pair stays aligned only while
                                            // each new entry brings both a new label and a new
                                            // index; an Id shared by two Index values adds the
                                            // index but not the label.
                                            if (!list_capturesize.contains(mEntry.getValue()))
                                                list_capturesize.add((String)mEntry.getValue());
                                            if (!list_capturesize_index.contains(mEntry.getKey()))
                                                list_capturesize_index.add((String)mEntry.getKey());

                                        }

                                        break;
                                    case "2003" :
                                        //cyclic rec
                                        while (iterator.hasNext()) {
                                            Map.Entry mEntry = (Map.Entry) iterator.next();

                                            if (!list_cyclic_rec.contains(mEntry.getValue()))
                                                list_cyclic_rec.add((String)mEntry.getValue());
                                            if (!list_cyclic_rec_index.contains(mEntry.getKey()))
                                                list_cyclic_rec_index.add((String)mEntry.getKey());
                                        }
                                        break;
                                    case "2004" :
                                        //movie hdr
                                        while (iterator.hasNext()) {
                                            Map.Entry mEntry = (Map.Entry) iterator.next();
                                            if (!list_movie_hdr.contains(mEntry.getValue()))
                                                list_movie_hdr.add((String)mEntry.getValue());
                                            if (!list_movie_hdr_index.contains(mEntry.getKey()))
                                                list_movie_hdr_index.add((String)mEntry.getKey());
                                        }
                                        break;
                                    case "2005" :
                                        //movie ev
                                        while (iterator.hasNext()) {
                                            Map.Entry mEntry = (Map.Entry) iterator.next();
                                            if (!list_movie_ev.contains(mEntry.getValue()))
                                                list_movie_ev.add((String)mEntry.getValue());
                                            if (!list_movie_ev_index.contains(mEntry.getKey()))
                                                list_movie_ev_index.add((String)mEntry.getKey());
                                        }
                                        break;

                                    case "2007" :
                                        //movie audio
                                        while (iterator.hasNext()) {
                                            Map.Entry mEntry = (Map.Entry) iterator.next();
                                            if (!list_movie_audio.contains(mEntry.getValue()))
                                                list_movie_audio.add((String)mEntry.getValue());
                                            if (!list_movie_audio_index.contains(mEntry.getKey()))
                                                list_movie_audio_index.add((String)mEntry.getKey());
                                        }
                                        break;

                                    case "2008" :
                                        //date imprint
                                        while (iterator.hasNext()) {
                                            Map.Entry mEntry = (Map.Entry) iterator.next();
                                            if (!list_dateimprint.contains(mEntry.getValue()))
                                                list_dateimprint.add((String)mEntry.getValue());
                                            if (!list_dateimprint_index.contains(mEntry.getKey()))
                                                list_dateimprint_index.add((String)mEntry.getKey());
                                        }
                                        break;

                                    case "2011" :
                                        //movie gsensor sensitivity
                                        while (iterator.hasNext()) {
                                            Map.Entry mEntry = (Map.Entry) iterator.next();
                                            if (!list_movie_gsensor_sens.contains(mEntry.getValue()))
                                                list_movie_gsensor_sens.add((String)mEntry.getValue());
                                            if (!list_movie_gsensor_sens_index.contains(mEntry.getKey()))
                                                list_movie_gsensor_sens_index.add((String)mEntry.getKey());
                                        }
                                        break;

                                    case "2012" :
                                        //set auto recording
                                        while (iterator.hasNext()) {
                                            Map.Entry mEntry = (Map.Entry) iterator.next();
                                            if (!list_set_auto_recording.contains(mEntry.getValue()))
                                                list_set_auto_recording.add((String)mEntry.getValue());
                                            if (!list_set_auto_recording_index.contains(mEntry.getKey()))
                                                list_set_auto_recording_index.add((String)mEntry.getKey());
                                        }
                                        break;

                                    case "3007" :
                                        //auto power off
                                        while (iterator.hasNext()) {
                                            Map.Entry mEntry = (Map.Entry) iterator.next();
                                            if (!list_auto_power_off.contains(mEntry.getValue()))
                                                list_auto_power_off.add((String)mEntry.getValue());
                                            if (!list_auto_power_off_index.contains(mEntry.getKey()))
                                                list_auto_power_off_index.add((String)mEntry.getKey());
                                        }
                                        break;

                                    case "3008" :
                                        //language
                                        while (iterator.hasNext()) {
                                            Map.Entry mEntry = (Map.Entry) iterator.next();
                                            if (!list_language.contains(mEntry.getValue()))
                                                list_language.add((String)mEntry.getValue());
                                            if (!list_language_index.contains(mEntry.getKey()))
                                                list_language_index.add((String)mEntry.getKey());

                                        }
                                        break;

                                    case "3009" :
                                        //tvformat
                                        while (iterator.hasNext()) {
                                            Map.Entry mEntry = (Map.Entry) iterator.next();
                                            if (!list_tvformat.contains(mEntry.getValue()))
                                                list_tvformat.add((String)mEntry.getValue());
                                            if (!list_tvformat_index.contains(mEntry.getKey()))
                                                list_tvformat_index.add((String)mEntry.getKey());

                                        }
                                        break;

                                    case "9987" :
                                        //photo quality
                                        while (iterator.hasNext()) {
                                            Map.Entry mEntry = (Map.Entry) iterator.next();
                                            if (!list_photo_quality.contains(mEntry.getValue()))
                                                list_photo_quality.add((String)mEntry.getValue());
                                            if (!list_photo_quality_index.contains(mEntry.getKey()))
                                                list_photo_quality_index.add((String)mEntry.getKey());

                                        }
                                        break;
                                    case "9988" :
                                        // Unlike the other cases this one clears its pair first,
                                        // since get_pofile leaves the continue shot lists
                                        // untouched.
                                        list_continue_shot.clear();
                                        list_continue_shot_index.clear();
                                        //continue shot
                                        while (iterator.hasNext()) {
                                            Map.Entry mEntry = (Map.Entry) iterator.next();
                                            if (!list_continue_shot.contains(mEntry.getValue())) {
                                                // Labels other than "OFF" get a "P" suffix, so an Id
                                                // of "3" is stored as "3P" while "OFF" is stored
                                                // unchanged.
                                                if (((String) mEntry.getValue()).equals("OFF"))
                                                    list_continue_shot.add((String) mEntry.getValue());
                                                else
                                                    list_continue_shot.add(((String) mEntry.getValue()) + "P");
                                            }
                                            if (!list_continue_shot_index.contains(mEntry.getKey()))
                                                list_continue_shot_index.add((String)mEntry.getKey());

                                        }
                                        break;
                                    default :
                                        break;
                                }
                            }
                            // Defaults apply only to an empty list, meaning a reply that parsed
                            // but had no Item elements, or a ParserConfigurationException in
                            // parseItems. They cover capture size, cyclic recording, HDR, EV,
                            // audio, auto power off and TV format, and leave the other settings
                            // empty.
                            if (resultList.size() == 0){
                                // Indexes count up from 0 in label order, from "16M 4608x3456" at
                                // 0 to "VGA 640x480" at 7.
                                list_capturesize.add("16M 4608x3456");
                                list_capturesize_index.add("0");
                                list_capturesize.add("14M 4320x3240");
                                list_capturesize_index.add("1");
                                list_capturesize.add("12M 4032x3024");
                                list_capturesize_index.add("2");
                                list_capturesize.add("10M 3648x2736");
                                list_capturesize_index.add("3");
                                list_capturesize.add("8M 3264x2448");
                                list_capturesize_index.add("4");
                                list_capturesize.add("5M 2592x1944");
                                list_capturesize_index.add("5");
                                list_capturesize.add("3M 2048x1536");
                                list_capturesize_index.add("6");
                                list_capturesize.add("VGA 640x480");
                                list_capturesize_index.add("7");

                                // Fallback cyclic recording labels are "off" and then 3, 5 and 10
                                // minutes, at indexes 0 to 3; HDR and audio below use off at 0 and
                                // on at 1.
                                list_cyclic_rec.add("off");
                                list_cyclic_rec_index.add("0");
                                list_cyclic_rec.add("3 Minutes");
                                list_cyclic_rec_index.add("1");
                                list_cyclic_rec.add("5 Minutes");
                                list_cyclic_rec_index.add("2");
                                list_cyclic_rec.add("10 Minutes");
                                list_cyclic_rec_index.add("3");

                                list_movie_hdr.add("off");
                                list_movie_hdr_index.add("0");
                                list_movie_hdr.add("on");
                                list_movie_hdr_index.add("1");

                                // The thirteen EV labels run from +2.0 down to -2.0 and each index
                                // is the array position, so "+2.0" is 0, "+0.0" is 6 and "-2.0" is
                                // 12.
                                String[] evLabels = new String[]{"+2.0", "+5/3", "+4/3", "+1.0", "+2/3", "+1/3", "+0.0", "-1/3", "-2/3", "-1.0", "-4/3", "-5/3", "-2.0"};
                                for (int i = 0; i < evLabels.length; i++){
                                    list_movie_ev.add(evLabels[i]);
                                    list_movie_ev_index.add(i + "");
                                }
                                list_movie_audio.add("off");
                                list_movie_audio_index.add("0");
                                list_movie_audio.add("on");
                                list_movie_audio_index.add("1");

                                // Same position-as-index scheme, so "off" is 0 and "10 Minutes" is
                                // 5.
                                String[] powerOffLabels = new String[]{"off", "1 Minutes", "2 Minutes", "3 Minutes", "5 Minutes", "10 Minutes"};
                                for (int i = 0; i < powerOffLabels.length; i++){
                                    list_auto_power_off.add(powerOffLabels[i]);
                                    list_auto_power_off_index.add(i + "");
                                }

                                // TV format falls back to NTSC at 0 and PAL at 1.
                                list_tvformat.add("NTSC");
                                list_tvformat_index.add("0");
                                list_tvformat.add("PAL");
                                list_tvformat_index.add("1");
                            }

                            // sort each list by its numeric index, swapping values along with indexes
                            String tmp = "";
                            // Exchange sort: each i is compared with every later j and the two are
                            // swapped when index i is larger, so the smallest remaining index ends
                            // at i. For example, "2","0","1" becomes "0","2","1" and then
                            // "0","1","2".
                            for (int i = 0; i < list_capturesize_index.size(); i++){
                                for (int j = i + 1; j < list_capturesize_index.size(); j++){
                                    // Compares as integers, so "10" sorts after "9"; an index that
                                    // is not a number makes Integer.valueOf throw
                                    // NumberFormatException on the main thread.
                                    if (Integer.valueOf(list_capturesize_index.get(i)) > Integer.valueOf(list_capturesize_index.get(j))){
                                        tmp = list_capturesize_index.get(i);
                                        // The swap uses remove and add. Removing i shifts old j to
                                        // j-1, which is read back with get(j-1) and inserted at i,
                                        // moving old j back to position j; old j is then removed
                                        // and tmp, the old i entry, is put in its place.
                                        list_capturesize_index.remove(i);
                                        list_capturesize_index.add(i,list_capturesize_index.get(j - 1));
                                        list_capturesize_index.remove(j);
                                        list_capturesize_index.add(j,tmp);

                                        // The label list gets the same four steps with the same i
                                        // and j, which keeps each label beside its index.
                                        tmp = list_capturesize.get(i);
                                        list_capturesize.remove(i);
                                        list_capturesize.add(i,list_capturesize.get(j - 1));
                                        list_capturesize.remove(j);
                                        list_capturesize.add(j,tmp);
                                    }
                                }
                            }

                            // Cyclic recording is sorted the same way; HDR, EV, audio, date
                            // imprint and the remaining pairs keep the order their maps gave.
                            for (int i = 0; i < list_cyclic_rec_index.size(); i++){
                                for (int j = i + 1; j < list_cyclic_rec_index.size(); j++){
                                    if (Integer.valueOf(list_cyclic_rec_index.get(i)) > Integer.valueOf(list_cyclic_rec_index.get(j))){
                                        tmp = list_cyclic_rec_index.get(i);
                                        list_cyclic_rec_index.remove(i);
                                        list_cyclic_rec_index.add(i,list_cyclic_rec_index.get(j - 1));
                                        list_cyclic_rec_index.remove(j);
                                        list_cyclic_rec_index.add(j,tmp);

                                        tmp = list_cyclic_rec.get(i);
                                        list_cyclic_rec.remove(i);
                                        list_cyclic_rec.add(i,list_cyclic_rec.get(j - 1));
                                        list_cyclic_rec.remove(j);
                                        list_cyclic_rec.add(j,tmp);
                                    }
                                }
                            }

                            // Auto power off is the last pair sorted, with the same exchange and
                            // swap steps.
                            for (int i = 0; i < list_auto_power_off_index.size(); i++){
                                for (int j = i + 1; j < list_auto_power_off_index.size(); j++){
                                    if (Integer.valueOf(list_auto_power_off_index.get(i)) > Integer.valueOf(list_auto_power_off_index.get(j))){
                                        tmp = list_auto_power_off_index.get(i);
                                        list_auto_power_off_index.remove(i);
                                        list_auto_power_off_index.add(i,list_auto_power_off_index.get(j - 1));
                                        list_auto_power_off_index.remove(j);
                                        list_auto_power_off_index.add(j,tmp);

                                        tmp = list_auto_power_off.get(i);
                                        list_auto_power_off.remove(i);
                                        list_auto_power_off.add(i,list_auto_power_off.get(j - 1));
                                        list_auto_power_off.remove(j);
                                        list_auto_power_off.add(j,tmp);
                                    }
                                }
                            }

                        }
                    }
                }.executeOnExecutor(ThreadPoolProxyFactory.getNormalThreadPoolProxy());
    }

    /**
     * Turns the XML text into one ParseResult per Item element in document order. It returns null
     * for null input or when parsing fails with an encoding, SAX or IO error, and an empty list
     * when the document has no Item elements.
     */
    protected static List<ParseResult> parseItems(String xml){
        List<ParseResult> result = new ArrayList<ParseResult>();

        if (xml == null)
            result = null;
        else{
            try {
                DocumentBuilderFactory factory =
                        DocumentBuilderFactory.newInstance();
                try {
                    // With this feature on, a document that contains a DOCTYPE makes parse throw
                    // SAXException, so the method returns null for it; a parser without the
                    // feature throws here, and that is ignored so parsing still goes ahead.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // feature not supported by this parser; entity expansion is still disabled below
                }
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder =
                        factory.newDocumentBuilder();

                // The string is wrapped in a reader, so no byte decoding happens here; an empty
                // string makes parse throw SAXException.
                StringReader sr = new StringReader(xml);
                InputSource is = new InputSource(sr);
                Document document =
                        builder.parse(is);

                NodeList items =
                        document.getElementsByTagName("Item");
                if (items.getLength() > 0) {
                    ParseResult parseResult;
                    for (int i = 0; i < items.getLength(); i++) {
                        parseResult = new ParseResult();
                        Node node = items.item(i);
                        LogManager.e("","node.getNodeType() = " + (int)node.getNodeType());
                        // The cast holds because getElementsByTagName returns only elements.
                        Element element =
                                (Element) node;

                        // Takes the text of the first Cmd and the first Name found anywhere inside
                        // the Item, including the text of any nested children.
                        parseResult.setCmd(element.getElementsByTagName("Cmd").item(0).getTextContent());
                        parseResult.setName(element.getElementsByTagName("Name").item(0).getTextContent());

                        NodeList menuLists =
                                element.getElementsByTagName("MenuList");
                        // MenuList only decides whether a map is built; an Item without one is
                        // still added, but this method gives it no map.
                        if (menuLists.getLength() > 0) {
                            HashMap<String, String> deviceStatusMap = new HashMap<>();
                            // Option elements are counted across the whole Item, and that count
                            // sets how many Index and Id pairs are read.
                            NodeList options =
                                    element.getElementsByTagName("Option");
                            for (int k = 0; k < options.getLength(); k++) {
                                // The k-th Index is paired with the k-th Id by position inside the
                                // Item, not by which Option holds them. A repeated Index
                                // overwrites the earlier Id, so the map can hold fewer entries
                                // than there are options.
                                String index = element.getElementsByTagName("Index").item(k).getTextContent();
                                String id = element.getElementsByTagName("Id").item(k).getTextContent();
                                deviceStatusMap.put(index,id);
                            }
                            parseResult.setDeviceStatusMap(deviceStatusMap);
                        }
                        result.add(parseResult);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Null here makes onPostExecute skip every list, including the defaults.
                result = null;
            } catch (SAXException e) {
                e.printStackTrace();
                result = null;
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            } catch (ParserConfigurationException e) {
                // Unlike the other handlers, this one leaves result as the empty list created
                // above, because the exception comes before any Item is added; the caller then
                // falls back to its defaults.
                e.printStackTrace();
            }
        }
        return result;
    }

    String TAG = "ProfileItem";
}

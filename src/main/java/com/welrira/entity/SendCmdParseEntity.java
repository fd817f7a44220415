/*
 * Sends HTTP GET commands through WXClient and turns the XML replies into result objects.
 * sendCommand returns the raw reply text. Each parser is static, shares no state with the others,
 * builds its own DOM parser, and reads tags by name anywhere in the document, taking the first
 * match or pairing matches by index. Null input to a qry method gives null. SAX or IO failures
 * print the stack trace and return null. A ParserConfigurationException is only printed, and the
 * object, partly filled or empty, is still returned.
 */
package com.welrira.entity;

import com.zenvitor.util.LogManager;
import com.tortetec.util.FileItem;
import com.tortetec.util.ParseRecSizeResult;
import com.tortetec.util.ParseResult;
import com.tortetec.util.WXClient;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

//所有命令解析获取
public class SendCmdParseEntity {

	/**
	 * @param cmd Http Get 链接
	 */
	public static String sendCommand(String cmd, int what) {

		// Starts as an empty string, so a failed request returns "" rather than null, and callers
		// must treat "" as no reply.
		String json = "";

		try {
			// The second argument passes the JSON media type to WXClient, though the parsers below
			// expect the reply body to be XML.
			json = new WXClient().requestGet(cmd, "application/json");
			LogManager.e("", "JSON = " + json);
		} catch (Exception e) {
			// 异常问题
			e.printStackTrace();
			// Every exception from the request is caught here, so nothing propagates to the
			// caller; the failure shows only in the log and the empty result.
			LogManager.e("", "JSON Exception = " + e.getMessage());
		}
		return json;
	}

	/**
	 * Reads the first Cmd and Status values into a new ParseResult; both tags must be present.
	 */
	public static ParseResult qryResult(String xml) {
              ParseResult parseResult = new ParseResult();
		// The result object is created before this check, but null input still returns null, not
		// an empty ParseResult.
		if (xml == null) {
			return null;
		}
		try {
			// 解析XML文档。 //建立DocumentBuilder对象
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory	.newInstance();
			// A new factory and builder on each call keeps calls independent; DocumentBuilder
			// instances are not meant to be shared across threads.
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			StringReader read = new StringReader(xml);
			InputSource source = new InputSource(read);
			// 获取整个XML文档
			Document document = builder.parse(source);
			// getElementsByTagName searches the whole tree in document order, so the first Cmd is
			// taken wherever it is nested. If the tag is absent, item(0) is null and the
			// NullPointerException from getTextContent is not among the caught exceptions.
			parseResult.setCmd(document.getElementsByTagName("Cmd").item(0).getTextContent());
			parseResult.setStatus(document.getElementsByTagName("Status").item(0).getTextContent());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
			return null;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return null;
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			// No return here, so control falls through and returns a ParseResult with no fields
			// set.
			e.printStackTrace();
		}

		return parseResult;
	}

	/**
	 * Same as qryResult, but also requires and stores the first Value element.
	 */
	public static ParseResult qryResultValue(String xml) {
		// 解析得到的XML文件，保存到ParseResult对象中。
		ParseResult parseResult = new ParseResult();
		if (xml == null) {
			return null;
		}
		try {
			// 解析XML文档。 //建立DocumentBuilder对象
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			StringReader read = new StringReader(xml);
			InputSource source = new InputSource(read);
			// 获取整个XML文档
			Document document = builder.parse(source);
			parseResult.setCmd(document.getElementsByTagName("Cmd").item(0).getTextContent());
			parseResult.setStatus(document.getElementsByTagName("Status").item(0).getTextContent());
			parseResult.setValue(document.getElementsByTagName("Value").item(0).getTextContent());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
			return null;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return null;
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			e.printStackTrace();
		}

		return parseResult;
	}

	/**
	 * Builds one ParseRecSizeResult per Item element, or a fixed four-entry list when the reply
	 * has no Item at all. Malformed XML still returns null.
	 */
	public static List<ParseRecSizeResult> qryRecSizeListResult(String xml) {
		// 解析得到的XML文件，保存到ParseResult对象中。
		List<ParseRecSizeResult> parseResultList = new ArrayList<ParseRecSizeResult>();
		if (xml == null) {
			return null;
		}
		try {
			// 解析XML文档。 //建立DocumentBuilder对象
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			StringReader read = new StringReader(xml);
			InputSource source = new InputSource(read);
			// 获取整个XML文档
			Document document = builder.parse(source);
			NodeList nodelList = document.getElementsByTagName("Item");

			// An empty Item list takes the default branch, so a well-formed reply without items
			// never yields an empty list.
			if (nodelList.getLength() > 0) {
				Node localNode = null;
				Element element;		
				
				for (int i = 0; i < nodelList.getLength(); i++) {
					ParseRecSizeResult parseResult = new ParseRecSizeResult();
					localNode = nodelList.item(i);
					LogManager.e("", "localNode.getNodeType() = " + localNode.getNodeType());					
					// getElementsByTagName returns only Element nodes, so this cast holds.
					element = (Element) localNode;
					// Searching from the Item element keeps Name, Index and the other values
					// scoped to that item, not the whole document.
					NodeList listNode = element.getElementsByTagName("Name");
					// Name is optional and becomes "" when missing; Index, Size, FrameRate and
					// Type are required, since a missing one makes item(0) null.
					if(listNode.getLength() > 0){
						parseResult.setName(listNode.item(0).getTextContent());
					}else{
						parseResult.setName("");
					}
					parseResult.setIndex(element.getElementsByTagName("Index").item(0).getTextContent());
					parseResult.setSize(element.getElementsByTagName("Size").item(0).getTextContent());
					parseResult.setFramRate(element.getElementsByTagName("FrameRate").item(0).getTextContent());
					parseResult.setType(element.getElementsByTagName("Type").item(0).getTextContent());
					
					parseResultList.add(parseResult);
				}
				
			}else{// 没有Item节点时使用默认录像尺寸列表
				  // The index is the array position as a string. For example, the entries become
				  // "0" with "FHD P60", then up to "3" with "VGA P30". Type is not set on these
				  // defaults.
				  String[] settingMFT_ary = {"FHD P60","HD P60","WVGA P30","VGA P30"};
				for (int i = 0; i < settingMFT_ary.length; i++) {
					ParseRecSizeResult parseResult = new ParseRecSizeResult();
					parseResult.setName("");
					parseResult.setIndex(i+"");
					parseResult.setSize(settingMFT_ary[i]);
					parseResult.setFramRate("");
					parseResultList.add(parseResult);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
			return null;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return null;
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			e.printStackTrace();
		}

		return parseResultList;
	}

	/**
	 * Pairs the i-th Cmd with the i-th Status in document order. A reply without Cmd gives an
	 * empty list, not null.
	 */
	public static List<ParseResult> qryDeviceStatusListResult(String xml) {
		// 解析得到的XML文件，保存到ParseResult对象中。
		List<ParseResult> parseResultList = new ArrayList<ParseResult>();
		if (xml == null) {
			return null;
		}
		try {
			// 解析XML文档。 //建立DocumentBuilder对象
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory	.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			StringReader read = new StringReader(xml);
			InputSource source = new InputSource(read);
			// 获取整个XML文档
			Document document = builder.parse(source);
			
			NodeList nodelCmd = document.getElementsByTagName("Cmd");
			NodeList nodelSta = document.getElementsByTagName("Status");
			
		
			// The loop runs once per Cmd, so each Cmd needs a matching Status at the same index;
			// fewer Status elements make item(i) null.
			if (nodelCmd.getLength() > 0) {
				Node localNode = null;
				Element element;

				for (int i = 0; i < nodelCmd.getLength(); i++) {					
					ParseResult parseResult = new ParseResult();					
					localNode = nodelCmd.item(i);
					LogManager.e("", "localNode.getNodeType() = "	+ localNode.getNodeType());
					element = (Element) localNode;
					// This re-query returns the same list as nodelCmd, so it reads the same i-th
					// element.
					parseResult.setCmd(document.getElementsByTagName("Cmd").item(i).getTextContent());
					parseResult.setStatus(document.getElementsByTagName("Status").item(i).getTextContent());
					parseResultList.add(parseResult);
				}				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
			return null;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return null;
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			e.printStackTrace();
		}

		return parseResultList;
	}

	/**
	 * Same as qryResult, but also requires the first element named String.
	 */
	public static ParseResult qryResultString(String xml) {
		// 解析得到的XML文件，保存到ParseResult对象中。
		ParseResult parseResult = new ParseResult();
		if (xml == null) {
			return null;
		}
		try {
			// 解析XML文档。 //建立DocumentBuilder对象
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory	.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			StringReader read = new StringReader(xml);
			InputSource source = new InputSource(read);
			// 获取整个XML文档
			Document document = builder.parse(source);
			parseResult.setCmd(document.getElementsByTagName("Cmd").item(0).getTextContent());
			parseResult.setStatus(document.getElementsByTagName("Status").item(0).getTextContent());
			parseResult.setString(document.getElementsByTagName("String").item(0).getTextContent());
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
			return null;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return null;
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			e.printStackTrace();
		}

		return parseResult;
	}

	/**
	 * Reads only SSID and PASSPHRASE; Cmd and Status are not read, so the result leaves those
	 * fields unset.
	 */
	public static ParseResult qryWifiResult(String xml) {
		// 解析得到的XML文件，保存到ParseResult对象中。
		ParseResult parseResult = new ParseResult();
		if (xml == null) {
			return null;
		}
		try {
			// 解析XML文档。 //建立DocumentBuilder对象
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory	.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			StringReader read = new StringReader(xml);
			InputSource source = new InputSource(read);

			// 获取整个XML文档
			Document document = builder.parse(source);

			parseResult.setSSID(document.getElementsByTagName("SSID").item(0).getTextContent());
			parseResult.setPASSPHRASE(document.getElementsByTagName("PASSPHRASE").item(0).getTextContent());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
			return null;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return null;
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			e.printStackTrace();
		}

		return parseResult;
	}

	/**
	 * Fills a PhotoResultEntuty from the first Cmd, Status, NAME, FPATH and FREEPICNUM elements.
	 */
	public static PhotoResultEntuty qryTakePhotoResult(String xml) {
		// 解析得到的XML文件，保存到PhotoResultEntuty对象中。
		PhotoResultEntuty parseResult = new PhotoResultEntuty();
		if (xml == null) {
			return null;
		}
		try {
			// 解析XML文档。 //建立DocumentBuilder对象
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			StringReader read = new StringReader(xml);
			InputSource source = new InputSource(read);

			// 获取整个XML文档
			Document document = builder.parse(source);
			// A reply without NAME returns null before any field is read, which lets callers tell
			// the case with no photo from a parse error. The other four tags are still required
			// once NAME exists.
			if(document.getElementsByTagName("NAME").item(0)==null){
				return null;
			}
			parseResult.setCmd(document.getElementsByTagName("Cmd").item(0).getTextContent());
			parseResult.setStatus(document.getElementsByTagName("Status").item(0).getTextContent());
			parseResult.setName(document.getElementsByTagName("NAME").item(0).getTextContent());
			parseResult.setFpath(document.getElementsByTagName("FPATH").item(0).getTextContent());
			parseResult.setFreepicnum(document.getElementsByTagName("FREEPICNUM").item(0).getTextContent());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
			return null;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return null;
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			e.printStackTrace();
		}

		return parseResult;
	}

	/**
	 * Walks every LIST element and, for each one that contains ALLFile, turns its File entries
	 * into FileItem objects.
	 */
	public static ParseResult qryFileListResult(String xml) {
		// 解析得到的XML文件，保存到ParseResult对象中。
		ParseResult parseResult = new ParseResult();
		if (xml == null) {
			return null;
		}
		try {
			// 解析XML文档。 //建立DocumentBuilder对象
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory	.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			StringReader read = new StringReader(xml);
			InputSource source = new InputSource(read);

			// 获取整个XML文档
			Document document = builder.parse(source);

			NodeList nodelFileList = document.getElementsByTagName("LIST");

			if (nodelFileList.getLength() > 0) {
				Node localNode = null;
				Element element;

				for (int i = 0; i < nodelFileList.getLength(); i++) {

					localNode = nodelFileList.item(i);
					LogManager.e("", "localNode.getNodeType() = "	+ localNode.getNodeType());
					element = (Element) localNode;

					// Tag names are case-sensitive, so this Name is a different tag from the NAME
					// read for each file below.
					NodeList Name_nodel = element.getElementsByTagName("Name");
					NodeList ALLFile_nodel = element.getElementsByTagName("ALLFile");

					if (ALLFile_nodel.getLength() > 0) {
						ArrayList<FileItem> items = new ArrayList<FileItem>();
						FileItem item = null;
						// The File count sets the loop bound, but the values come from NAME,
						// FPATH, SIZE, TIMECODE and TIME lists within the same LIST, matched by
						// position. For example, two File entries give item 0 from the first of
						// each tag and item 1 from the second. Each tag must occur at least as
						// often as File.
						NodeList File_nodeList = element.getElementsByTagName("File");
						for (int jj = 0; jj < File_nodeList.getLength(); jj++) {
							item = new FileItem(
									element.getElementsByTagName("NAME").item(jj).getTextContent(),
									element.getElementsByTagName("FPATH").item(jj).getTextContent(),
									element.getElementsByTagName("SIZE").item(jj).getTextContent(),
									element.getElementsByTagName("TIMECODE").item(jj).getTextContent(),
									element.getElementsByTagName("TIME").item(jj).getTextContent());
							items.add(item);
						}
						// setFileItemList is called again for each LIST that has ALLFile; a LIST
						// without ALLFile leaves the result untouched, so a reply with none
						// returns a ParseResult without a file list.
						parseResult.setFileItemList(items);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
			return null;
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return null;
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			e.printStackTrace();
		}

		return parseResult;
	}


	/**
	 * Returns a raw Map of live view links taken from the first LIST element, or null when there
	 * is no LIST or parsing fails.
	 */
	public static Map getLiveViewFMT(String xml) {

		try {
			// 解析XML文档。 //建立DocumentBuilder对象
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			StringReader read = new StringReader(xml);
			InputSource source = new InputSource(read);

			// 获取整个XML文档
			Document document = builder.parse(source);

			Node LiveViewFMT_nodel = document.getElementsByTagName("LIST").item(0);
			if (LiveViewFMT_nodel == null) {
				return null;
			}
			Element element = (Element) LiveViewFMT_nodel;
			Map map = new HashMap();

			NodeList MovieLiveViewLink_nodel = element.getElementsByTagName("MovieLiveViewLink");
			// Both keys are added only when MovieLiveViewLink exists, and PhotoLiveViewLink is
			// then required. Otherwise the map is returned empty, which differs from the null
			// returned when LIST is missing.
			if (MovieLiveViewLink_nodel.getLength() > 0) {

				map.put("MovieLiveViewLink", element.getElementsByTagName("MovieLiveViewLink").item(0).getTextContent());
				map.put("PhotoLiveViewLink", element.getElementsByTagName("PhotoLiveViewLink").item(0).getTextContent());
			}
			return map;
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();

		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

}

/*
 * Parses the XML messages this app receives into its data objects: reply lists, message contents
 * with pages, params and input fields, vote replies with options, and update scripts. Each parse
 * method first decodes &lt;, &gt; and &amp;, then reads the result with a DOM parser from
 * newSecureFactory. Errors are printed, and the method returns whatever it built up to that point.
 * MessageParsexml cuts the view, params and replyInfo sections out as plain text with
 * getFieldValue, getAttribute and getXmlValue, and only hands params and replyInfo to the DOM
 * parser.
 */
package com.prilevik.isai.model;

import android.content.Context;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.data.InputNode;
import com.prilevik.framework.data.MessageContent;
import com.prilevik.framework.data.OptionNode;
import com.prilevik.framework.data.ParamNode;
import com.prilevik.framework.data.Reply;
import com.prilevik.framework.data.ResultNode;
import com.prilevik.framework.data.UpdateScript;
import com.prilevik.framework.data.ViewPage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseXml {

	// Turns off loading of external entities and DTDs where the parser supports it
	private static DocumentBuilderFactory newSecureFactory() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// All three calls share one try, so if the parser rejects a feature, any features after it
		// stay unset and the factory is returned as it is.
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// parser does not know these features
		}
		return dbf;
	}

	/**
	 * Finds the first occurrence of attr and reads up to the next double quote. For `<page
	 * id="a">` and "id", indexOf gives 6, reading starts at 10, the quote at 11 stops it, and the
	 * result is "a".
	 */
	public String getAttribute(String xmlstring, String attr) {
		String _result = "";
		int _startTag = -1;
		int _endTag = -1;

		_startTag = xmlstring.indexOf(attr);
		if (_startTag != -1) {
			// The 2 skips the '=' and the opening quote, so the text is expected to be in the form
			// attr="value".
			_startTag = _startTag + attr.length() + 2;

			for (int i = _startTag; i < xmlstring.length(); i++) {
				try {
					if (xmlstring.substring(i, i + 1).equals("\""))
						break;
				} catch (Exception e) {
				}
				_endTag = i + 1;

			}

			// Reached when reading would start at or past the end of the string, so no character
			// was taken.
			if (-1 == _endTag)
				return "";

			_result = xmlstring.substring(_startTag, _endTag);
			return _result;
		} else {
			return "";
		}
	}

	/**
	 * Returns the text between the first startTag and the first endTag. For "<view>abc</view>"
	 * that is substring(6, 9) = "abc". Returns "" if either tag is missing.
	 */
	public String getFieldValue(String xmlstring, String startTag,
			String endTag) {
		String _result = "";
		int _startTag = -1;
		int _endTag = -1;

		_startTag = xmlstring.indexOf(startTag);
		_endTag = xmlstring.indexOf(endTag);
		if (_startTag != -1 && _endTag != -1) {
			_result = xmlstring.substring(_startTag + startTag.length(),
					_endTag);
			return _result;
		} else {
			return "";
		}
	}

	/**
	 * When xmlstring does not start with startTag, reading starts just after the first '>'. For
	 * `<page id="a">x</page>`, '>' is at 12, so reading starts at 13 and gives "x". Returns ""
	 * when endTag is missing.
	 */
	public String getXmlValue(String xmlstring, String startTag, String endTag) {
		String _result = "";
		int _startTag = -1;
		int _endTag = -1;

		// When the string begins with startTag itself, the content starts right after it and no
		// '>' search is needed.
		_startTag = xmlstring.startsWith(startTag) ? startTag.length() : -1;
		_endTag = xmlstring.indexOf(endTag);

		if (-1 == _startTag) {
			for (int i = 0; i < xmlstring.length(); i++) {
				try {
					if (xmlstring.substring(i, i + 1).equals(">"))
						break;
				} catch (Exception e) {
				}
				_startTag = i + 2;
			}
		}

		if (-1 == _endTag)
			return "";

		_result = xmlstring.substring(_startTag, _endTag);
		return _result;
	}

	public ArrayList<Reply> ReplyParsexml(String command) {

		// &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and not "<". Only one level of
		// escaping is undone.
		String xml = command.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&amp;", "&");
		ArrayList<Reply> plist = new ArrayList<Reply>();
		try {
			// getBytes() uses the platform default charset, and the parser reads the bytes from
			// there.
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			DocumentBuilderFactory dbf = newSecureFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);

			// normalize text representation
			doc.getDocumentElement().normalize();

			NodeList submitInfo = doc.getElementsByTagName("submitInfo");
			for (int i = 0; i < submitInfo.getLength(); i++) {

				NodeList action = submitInfo.item(i).getChildNodes();
				for (int j = 0; j < action.getLength(); j++) {

					Node replyItem = action.item(j);

					// Text and whitespace children of submitInfo are skipped. Only elements become
					// Reply objects, and any missing attribute gives "".
					if (replyItem != null && replyItem.getNodeType() == Node.ELEMENT_NODE) {

						Element replyElement = (Element) replyItem;
						Reply r = new Reply();
						r.id = replyElement.getAttribute("id");
						r.Name = replyElement.getAttribute("name");
						r.Value = replyElement.getAttribute("value");

						plist.add(r);
					}
				}
			}
		} catch (Exception e) {
			// A parse failure is only printed, so the caller gets the replies collected so far, or
			// an empty list.
			e.printStackTrace();
		}

		return plist;
	}

	public MessageContent MessageParsexml(String command, Context context) {

		String _value = command.replace("&lt;", "<");
		_value = _value.replace("&gt;", ">");
		_value = _value.replace("&amp;", "&");

		String ip = AppSettings.getIP();
		String port = AppSettings.getPort();
		String sslstate = AppSettings.getSSLState();

		String sslhttp = "http";
		// Any value other than exactly "Y" keeps plain http.
		if (sslstate.equals("Y"))
			sslhttp = "https";
		String uri = sslhttp + "://" + ip + ":" + port;
		_value = _value.replace("$HttpPath", uri);
		MessageContent mc = new MessageContent();
		ArrayList<ViewPage> _viewmap = new ArrayList<ViewPage>();
		int pagecount = 1;

		// The view is split into pages by string search, not by the DOM parser, so each page's raw
		// inner markup is kept as Content.
		String _view = getFieldValue(_value, "<view>", "</view>");
		if (!_view.equals("")) {
			// If the view has no "<page", _start is -1, the substring below throws, and the catch
			// ends the loop with no pages.
			int _start = _view.indexOf("<page");
			int _end = _view.length();
			boolean _rel = true;
			while (_rel) {
				// Stops once the last page's "</page>" ends exactly at the end of the view.
				if (_start == _end) {
					_rel = false;
					break;
				}
				try {
					// Runs from the current page to the end of the view.
					String page = _view.substring(_start, _end);
					// Only whitespace left after the last page also ends the loop.
					if (page.trim().equals("")) {
						_rel = false;
						break;
					}

					ViewPage vp = new ViewPage();
					// Attributes are read from this page's opening tag only.
					String tag = page.substring(0, page.indexOf(">") + 1);
					vp.Id = getAttribute(tag, "id");
					vp.Name = getAttribute(tag, "name");
					vp.Type = getAttribute(tag, "type");
					vp.Display = getAttribute(tag, "display");
					// page starts with "<page " and not "<page>", so getXmlValue reads from just
					// after the first '>' up to this page's first "</page>".
					String content = getXmlValue(page, "<page>", "</page>");
					// This is a second round of decoding on top of the one done for the whole
					// message, so page markup that was escaped twice arrives as real markup.
					content = content.replace("&lt;", "<");
					content = content.replace("&gt;", ">");
					content = content.replace("&amp;", "&");
					vp.Content = content;

					_viewmap.add(vp);
					pagecount = pagecount + 1;
					// Moves to just past this page's "</page>". For `<page id="a">x</page><page
					// id="b">y</page>`, "</page>" sits at 14, so _start grows by 21 and lands on
					// the second "<page".
					_start += page.indexOf("</page>") + "</page>".length();
				} catch (Exception ex) {
					break;
				}
			}
		}
		mc.View = _viewmap;

		// A new, smaller document is built from only the params and replyInfo sections. A missing
		// section becomes an empty element, so parsing still works.
		String xmlvalue = "<?xml version=\"1.0\" encoding=\"utf-8\" ?> <content contentType=\"MSG\">";
		String Xparams = "<params>" + getFieldValue(_value, "<params>", "</params>")
				+ "</params>";

		String XreplyInfo = "<replyInfo>"
				+ getFieldValue(_value, "<replyInfo>", "</replyInfo>")
				+ "</replyInfo>";
		xmlvalue = xmlvalue + Xparams + XreplyInfo + "</content>";
		ArrayList<InputNode> ReplyInfo = new ArrayList<InputNode>();
		Map<String, ResultNode> _resultmap = new HashMap<String, ResultNode>();

		try {
			InputStream is = new ByteArrayInputStream(xmlvalue.getBytes());
			DocumentBuilderFactory dbf = newSecureFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);

			Map<String, ParamNode> _params = new HashMap<String, ParamNode>();
			NodeList params = doc.getElementsByTagName("params");
			for (int i = 0; i < params.getLength(); i++) {
				NodeList paramList = params.item(i).getChildNodes();
				for (int j = 0; j < paramList.getLength(); j++) {
					final Node paramNode = paramList.item(j);
					if (paramNode.getNodeType() == Node.ELEMENT_NODE) {

						ParamNode pNode = new ParamNode();
						Element paramElement = (Element) paramNode;
						pNode.name = paramElement.getAttribute("name");
						pNode.value = paramElement.getAttribute("value");

						// Keyed by name, so a later param with the same name replaces an earlier
						// one.
						_params.put(pNode.name, pNode);
					}
				}
			}
			// Params is set only when parsing succeeds. If it fails, mc.Params is left as
			// MessageContent had it.
			mc.Params = _params;

			NodeList replyInfoItem = doc.getElementsByTagName("replyInfo");
			for (int i = 0; i < replyInfoItem.getLength(); i++) {
				NodeList input = replyInfoItem.item(i).getChildNodes();
				for (int j = 0; j < input.getLength(); j++) {
					Node inputItem = input.item(j);
					if (inputItem.getNodeType() == Node.ELEMENT_NODE) {
						InputNode iNode = new InputNode();
						Element inputElement = (Element) inputItem;

						String _type = inputElement.getAttribute("type");
						String _name = inputElement.getAttribute("name");
						String _id = inputElement.getAttribute("id");
						String _defaultValue = inputElement
								.getAttribute("defaultValue");
						String _isNullable = inputElement
								.getAttribute("isNullable");
						// getTextContent joins the text of all descendants, so this includes text
						// inside option children.
						String _innerText = inputElement.getTextContent();

						// Option
						NodeList option = input.item(j).getChildNodes();
						ArrayList<OptionNode> oList = new ArrayList<OptionNode>();
						for (int k = 0; k < option.getLength(); k++) {
							Node optionItem = option.item(k);
							OptionNode oNode = new OptionNode();
							ResultNode rNode = new ResultNode();

							if (optionItem.getNodeType() == Node.ELEMENT_NODE) {
								Element optionElement = (Element) optionItem;
								String _oname = optionElement.getAttribute("name");
								String _oid = optionElement.getAttribute("id");
								String _ovalue = optionElement.getAttribute("value");
								String _action = optionElement
										.getAttribute("action");
								String _odefaultValue = optionElement
										.getAttribute("defaultValue");

								// For a "Submit" input, its options become ResultNodes in the
								// message-wide SubmitInfo map and are not added to the input's
								// Options. A later option with the same id replaces an earlier
								// one, across all inputs.
								if (_type.equals("Submit")) {
									rNode.Id = _oid;
									rNode.Name = _oname;
									rNode.Value = _ovalue;
									rNode.Action = _action;
									_resultmap.put(_oid, rNode);
								} else {
									String _oIsSelected = optionElement
											.getAttribute("isSelected");
									String _allowComment = optionElement
											.getAttribute("allowComment");
									oNode.Id = _oid;
									oNode.Name = _oname;
									oNode.Value = _ovalue;
									oNode.DefaultValue = _odefaultValue;
									oNode.IsSelected = false;
									// Only "true" or "True" count as selected. Any other value, or
									// a missing attribute, leaves false.
									if (_oIsSelected.equals("true")
											|| _oIsSelected.equals("True")) {
										oNode.IsSelected = true;
									}
									oNode.allowComment = false;
									if (_allowComment.equals("true")
											|| _allowComment.equals("True")) {
										oNode.allowComment = true;
									}
									oList.add(oNode);
								}
							}
						}

						iNode.Id = _id;
						iNode.Name = _name;
						iNode.Type = _type;
						iNode.DefaultValue = _defaultValue;
						iNode.Options = oList;
						iNode.IsNullable = false;
						iNode.InnerText = _innerText;

						if (_isNullable.equals("true")
								|| _isNullable.equals("True")) {
							iNode.IsNullable = true;
						}

						ReplyInfo.add(iNode);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// These are set even after a parse failure and keep whatever was gathered before it. View
		// was already set earlier.
		mc.SubmitInfo = _resultmap;
		mc.ReplyInfo = ReplyInfo;
		return mc;
	}

	/**
	 * Works like ReplyParsexml, but each Reply also gets an Options list built from the element
	 * children of its submitInfo entry.
	 */
	public ArrayList<Reply> ReplyVoteParsexml(String command) {

		String xml = command.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&amp;", "&");
		ArrayList<Reply> plist = new ArrayList<Reply>();
		try {
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			DocumentBuilderFactory dbf = newSecureFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);

			// normalize text representation
			doc.getDocumentElement().normalize();

			NodeList submitInfo = doc.getElementsByTagName("submitInfo");
			for (int i = 0; i < submitInfo.getLength(); i++) {

				NodeList action = submitInfo.item(i).getChildNodes();
				for (int j = 0; j < action.getLength(); j++) {

					Node replyItem = action.item(j);

					if (replyItem != null && replyItem.getNodeType() == Node.ELEMENT_NODE) {

						Element replyElement = (Element) replyItem;
						Reply r = new Reply();
						r.id = replyElement.getAttribute("id");
						r.Name = replyElement.getAttribute("name");
						r.Value = replyElement.getAttribute("value");

						// Option
						NodeList option = action.item(j).getChildNodes();
						ArrayList<OptionNode> oList = new ArrayList<OptionNode>();
						for (int k = 0; k < option.getLength(); k++) {
							Node optionItem = option.item(k);
							if (optionItem.getNodeType() == Node.ELEMENT_NODE) {
								OptionNode oNode = new OptionNode();
								ResultNode rNode = new ResultNode();
								Element optionElement = (Element) optionItem;
								String _oname = optionElement.getAttribute("name");
								String _oid = optionElement.getAttribute("id");
								String _ovalue = optionElement.getAttribute("value");
								String _action = optionElement
										.getAttribute("action");
								String _oIsSelected = optionElement
										.getAttribute("isSelected");
								String _allowComment = optionElement
										.getAttribute("allowComment");
								// Unlike MessageParsexml, DefaultValue is not filled here.
								oNode.Id = _oid;
								oNode.Name = _oname;
								oNode.Value = _ovalue;
								oNode.IsSelected = false;
								if (_oIsSelected.equals("true")
										|| _oIsSelected.equals("True")) {
									oNode.IsSelected = true;
								}
								oNode.allowComment = false;
								if (_allowComment.equals("true")
										|| _allowComment.equals("True")) {
									oNode.allowComment = true;
								}
								oList.add(oNode);
							}
						}

						r.Options = oList;
						plist.add(r);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return plist;
	}
	
	/**
	 * Makes one UpdateScript for each updateItem element. All of that item's actions and their
	 * params feed the same object through Parse, in document order.
	 */
	public List<UpdateScript> UpdateScriptParsexml(String command) {
		String xml = command.replace("&lt;", "<").replace("&gt;", ">")
				.replace("&amp;", "&");
		List<UpdateScript>  alist = new ArrayList<UpdateScript>() ;
		try {
			InputStream is = new ByteArrayInputStream(xml.getBytes());
			DocumentBuilderFactory dbf = newSecureFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);

			// normalize text representation
			doc.getDocumentElement().normalize();
			NodeList updateItem = doc.getElementsByTagName("updateItem");
			for (int i = 0; i < updateItem.getLength(); i++) {

				NodeList action = updateItem.item(i).getChildNodes();
				
				UpdateScript us = new UpdateScript();
				
				for (int k = 0; k < action.getLength(); k++) {
					NodeList param = action.item(k).getChildNodes();
					
					Node actionItem = action.item(k);
					if (actionItem != null && actionItem.getNodeType() == Node.ELEMENT_NODE) {
						Element actionElement = (Element) actionItem;
						// The action's command attribute is passed with an empty value before any
						// of that action's params, so Parse sees each command ahead of its
						// arguments.
						us.Parse(actionElement.getAttribute("command"),"");
					}
					
					for (int j = 0; j < param.getLength(); j++) {

						Node paramItem = param.item(j);
						
						if (paramItem != null && paramItem.getNodeType() == Node.ELEMENT_NODE) {
							Element paramElement = (Element)paramItem;
							String _name = paramElement.getAttribute("name");
							String _value = paramElement.getAttribute("value");
							
							// Param names are trimmed but values are passed exactly as they
							// appear.
							us.Parse(_name.trim(),_value);
						}
						
					} 
				}
				// Added even if no element children were found, so an empty updateItem still
				// produces an UpdateScript.
				alist.add(us);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return alist;
	}
}

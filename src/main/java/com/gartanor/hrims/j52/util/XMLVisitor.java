/*
 * Keeps one DOM document, built empty or parsed from a file, input source, stream or URI by a
 * builder with external entities and external DTD loading turned off, and edits and queries it
 * through element references or slash-separated paths. Path methods strip a leading slash and
 * resolve each segment with getElement(parent, name). That lookup picks the first descendant with
 * the tag at any depth below the previous result, not only a direct child. appendElement creates
 * missing segments on the way down, the remove methods match by tag and id attribute, and
 * transform writes the document out indented in GBK.
 */
package com.gartanor.hrims.j52.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>
 * 提供加载、创建XML文档，以及对文档节点进行各种操作的功能
 * </p>
 * <br>
 * <p>
 * 使用前提：
 * 理解File、InputSource、Source等概念
 * 理解W3C文档对象模型（DOM）节点、节点属性函数
 * 理解W3C元素接口，节点接口
 * </p>
 * <br>
 * <p>
 * 基本功能：
 * 提供创建空白文档功能<br>
 * 提供加载已存XML文档功能<br>
 * 提供按条件遍历文档的子节点功能<br>
 * 提供在指定位置添加节点的功能<br>
 * 提供删除指定位置节点及其子节点的功能<br>
 * 提供导出XML文档的功能
 * </p>
 */
public class XMLVisitor {

	/**
	 * 保存当前激活的文档对象,缺省值为空
	 */
	private Document document = null;

	/**
	 * 缺省构造函数<br>
	 * 构造一个新的空的文档对象
	 */
	public XMLVisitor() throws ParserConfigurationException {
		// The new document has no root yet; the first appendElement with a null parent supplies
		// it.
		document = newDocumentBuilder().newDocument();
	}

	/**
	 * 基于一个XML文件构造初始文档对象
	 *
	 * @param f 指向一个XML文件对象
	 */
	public XMLVisitor(File f) throws SAXException, IOException, ParserConfigurationException {
		document = newDocumentBuilder().parse(f);
	}

	/**
	 * 基于一个输入源，构造初始文档对象
	 *
	 * @param is 某一个输入源
	 */
	public XMLVisitor(InputSource is) throws SAXException, IOException, ParserConfigurationException {
		document = newDocumentBuilder().parse(is);
	}

	/**
	 * 基于一个输入流，构造初始文档对象
	 *
	 * @param is 某一个输入流
	 */
	public XMLVisitor(InputStream is) throws SAXException, IOException, ParserConfigurationException {
		document = newDocumentBuilder().parse(is);
	}

	/**
	 * 基于一个URI，构造初始文档对象
	 *
	 * @param uri 某一个URI
	 */
	public XMLVisitor(String uri) throws SAXException, IOException, ParserConfigurationException {
		document = newDocumentBuilder().parse(uri);
	}

	/**
	 * 创建不解析外部实体和外部DTD的文档构造器
	 */
	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		// Each construction uses a new factory and builder. setFeature throws
		// ParserConfigurationException if the underlying parser does not support one of these
		// names, and every constructor passes that on.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External general and parameter entities are not fetched. The Apache nonvalidating
		// feature stops the parser from loading an external DTD, even though it does not validate.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Entity references are kept as reference nodes instead of being replaced by their text.
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder();
	}

	/**
	 * 在父节点中添加不带属性的子节点，并指定节点类型和文本内容
	 *
	 * @param parent 父节点，如果父节点为空则为根节点添加子节点
	 * @param name 子节点名称
	 * @param text 子节点文本内容，如果为空，则表示不添加子节点的文本内容
	 * @return 创建的子节点
	 */
	public Element appendElement(Element parent, String name, String text) {
		// A null name returns null without touching the document.
		if (name == null) return null;

		Element element = document.createElement(name);
		if (text != null) {
			Text textContent = document.createTextNode(text);
			element.appendChild(textContent);
		}

		// With no parent the element becomes the document's root. DOM allows only one root
		// element, so a second call of this kind throws a DOMException.
		if (parent == null)
			return (Element) document.appendChild(element);
		else
			return (Element) parent.appendChild(element);
	}

	/**
	 * 在父节点中添加子节点，并指定节点类型和文本内容<br>
	 * 如果在添加子节点时，父节点不存在，则自动创建父节点为根节点
	 *
	 * @param uri 父节点的路径，如果父节点不存在，则自动创建父节点<br>
	 *        uri规则：以“/”分隔根节点和子节点，第一个出现的“/”表示根节点<br>
	 *        例如：1。对于父节点名称为：root<br>
	 *        那么：uri=/ 表示父节点为根节点
	 *              uri=/root 表示父节点为root<br>
	 *        2。对于父节点名称为：root.element<br>
	 *        那么：uri=/root/element 表示父节点为element<br>
	 *        3。对于父节点名称为：root.element.subElement<br>
	 *        那么：uri=/root/element/subElement 或者<br>
	 *              uri=/root/element/subElement/ 表示父节点为subElement
	 * @param text 子节点文本内容，如果为空，则表示不添加子节点的文本内容
	 * @return 创建的子节点
	 */
	public Element appendElement(String uri, String text) {
		if (uri == null) return null;

		//如果第一个字符为"/"，则去掉
		if (uri.indexOf('/') == 0) uri = uri.substring(1, uri.length());

		int end = -1;
		Element parent = null;
		String name = null;
		// Each segment before the last slash is looked up under the previous one and created empty
		// if missing; the final segment is always appended as a new element. For "/root/a/b" on an
		// empty document, root is created as the root, a under it, and b under a with the text.
		while ((end = uri.indexOf('/')) != -1) {
			name = uri.substring(0, end);
			Element elemTemp = getElement(parent, name);
			if (elemTemp == null)
				parent = this.appendElement(parent, name, null);
			else
				parent = elemTemp;
			uri = uri.substring(end + 1, uri.length());
		}

		return this.appendElement(parent, uri.substring(0, uri.length()), text);
	}

	/**
	 * 获取当前节点的后代节点，根据节点名称
	 *
	 * @param parent 某个指定的父节点
	 * @param name 子节点名称
	 * @return 具有指定名称的子节点之一，否则返回空
	 */
	public Element getElement(Element parent, String name) {
		if (name == null) return null;

		// The name "/" returns the root, whatever parent is given.
		if (name.equals("/")) return document.getDocumentElement();
		NodeList nlChildren = null;
		// getElementsByTagName searches all descendants in document order. When root/x/b comes
		// before root/b, looking up b from root returns root/x/b.
		if (parent == null)
			nlChildren = document.getElementsByTagName(name);
		else
			nlChildren = parent.getElementsByTagName(name);

		if (nlChildren != null && nlChildren.getLength() > 0)
			return (Element) nlChildren.item(0);
		else
			return null;
	}

	/**
	 * 获取当前节点的后代节点之一，根据节点路径名称
	 *
	 * @param uri 获取子节点的路径，如果路径不存在，则返回空值<br>
	 *        uri规则：以“/”分隔根节点和子节点，第一个出现的“/”表示根节点<br>
	 *        例如：1。对于父节点名称为：root<br>
	 *        那么：uri=/ 表示父节点为根节点
	 *              uri=/root 表示父节点为root<br>
	 *        2。对于父节点名称为：root.element<br>
	 *        那么：uri=/root/element 表示父节点为element<br>
	 *        3。对于父节点名称为：root.element.subElement<br>
	 *        那么：uri=/root/element/subElement 或者<br>
	 *              uri=/root/element/subElement/ 表示父节点为subElement
	 * @return 具有指定名称的子节点，否则返回空
	 */
	public Element getElement(String uri) {
		if (uri == null) return null;

		if (uri.equals("/")) return document.getDocumentElement();

		if (uri.indexOf('/') == 0) uri = uri.substring(1, uri.length());

		int end = -1;
		Element parent = null;
		String name = null;
		// If a segment is missing, the whole path resolves to null.
		while ((end = uri.indexOf('/')) != -1) {
			name = uri.substring(0, end);
			// Each lookup is scoped to the element found for the previous segment, starting from
			// the whole document.
			parent = this.getElement(parent, name);
			if (parent == null) return null;
			uri = uri.substring(end + 1, uri.length());
		}

		return this.getElement(parent, uri.substring(0, uri.length()));
	}

	/**
	 * 获取当前节点所有具有某个标记的孩子节点
	 *
	 * @param parent 某个指定的父节点
	 * @param name 子节点名称
	 * @return 具有指定名称的所有子节点，name为空时返回空
	 */
	public List getElements(Element parent, String name) {
		if (name == null) return null;

		List lstElems = new ArrayList();
		if (name.equals("/")) {
			lstElems.add(document.getDocumentElement());
			return lstElems;
		}

		NodeList nlChildren = null;
		if (parent == null)
			nlChildren = document.getElementsByTagName(name);
		else
			nlChildren = parent.getElementsByTagName(name);

		// The live NodeList is copied into an ArrayList, so later removals do not change the
		// returned list.
		for (int i = 0; i < nlChildren.getLength(); i++) {
			Element elem = (Element) nlChildren.item(i);
			lstElems.add(elem);
		}

		return lstElems;
	}

	/**
	 * 获取当前节点所有的孩子节点
	 *
	 * @param uri 父节点的路径，
	 *        uri规则：以“/”分隔根节点和子节点，第一个出现的“/”表示根节点<br>
	 *        例如：1。对于父节点名称为：root<br>
	 *        那么：uri=/root 表示父节点为root<br>
	 *        2。对于父节点名称为：root.element<br>
	 *        那么：uri=/root/element 表示父节点为element<br>
	 *        3。对于父节点名称为：root.element.subElement<br>
	 *        那么：uri=/root/element/subElement 或者<br>
	 *              uri=/root/element/subElement/ 表示subElement的父节点为element
	 * @return 具有指定名称的子节点，否则返回空
	 */
	public List getElements(String uri) {
		if (uri == null) return null;

		if (uri.equals("/")) return this.getElements(null, uri);

		// The path is split at its last slash into parent path and tag: "/root/a/b" gives parent
		// "/root/a" and tag b. uri must contain a slash, or substring(0, -1) throws.
		int end = uri.lastIndexOf('/');
		String name = uri.substring(end + 1, uri.length());

		uri = uri.substring(0, end);

		// If the parent path is empty, as for "/b", or is not found, parent is null and every
		// matching element in the whole document is returned.
		Element parent = this.getElement(uri);

		return this.getElements(parent, name);
	}

	/**
	 * 删除当前使用文档中指定父节点中的一个标记为name的孩子节点
	 *
	 * @param parent 父节点
	 * @param name 子节点
	 * @param id 待删除子节点的id
	 * @return 删除成功子节点一个子节点，否则返回空
	 */
	public Element removeElement(Element parent, String name, String id) {
		if (name == null) return null;

		NodeList nlRemoves = null;
		if (parent == null)
			nlRemoves = document.getElementsByTagName(name);
		else
			nlRemoves = parent.getElementsByTagName(name);

		for (int i = 0; i < nlRemoves.getLength(); i++) {
			Node remove = nlRemoves.item(i);
			// Returns on the first match in document order, before the live list can shift. The
			// node is removed from its actual parent, which may lie deeper than parent.
			String sId = ((Element) remove).getAttribute("id");
			if (sId != null && sId.equals(id))
				return (Element) remove.getParentNode().removeChild(remove);
		}

		return null;
	}

	/**
	 * 删除当前使用文档中指定父节点中的一个标记为name的孩子节点
	 *
	 * @param uri 父节点
	 * 		id 待删除子节点的id
	 * @return 删除成功子节点一个子节点，否则返回空
	 */
	public Element removeElement(String uri, String id) {
		int end = uri.lastIndexOf('/');

		Element parent = null;
		// A path with its only slash at index 0, like "/item", searches the whole document. An
		// unresolved parent path also leaves parent null, with the same effect. uri must contain a
		// slash.
		if (end == 0)
			;
		else
			parent = this.getElement(uri.substring(0, end));

		return removeElement(parent, uri.substring(end + 1, uri.length()), id);
	}

	/**
	 * 删除当前使用文档中指定父节点中所有孩子节点中一个或多个子节点
	 *
	 * @param parent 父节点
	 * @param name 子节点，具体指的是子节点的标签名称
	 * @return 删除子节点的数量
	 */
	public int removeElements(Element parent, String name) {
		if (name == null) return 0;

		int removes = 0;

		NodeList nlRemoves = null;
		if (parent == null)
			nlRemoves = document.getElementsByTagName(name);
		else
			nlRemoves = parent.getElementsByTagName(name);

		// 节点列表是动态的，从后往前删除以免跳过节点
		for (int i = nlRemoves.getLength() - 1; i >= 0; i--) {
			Node remove = nlRemoves.item(i);
			remove.getParentNode().removeChild(remove);
			// Nested matches are counted too, because the list holds every descendant with the
			// tag.
			removes++;
		}

		return removes;
	}

	/**
	 * 删除当前使用文档中指定父节点中所有孩子节点中一个或多个子节点
	 *
	 * @param uri 父节点
	 * 		uri规则：以“/”分隔根节点和子节点，第一个出现的“/”表示根节点<br>
	 * @return 删除子节点的数量
	 */
	public int removeElements(String uri) {
		// Parsed like removeElement(String, String): a slash only at index 0, or an unresolved
		// parent path, means the whole document is searched.
		int end = uri.lastIndexOf('/');

		Element parent = null;
		if (end == 0)
			;
		else
			parent = this.getElement(uri.substring(0, end));

		return removeElements(parent, uri.substring(end + 1, uri.length()));
	}

	/**
	 * 将当前使用文档导出到文件
	 *
	 * @param f 指向某一特定文件对象
	 * @return 成功返回true<br>
	 *         失败发生异常，或因其他原因失败，将返回false
	 */
	public boolean transform(File f) {
		Source source = new DOMSource(document);
		Result result = new StreamResult(f);
		return transform(source, result);
	}

	/**
	 * 将当前使用文档导出到输出流
	 *
	 * @param os 某一输出流对象
	 * @return 成功返回true<br>
	 *         失败发生异常，或因其他原因失败，将返回false
	 */
	public boolean transform(OutputStream os) {
		Source source = new DOMSource(document);
		Result result = new StreamResult(os);
		return transform(source, result);
	}

	/**
	 * 将当前使用文档导出到输出流
	 *
	 * @param writer 基于一个输出流封装的一个字符串输出流
	 * @return 成功返回true<br>
	 *         失败发生异常，或因其他原因失败，将返回false
	 */
	public boolean transform(Writer writer) {
		Source source = new DOMSource(document);
		Result result = new StreamResult(writer);
		return transform(source, result);
	}

	private boolean transform(Source source, Result result) {
		Transformer transformer = null;
		try {
			// A new identity transformer is made per call and copies the DOM unchanged to the
			// result.
			transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Output is encoded as GBK and the XML declaration says so. With a Writer the
			// transformer produces chars, not bytes, so the setting mainly affects the
			// declaration.
			transformer.setOutputProperty(OutputKeys.ENCODING,"GBK");
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			return false;
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
			return false;
		} catch (TransformerException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}

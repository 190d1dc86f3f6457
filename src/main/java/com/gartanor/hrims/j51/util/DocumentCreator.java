/*
 * Keeps an in-memory DOM document tied to a file path and writes it back to that path on demand.
 * The factory methods either start an empty document or parse an existing file, and they store the
 * path that save later uses. Elements are added, looked up and removed either by parent element
 * and tag name or by slash-separated paths such as a/b/c. The path methods resolve each segment to
 * the first matching descendant and then call the element-based overloads. Changes stay in memory
 * until save runs.
 */
package com.gartanor.hrims.j51.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DocumentCreator 
{
	/**
	 * Mode values accepted by the private constructors. Only the factory methods pass them, and
	 * any other value would leave document and filePath null.
	 */
	public static final int MODE_CREATE = 1;	// 创建模式
	public static final int MODE_MODIFY = 2;	// 修改模式
	
	/**
	 * The DOM tree that every element method reads and changes. It is filled once by a
	 * constructor.
	 */
	private Document document = null;
	/**
	 * The path that save writes to. In create mode it is kept even though nothing exists there
	 * yet.
	 */
	private String filePath = null;
	
	/**
	 * Does not read the file. It only records its path, so an existing file there is overwritten
	 * on save.
	 */
	public static DocumentCreator createDocument( File file )
		throws ParserConfigurationException,
			SAXException,
			IOException
	{
		return new DocumentCreator( file, MODE_CREATE );
	}
	
	public static DocumentCreator createDocument( String filePath )
		throws ParserConfigurationException,
			SAXException,
			IOException
	{
		return new DocumentCreator( filePath, MODE_CREATE );
	}
	
	/**
	 * Parses the file at once, so a missing or malformed file fails here with IOException or
	 * SAXException rather than later.
	 */
	public static DocumentCreator openDocument( File file )
		throws ParserConfigurationException,
			SAXException,
			IOException
	{
		return new DocumentCreator( file, MODE_MODIFY );
	}
	
	public static DocumentCreator openDocument( String filePath )
	throws ParserConfigurationException,
		SAXException,
		IOException
	{
		return new DocumentCreator( filePath, MODE_MODIFY );
	}
	
	// 构造函数
	private DocumentCreator( File file, int mode )
		throws ParserConfigurationException,
			SAXException,
			IOException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		// Leaves entity references in the tree as reference nodes instead of replacing them with
		// their text.
		factory.setExpandEntityReferences( false );
		DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		
		// Both cases keep the path for save. Only MODE_MODIFY reads content from disk.
		switch( mode )
		{
		case MODE_CREATE:
			document = documentBuilder.newDocument();
			filePath = file.getPath();
			break;
		case MODE_MODIFY:
			document = documentBuilder.parse( file );
			filePath = file.getPath();
			break;
		default:
				break;
		}
	}
	
	/**
	 * Same steps as the File constructor, but the path string is stored exactly as given and
	 * wrapped in a File only for parsing.
	 */
	private DocumentCreator( String filePath, int mode )
		throws ParserConfigurationException,
			SAXException,
			IOException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		factory.setExpandEntityReferences( false );
		DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		
		switch( mode )
		{
		case MODE_CREATE:
			document = documentBuilder.newDocument();
			this.filePath = filePath;
			break;
		case MODE_MODIFY:
			document = documentBuilder.parse( new File( filePath ) );
			this.filePath = filePath;
			break;
		default:
				break;
		}
	}
	
	/**
	 * 添加一个元素
	 * @param parent 该元素的父元素
	 * <br>	如果parent为null， 则以添加的元素为根元素
	 * @param name 元素名
	 * @return
	 * <br>	添加成功，返回文档中新增的元素
	 * 		失败，返回null
	 */
	public Element appendElement( Element parent, String name )
	{
		// createElement raises a DOMException for a name that is not a valid XML name, so nothing
		// is appended in that case.
		Element element = document.createElement( name );
		
		// A document holds one root, so a second call with a null parent raises a DOMException
		// from appendChild.
		if( parent == null )	// 添加根节点
			return (Element)document.appendChild( element );
		else				// 一般节点
			return (Element)parent.appendChild( element );
	}
	
	/**
	 * 添加子元素。需指定子元素足迹
	 * @param path 如： a/b/c 代表要添加c元素，其上级是为b，b的上级是为a。
	 * <br>	如果结构体中不存在a或b， 则自动创建
	 * @return
	 * <br>	添加成功，返回文档中新增的元素
	 * 		失败，返回null
	 */
	public Element appendElement( String path )
	{
		// Only one leading slash is dropped, so "/a/b" and "a/b" resolve the same way.
		if( path.indexOf( '/' ) == 0 )
			path = path.substring( 1, path.length() );
		int end = -1;
		Element parent = null;
		
		String name = null;
		// Every segment before the last is found or created. For "a/b/c", a and b are reused when
		// present, but c is always newly appended, so calling it twice gives two c elements under
		// the same b.
		while( ( end = path.indexOf( '/' ) ) != -1 )
		{
			name = path.substring(0, end);
			// The lookup covers all descendants, not just direct children, so a segment can match
			// a deeper element with the same name.
			Element elemTemp = getElement( parent, name );
			
			if( elemTemp == null )	// 如果不存在当前元素，则创建。
				parent = appendElement( parent, name );	// 创建元素并返回父元素
			else	// 如果当前元素已经存在
				parent = elemTemp;
			
			path = path.substring( end + 1, path.length() );
		}
		
		// A path with no slash left appends directly under the current parent, or as the root when
		// no segment came before it.
		return appendElement( parent, path.substring( 0, path.length() ) );
	}
	
	/**
	 * 获取第一个name名的结构体中的元素
	 * @param parent 该元素的父节点
	 * <br>	如果parent为null， 则检索全部
	 * @param name 元素名称
	 * @return
	 * <br>	存在子元素，返回第一个name名的元素
	 * 		未找到子元素，则返回null
	 */
	public Element getElement( Element parent, String name )
	{
		// getElementsByTagName returns descendants at any depth in document order, so item 0 is
		// the first match in the whole subtree.
		NodeList nlChildren = null;
		if( parent == null )
			nlChildren = document.getElementsByTagName( name );
		else
			nlChildren = parent.getElementsByTagName( name );
		
		if( nlChildren.getLength() > 0 )
			return (Element)nlChildren.item( 0 );
		return null;
	}
	
	/**
	 * 获取结构体中的元素。如果结构体中存在相同嵌入结构，则返回第一个需要的元素
	 * @param path 类似 root/t1/t2/a
	 * <br>	即获取 root/t1/t2 下的a元素
	 * @return
	 * <br>	找到元素，返回获取到的元素
	 * 		否则返回null。
	 */
	public Element getElement( String path )
	{
		if( path.indexOf( '/' ) == 0 )
			path = path.substring( 1, path.length() );
		int end = -1;
		Element parent = null;
		
		String name = null;
		// Each segment is searched only inside the first hit of the one before it. For
		// "root/t1/a", only the first t1 under the first root is searched, even if a later t1
		// holds an a.
		while( ( end = path.indexOf( '/' ) ) != -1 )
		{
			name = path.substring(0, end);
			// If a segment is missing, the whole path resolves to null.
			parent = getElement( parent, name );
			if( parent == null )
				return null;
			path = path.substring( end + 1, path.length() );
		}
		
		return getElement( parent, path.substring( 0, path.length() ) );
	}
	
	/**
	 * 获取名字为name的所有元素。
	 * @param parent 父元素。
	 * <br>	如果是parent为null， 则获取文档中的所有元素。
	 * @param name 元素名称
	 * @return
	 * <br>	返回获取所有的元素，如果未找到，则返回空容器
	 */
	public List getElements( Element parent, String name )
	{
		// The live NodeList is copied into a plain list, so later removals in the document do not
		// change what the caller holds.
		List elems = new ArrayList();
		
		NodeList nlChildren = null;
		if( parent == null )	// 获取所有的元素
			nlChildren = document.getElementsByTagName( name );
		else
			nlChildren = parent.getElementsByTagName( name );
		
		for( int i = 0; i < nlChildren.getLength(); ++i )
		{
			Element elem = (Element)nlChildren.item( i );
			elems.add( elem );
		}
		
		return elems;
	}
	
	/**
	 * 获取给定路径path的父下，所有名字为name的元素
	 * @param path 足迹 类似 root/t1/t2/a
	 * <br>	说明获取root/t1/t2下的所有a元素
	 * @return
	 * <br>	返回获取所有的元素，如果未找到，则返回空容器
	 */
	public List getElements( String path )
	{
		// 获取最后一个
		int end = path.lastIndexOf( '/' );
		// Splits at the last slash. "root/t1/a" gives the name "a" and the parent path "root/t1".
		String name = path.substring( end + 1, path.length() );
		path = path.substring( 0, end );
		
		// If the parent path does not resolve, parent is null and the search below covers the
		// whole document.
		Element parent = getElement( path );
		
		return getElements( parent, name );
	}
	
	/**
	 * 删除第一个名字为name， 父元素为parent， 且id也相同的元素 
	 * @param parent 父元素
	 * @param name 元素名
	 * @param id 唯一标识
	 * @return
	 * <br>	删除成功，返回删除的元素
	 * 		否则，返回null
	 */
	public Element removeElement( Element parent, String name, String id )
	{
		NodeList nlRemoves = null;
		Node remove;
		String sId;
		
		if( parent == null )
		{
			nlRemoves = document.getElementsByTagName( name );
			
			// Scans candidates in document order, compares their id attribute and removes only the
			// first match. The removed element is returned, detached from the tree.
			for( int i = 0; i < nlRemoves.getLength(); ++i )
			{
				remove = nlRemoves.item( i );
				sId = ((Element)remove).getAttribute( "id" );
				
				if( sId != null && sId.equals( id ) )
					return (Element)remove.getParentNode().removeChild( remove );
			}
		}
		else
		{
			nlRemoves = parent.getElementsByTagName( name );
			
			for( int i = 0; i < nlRemoves.getLength(); ++i )
			{
				remove = nlRemoves.item( i );
				sId = ((Element)remove).getAttribute( "id" );
				
				if( sId != null && sId.equals( id ) )
					return (Element)parent.removeChild( remove );
			}
		}
		
		return null;
	}
	
	/**
	 * 
	 * @param path 类似 root/t1/t2/a
	 * <br>	即删除 root/t1/t2 下的a元素
	 * @param id 唯一标识
	 * @return
	 * <br>	删除成功，返回删除的元素
	 * 		否则，返回null
	 */
	public Element removeElement( String path, String id )
	{
		// When end is 0, as in "/a", no parent lookup happens and the whole document is searched.
		// A parent path that resolves to nothing also leaves parent null.
		int end = path.lastIndexOf( '/' );
		
		Element parent = null;
		if( end != 0 )
			parent = getElement( path.substring( 0, end ) );
		
		return removeElement( parent, 
			path.substring( end + 1, path.length() ), id );
	}
	
	/**
	 * 删除parent的下的所有name元素
	 * @param parent 父元素
	 * @param name 元素名
	 * @return 删除元素的个数
	 */
	public int removeElements( Element parent, String name )
	{
		// Counts each removed node, so the result equals the size of the list before any removal.
		int removes = 0;
		NodeList nlRemoves = null;
		Node remove;
		
		if( parent == null )
		{
			nlRemoves = document.getElementsByTagName( name );
			
			// NodeList 随删除而变化，故从后向前删除
			for( int i = nlRemoves.getLength() - 1; i >= 0; --i )
			{
				remove = nlRemoves.item( i );
				remove.getParentNode().removeChild( remove );
				++removes;
			}
		}
		else
		{
			nlRemoves = parent.getElementsByTagName( name );
			
			// NodeList 随删除而变化，故从后向前删除
			for( int i = nlRemoves.getLength() - 1; i >= 0; --i )
			{
				remove = nlRemoves.item( i );
				parent.removeChild( remove );
				++removes;
			}
		}
		
		return removes;
	}
	
	/**
	 * 
	 * @param path 类似 root/t1/t2/a，删除root/t1/t2下的所有a元素
	 * @return 删除元素的个数
	 */
	public int removeElements( String path )
	{
		// Resolves the parent the same way as removeElement(String, String): "/a" or an unresolved
		// parent path removes every a element in the document.
		int end = path.lastIndexOf( '/' );
		
		Element parent = null;
		if( end != 0 )
			parent = getElement( path.substring( 0, end ) );
		
		return removeElements( parent, path.substring( end + 1, path.length() ) );
	}
	
	/**
	 * 保存文件
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 */
	public void save()
		throws TransformerFactoryConfigurationError, TransformerException
	{
		// getParentFile is null for a bare file name, and then no directory is created.
		File parentPath = new File( filePath ).getParentFile();
		if( parentPath != null && !parentPath.exists() )
			parentPath.mkdirs();
		
		Source source = new DOMSource( document );
		Result result = new StreamResult( new File( filePath ) );
		Transformer transformer = 
			TransformerFactory.newInstance().newTransformer();
		// Adds line breaks between elements. The indent width depends on the transformer
		// implementation.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		
		// Replaces any existing content of the file at filePath.
		transformer.transform( source, result );
	}
}

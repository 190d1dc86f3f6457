/*
 * Struts actions that render count statistics as JPEG pie or bar charts and write JSON-like text
 * for tree menus and a drill-down grid. Chart requests go from getTjfxImage to printPieImage or
 * printBarGraphImage, then to a dataset builder that calls JfreeDAO. Each raw value is turned into
 * a display name through the flat dictionary named by the type parameter, and blank values are
 * labelled "其他". The tree handlers emit either fixed nodes or nodes built from a dictionary.
 * goDrillResult reads a calculation model stored in the session under a name given by the request
 * and pages through one cell's drill query. Every handler writes the response itself and returns
 * null, so Struts forwards nowhere.
 */
package com.lantaria.jfree;

import com.galdario.bsh.util.SqlUtil;
import com.galdario.dictionary.model.BaseDictionary;
import com.galdario.dictionary.model.FlatDictionary;
import com.galdario.dictionary.util.DictionaryInstanse;
import com.galdario.nrp.util.NrpUtils;
import com.galdario.target.export.Column;
import com.galdario.tjfx.bean.TjCell;
import com.galdario.tjfx.cal.TjCalModel;
import com.altedor.base.BaseBO;
import com.altedor.base.BaseServiceAction;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

public class JfreeTjfxAction extends BaseServiceAction {
	public ActionForward getTjfxImage(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse rep) throws Exception {
		String type=request.getParameter("type");
		String unit=request.getParameter("unit");
		String name=request.getParameter("name");
		String field=request.getParameter("field");
		String imagetype=request.getParameter("imagetype");
		String node=request.getParameter("node");
		
		// A missing, empty or "pie" imagetype draws a pie chart; every other value, "bar"
		// included, draws a bar chart.
		if(imagetype==null || "".equals(imagetype) || "pie".equals(imagetype)){
			printPieImage(name,type, unit,field,rep,node);
		}else if("bar".equals(imagetype)){
			printBarGraphImage(name,type,unit,field,rep,node);
		}else{
			printBarGraphImage(name,type,unit,field,rep,node);
		}
		return null;
	}

	
	public void printPieImage(String name,String type,String unit,String field,HttpServletResponse rep,String node) throws IOException{
	   	// The content type is set before anything is written to the output stream.
	   	rep.setContentType("image/jpeg");
        PieDataset dataset = getPieDataSet(type,unit,field,node);
        // The flags turn on the legend and tooltips and turn off URL generation.
        JFreeChart chart = ChartFactory.createPieChart3D(name, // chart title
                dataset, // data
                true, // include legend
                true,
                false);
        
        // Replaces the default title so it can carry its own font.
        chart.setTitle(new TextTitle(name, new java.awt.Font("隶书", java.awt.Font.BOLD, 20)));
        chart.setBackgroundPaint(Color.white);
        PiePlot pie = (PiePlot) chart.getPlot();
        pie.setSectionOutlineStroke(new BasicStroke(0f));
        pie.setNoDataMessage("没有数据！");
        pie.setNoDataMessagePaint(Color.blue);
        pie.setCircular(true); //设置图形是否是圆形（false为椭圆）
        pie.setLabelGap(0.01);
        pie.setBackgroundPaint(Color.white);
        pie.setLabelFont(new Font("黑体", java.awt.Font.PLAIN, 12));
        pie.setBackgroundAlpha(0.6f);// 设置背景透明度
        pie.setForegroundAlpha(0.3f);// 设置前景透明度
        
        // Writes a 600x450 JPEG at full quality straight to the response stream.
        ChartUtilities.writeChartAsJPEG(rep.getOutputStream(), 1.0f, chart, 600, 450, null);
	}
	
    private void printBarGraphImage(String name,String type,String unit,String field,HttpServletResponse rep,String node) throws IOException {
        rep.setContentType("image/jpeg");
        CategoryDataset dataset = getBarGraphDataSet(type,unit,field,node);
        // Axis labels are fixed; legend, tooltips and URLs are all enabled.
        JFreeChart chart = ChartFactory.createBarChart3D(name, "名称", "数量", dataset,
                PlotOrientation.VERTICAL, true, true, true);
        ChartUtilities.writeChartAsJPEG(rep.getOutputStream(), 1.0f, chart, 600, 450, null);
    }

    private static PieDataset getPieDataSet(String type,String unit,String field,String node) {
    	DefaultPieDataset dataset = new DefaultPieDataset();
    	JfreeDAO jdao=new JfreeDAO();
    	List list=null;
    	
    	// An empty node reads RS_A01 with no extra clause; otherwise the table named by node is
    	// counted.
    	if(node==null || "".equals(node)) list=jdao.getPersonImageData(unit,field,null);
    	else list=jdao.getImageDataUtil(unit,field,node);
    	// A null list, from a rejected name or an SQL error, gives an empty dataset, which the pie
    	// plot shows with its no-data message.
    	if(list == null) return dataset;
    	for(int i=0;i<list.size();i++){
    		Object[] o=(Object[])list.get(i);
    		// Concatenating with "" turns a null value into the text "null", which is why "null"
    		// is tested below.
    		String key=o[0]+"";
    		if(key==null || "null".equals(key) || "".equals(key)){
    			key="其他";
    		}else{
    			// The dictionary is fetched again for each row, and the cast expects a
    			// FlatDictionary registered under type.
    			com.galdario.dictionary.model.FlatDictionary fd = (com.galdario.dictionary.model.FlatDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(type);
    			key = fd.getName(key);
    		}
    		int counts=Integer.parseInt(o[1].toString());
    		// DefaultPieDataset keeps one value per key, so if two codes translate to the same
    		// name, the later count replaces the earlier one.
    		dataset.setValue(key, counts);
    	}
        return dataset;
    }

    private static CategoryDataset getBarGraphDataSet(String type,String unit,String field,String node) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        JfreeDAO jdao=new JfreeDAO();
    	List list=null;
    	if(node==null || "".equals(node)) list=jdao.getPersonImageData(unit,field,null);
    	else  list=jdao.getImageDataUtil(unit,field,node);
    	if(list == null)  return dataset;
    	for(int i=0;i<list.size();i++){
    		Object[] o=(Object[])list.get(i);
    		String key=o[0]+"";
    		if(key==null || "null".equals(key) || "".equals(key)){
    			key="其他";
    		}else{
    			FlatDictionary fd = (FlatDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(type);
    			key = fd.getName(key);
    		}
    		int counts=Integer.parseInt(o[1].toString());
    		// Each name becomes its own series within a single empty category, so every bar gets
    		// its own colour and legend entry.
    		dataset.addValue(counts, key, "");
    	}
        return dataset;
    }
    
    /**
     * Writes a fixed array of five leaf nodes, all under parent DIC_RS.
     */
    public ActionForward getTjfxJson(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	PrintWriter out = response.getWriter();
		out.println("[");
    	out.println("{\"fid\":\"DIC_RS\",\"id\":\"DIC_RS_AE\",\"leaf\":true,\"qtip\":\"民族分布\",\"text\":\"民族分布\"},");
		out.println("{\"fid\":\"DIC_RS\",\"id\":\"DIC_RS_AL\",\"leaf\":true,\"qtip\":\"职务级别分布\",\"text\":\"职务级别分布\"},");
		out.println("{\"fid\":\"DIC_RS\",\"id\":\"DIC_RS_AI\",\"leaf\":true,\"qtip\":\"所学专业分布\",\"text\":\"所学专业分布\"},");
		out.println("{\"fid\":\"DIC_RS\",\"id\":\"DIC_RS_AT\",\"leaf\":true,\"qtip\":\"政治面貌分布\",\"text\":\"政治面貌分布\"},");
		out.println("{\"fid\":\"DIC_RS\",\"id\":\"DIC_RS_BK\",\"leaf\":true,\"qtip\":\"个人身份分布\",\"text\":\"个人身份分布\"}");
		out.println("]");
    	out.flush();
        return null;
    }
    
    public ActionForward getTjfxSubJson(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	String type = request.getParameter("type");
    	PrintWriter out = response.getWriter();
    	// The literal text "null" is treated like a missing type.
    	if(type == null || "null".equals(type) || "".equals(type)){
    		 // The array is wrapped in braces, giving "{[" and "]}" around the entries.
    		 out.println("{[");
    		 out.println("]}");
    	}else{
    		out.println("{[");
    		FlatDictionary fd = (FlatDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(type);
    		// An unknown type leaves the wrapper with no entries.
    		if(fd != null ){
    			String[] ids = fd.ids();
    			String key = "";
    			String value = "";
    			for (int i = 0; i < ids.length; i++) {
    				key = ids[i];
    				value = fd.getName(key);
    				// A comma comes before every entry except the first, and each dictionary id
    				// becomes a node id with its name as text and tooltip.
    				out.println((i > 0 ? "," : "") + "{\"fid\":\"" + type + "\",\"id\":\"" + key + "\",\"leaf\":true,\"qtip\":\"" + value + "\",\"text\":\"" + value + "\"}"); 
    			}
    		}
    		out.println("]}");	
    	}
    	out.flush();
		return null;
    }
    
	/**
	 * Always calls getImageDataUtil, so an empty or invalid node makes the list null and the
	 * output "{[]}".
	 */
	public ActionForward TjfxTreeService(ActionMapping actionMapping, ActionForm actionForm, 
			HttpServletRequest request,HttpServletResponse httpServletResponse) throws Exception
    {
    	String type = request.getParameter("type");
    	String unit = request.getParameter("unit");
    	String field = request.getParameter("field");
    	String node = request.getParameter("node");
    	JfreeDAO dao = new JfreeDAO();

    	List list = dao.getImageDataUtil(unit, field, node);
    	String rs =null;
    	if(list!=null){
    		rs="[";
    		for(int i=0;i<list.size();i++){
    			Object[] o=(Object[])list.get(i);
    			String id=o[0]+"";
        		String name=o[0]+"";
        		// The merged blank group becomes node "其他" with id "-1".
        		if(name==null || "null".equals(name) || "".equals(name)){
        			name="其他";
        			id = "-1";
        		}else{
        			com.galdario.dictionary.model.FlatDictionary fd = (com.galdario.dictionary.model.FlatDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(type);
        			name = fd.getName(name);
        		}
    			// Only the last element leaves out its trailing comma; for example, two groups
    			// give "[{...},{...}]".
    			if(i==list.size()-1){
    				rs += "{\"text\":\"" + name + "\",\"leaf\":true,\"id\":\"" + id + "\"}";
    			}else{
    				rs += "{\"text\":\"" + name + "\",\"leaf\":true,\"id\":\"" + id + "\"},";
    			}
    		}
    		rs += "]";
    	}
    	

    	PrintWriter out = httpServletResponse.getWriter();
    	System.out.println("RS: " + rs);
    	out.println(rs==null?"{[]}":rs);
    	out.flush();

    	return null;
    }
    /**
	 * 转换
	 * @param value
	 * @param tabCode
	 * @param FieldID
	 * @return
	 */
	public String  loadDicValue(String value,String tabCode,String FieldID){
		// The SYSTARDIC entry keyed FIELD_TAB in upper case names the dictionary to use; for
		// example, FieldID "a0107" and tabCode "a01" look up "A0107_A01".
		BaseDictionary dictionary = (BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get("SYSTARDIC");
		String dicname = dictionary.getName(FieldID.toUpperCase()+"_"+tabCode.toUpperCase());
		
		if(value==null || value.equals("")){
			return "";
		}
		// With no dictionary configured for the field, the raw value is returned unchanged.
		if(dicname==null || dicname.equals("")){
			return value;
		}else{
			dictionary = (BaseDictionary)DictionaryInstanse.getInstance().getDictionaryIndex().get(dicname);
			if(dictionary==null){
				return value;
			}
			else if(value.indexOf(",")>=0){
				String rs ="";
				String[] params = value.split(",");
				if(params.length>0){
					for(int i=0;i<params.length;i++){
						if(i>0) rs+=",";
						String param = params[i];
						String vs = dictionary.getName(param);
						rs +=vs==null?param:vs;
					}
				}
				return rs;
			}else{
				String vs = dictionary.getName(value);
				return vs==null?value:vs;
			}

		}
	}
	
	public ActionForward goDrillResult(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		BaseBO bo = new BaseBO();
		String _ci = request.getParameter("ci");
		String _ri = request.getParameter("ri");
		String attributename = request.getParameter("attributename");
		String fields = request.getParameter("field");
		// ci and ri are a column and row index into the model's cell grid; a missing or
		// non-numeric value makes parseInt throw.
		int ci = Integer.parseInt(_ci);
		int ri = Integer.parseInt(_ri);
		
		HttpSession session = request.getSession();
		TjCell[][] cells2Dim = null;
		// The session attribute named by the request must hold a TjCalModel.
		TjCalModel cm = (TjCalModel) session.getAttribute(attributename);
		TjCell c = null;
		cells2Dim = cm.getCells2Dim();
		c = cells2Dim[ri][ci];
		
		if(c != null ){
			// The cell builds its drill query for the requested fields, and the query is then
			// passed through SqlUtil.toFilterSql.
			String sql = c.getDrillSql(fields);
			sql = SqlUtil.toFilterSql(sql);
			String start = request.getParameter("start");
			String limit = request.getParameter("limit");
			String SORT = request.getParameter("sort");
			String DIR = request.getParameter("dir");
			
			// The count query wraps the same SQL as a subquery, so the total covers exactly the
			// rows being paged.
			String sizesql = "select count(*) as count from (" + sql + " ) ct";
			List Params = new ArrayList();
			
			// start and limit are parsed as integers and select the page; the parameter list is
			// empty.
			Collection co = bo.output(sql, Params.toArray(), Integer.parseInt(start), Integer.parseInt(limit));
			Hashtable index_h = NrpUtils.getIndex_h();
			long size = bo.getSize(sizesql, Params.toArray());
			PrintWriter out = response.getWriter();
			// Writes {'totalPorperty':'N', 'data':...}, with the page rows formatted by
			// outJsonStringV using the shared column index.
			out.print("{'totalPorperty':'");
			out.print(size);
			out.print("', 'data':");
			out.print(bo.outJsonStringV(co, index_h));
			out.print("}");
			
			return null;
		}
		return null;
	}
	
	
	
	/**
	 * Builds one column-model entry for each "table.field" code; for example, "a01.a0107" gives
	 * dataIndex "A0107_A01" with the header and width of the matching Column.
	 */
	private String getCMStr(Collection filedsc, Hashtable fileds) {
		StringBuffer outStr = new StringBuffer();
		Iterator it = filedsc.iterator();
		
		int i = 0;
		Hashtable index_h = NrpUtils.getIndex_h();
		

		while (it.hasNext()) {
			String keycode = (String) it.next();
			String[] code = keycode.split("\\.");
			// Codes without a dot make code[1] throw, and a key missing from the index makes c
			// null.
			String key = code[1].toUpperCase() + "_" + code[0].toUpperCase();
			Column c = (Column) index_h.get(key);
			outStr.append((i > 0) ? "\t," : "\t");
			outStr.append("{");
			outStr.append("header:'" + c.getName() + "'");
			outStr.append(",dataIndex:'" + key + "'");
			// A column is hidden only when its form type is HIDDEN and fileds maps its code to
			// Boolean true.
			if("HIDDEN".equalsIgnoreCase(c.getFormtype())){
				if(((Boolean)fileds.get(keycode)).booleanValue()){
					outStr.append(",hidden:true");
				}
			}
			outStr.append(",width:" + c.getGridwidth());
			outStr.append("}\r\n");
			i++;
		}
		String _cMStr = outStr.toString();
		// These patterns contain no regex metacharacters, so replaceAll removes the markers
		// literally.
		_cMStr = _cMStr.replaceAll("\"BEIK_REG_", "");
		_cMStr = _cMStr.replaceAll("_BEIK_REG\"", "");

		return _cMStr;
	}

	/**
	 * Writes two string filter fields for each code: FIELD_TABLE and KEY_FIELD_TABLE, such as
	 * A0107_A01 and KEY_A0107_A01.
	 */
	private String getFilterStr(Collection filedsc, Hashtable fileds) {
		StringBuffer outStr = new StringBuffer();
		outStr.append("[\r\n");
		Iterator it = filedsc.iterator();
		
		int i = 0;
		String keycode;

		while (it.hasNext()) {
			keycode = (String) it.next();
			NrpUtils.getIndexName(keycode);
			String[] code = keycode.split("\\.");
			outStr.append((i > 0) ? "\t," : "\t");
			outStr.append("{");
			outStr.append("type:'string'");
			outStr.append(",name:'" + code[1].toUpperCase() + "_"
					+ code[0].toUpperCase() + "'");
			outStr.append("}\r\n");

			// The second entry always needs a leading comma because the first entry of the same
			// code comes just before it.
			outStr.append("\t,");
			outStr.append("{");
			outStr.append("type:'string'");
			outStr.append(",name:'KEY_" + code[1].toUpperCase() + "_"
					+ code[0].toUpperCase() + "'");
			outStr.append("}\r\n");
			i++;
		}
		outStr.append("]\r\n");
		String _cMStr = outStr.toString();
		_cMStr = _cMStr.replaceAll("\"BEIK_REG_", "");
		_cMStr = _cMStr.replaceAll("_BEIK_REG\"", "");

		return _cMStr;
	}
}
